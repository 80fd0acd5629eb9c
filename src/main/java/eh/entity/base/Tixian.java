/*
 * Serializable bean carrying a doctor id, a BigDecimal amount, a pay mode and a bank card id
 * through plain getters and setters, with no validation.
 */
package eh.entity.base;

import java.io.Serializable;
import java.math.BigDecimal;

public class Tixian implements Serializable {

    private static final long serialVersionUID = 7148478963206580453L;

    private int doctorId;
    private BigDecimal money;
    /**
     * Every new instance starts with pay mode "3"; only setPayMode changes it, and that setter
     * also accepts null.
     */
    private String payMode = "3";
    private int bankCardId;

    public int getDoctorId() {
        return this.doctorId;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public BigDecimal getMoney() {
        return this.money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public String getPayMode() {
        return this.payMode;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    public int getBankCardId() {
        return bankCardId;
    }

    public void setBankCardId(int bankCardId) {
        this.bankCardId = bankCardId;
    }

}
