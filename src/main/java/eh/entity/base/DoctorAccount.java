/*
 * Serializable record of one doctor's account totals and payout details; every field is private
 * with a plain getter and setter, and nothing is computed here.
 */
package eh.entity.base;

import java.io.Serializable;

/**
 * 医生账户: income, payout and the account the doctor is paid to.
 */
public class DoctorAccount implements Serializable {

    private static final long serialVersionUID = 2319907317030751016L;

    private Integer doctorId;
    /**
     * inCome and payOut are boxed Doubles, so an amount that was never set stays null, and a
     * caller must check for null before doing arithmetic on them.
     */
    private Double inCome;
    private Double payOut;
    /**
     * cardNo, cardName, payMobile and alipayId are stored as given; nothing here checks their
     * format.
     */
    private String cardNo;
    private String cardName;
    private String payMobile;
    private String alipayId;

    public Integer getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(Integer doctorId) {
        this.doctorId = doctorId;
    }

    public Double getInCome() {
        return inCome;
    }

    public void setInCome(Double inCome) {
        this.inCome = inCome;
    }

    public Double getPayOut() {
        return payOut;
    }

    public void setPayOut(Double payOut) {
        this.payOut = payOut;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getPayMobile() {
        return payMobile;
    }

    public void setPayMobile(String payMobile) {
        this.payMobile = payMobile;
    }

    public String getAlipayId() {
        return alipayId;
    }

    public void setAlipayId(String alipayId) {
        this.alipayId = alipayId;
    }
}
