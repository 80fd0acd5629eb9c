package eh.entity.base;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * 银行; isSelected is the selection on the bank list.
 */
public class Bank implements Serializable {

    private static final long serialVersionUID = 3665811188321126390L;

    public String bankName;
    public String bankIcon;
    @JsonIgnore
    public boolean isSelected;
}
