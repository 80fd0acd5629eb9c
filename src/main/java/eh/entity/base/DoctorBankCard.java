/*
 * Public-field serializable card record; Jackson skips isSelected in both directions, so that flag
 * holds only the client-side selection.
 */
package eh.entity.base;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * 医生银行卡; isSelected is the selection on the card list.
 */
public class DoctorBankCard implements Serializable {

    private static final long serialVersionUID = 1458232794685923798L;

    public int id;
    public String cardNo;
    public String cardName;
    public String bankName;
    public String subBank;
    public String bankIcon;
    @JsonIgnore
    public boolean isSelected;
}
