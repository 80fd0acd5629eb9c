/*
 * Records one entry in a doctor's account: who it belongs to, amount, business type and id,
 * payment mode, status and dates, plus the bank card the money relates to. The persisted values
 * are private fields behind getters and setters, while the bank card fields and the display Text
 * fields are public. Display strings for doctorId, inout, payMode, payStatus and bussType are
 * stored separately and must be filled by callers, because nothing here derives them from the
 * codes.
 */
package eh.entity.base;

import java.io.Serializable;
import java.util.Date;

public class DoctorAccountDetail implements Serializable {
	/**
	 * A fixed serial version keeps serialized entries readable for as long as this value stays
	 * unchanged.
	 */
	private static final long serialVersionUID = 5641752466804891499L;
	/**
	 * 银行卡id
	 */
	public int bankCardId;

	/**
	 * 开户银行名称
	 */
	public String bankName;
	/**
	 * 开户支行名称
	 */
	public String subBank;

	/**
	 * 卡号
	 */
	public String cardNo;
	/**
	 * 姓名
	 */
	public String cardName;

	/**
	 * Private and set only through setBillId; neither constructor assigns it.
	 */
	private String billId; // 账单id

	/**
	 * 非数据库字段，与doctorId对应的医生姓名
	 */
	public String doctorIdText;
	/**
	 * 非数据库字段，与inout对应
	 */
	public String inoutText;
	/**
	 * 非数据库字段，与payMode对应
	 */
	public String payModeText;
	/**
	 * 非数据库字段，与payStatus对应
	 */
	public String payStatusText;
	/**
	 * 非数据库字段，与bussType对应
	 */
	public String bussTypeText;

	/**
	 * Private, nullable, and set only through setClosure; neither constructor assigns it.
	 */
	private Integer closure;

	public String getDoctorIdText() {
		return doctorIdText;
	}

	public void setDoctorIdText(String doctorIdText) {
		this.doctorIdText = doctorIdText;
	}

	public String getInoutText() {
		return inoutText;
	}

	public void setInoutText(String inoutText) {
		this.inoutText = inoutText;
	}

	public String getPayModeText() {
		return payModeText;
	}

	public void setPayModeText(String payModeText) {
		this.payModeText = payModeText;
	}

	public String getPayStatusText() {
		return payStatusText;
	}

	public void setPayStatusText(String payStatusText) {
		this.payStatusText = payStatusText;
	}

	public String getBussTypeText() {
		return bussTypeText;
	}

	public void setBussTypeText(String bussTypeText) {
		this.bussTypeText = bussTypeText;
	}

	/**
	 * The persisted fields are declared after the display accessors, and all of them are nullable
	 * wrappers, so any value can be null until it is set.
	 */
	private Integer accountDetailId;
	private Integer doctorId;
	private Integer inout;
	private Date createDate;
	private String summary;
	private Double money;
	private Integer serverId;
	private Integer bussType;
	private Integer bussId;
	private String payMode;
	private Integer payStatus;
	private Date payDate;

	/**
	 * Leaves every wrapper field null and bankCardId at 0.
	 */
	public DoctorAccountDetail() {
	}

	/**
	 * Copies the eleven arguments into their fields as they are; accessorDetailId, billId,
	 * closure, the bank card fields and the Text fields keep their defaults and must be set
	 * afterwards if needed.
	 */
	public DoctorAccountDetail(Integer doctorId, Integer inout, Date createDate, String summary, Double money, Integer serverId, Integer bussType, Integer bussId, String payMode,
			Integer payStatus, Date payDate) {
		this.doctorId=doctorId;
		this.inout=inout;
		this.createDate=createDate;
		this.summary=summary;
		this.money=money;
		this.serverId=serverId;
		this.bussType=bussType;
		this.bussId=bussId;
		this.payMode=payMode;
		this.payStatus=payStatus;
		this.payDate=payDate;
	}

	public Integer getAccountDetailId() {
		return accountDetailId;
	}

	public void setAccountDetailId(Integer accountDetailId) {
		this.accountDetailId = accountDetailId;
	}

	public Integer getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(Integer doctorId) {
		this.doctorId = doctorId;
	}

	public Integer getInout() {
		return inout;
	}

	public void setInout(Integer inout) {
		this.inout = inout;
	}


	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public Double getMoney() {
		return money;
	}

	public void setMoney(Double money) {
		this.money = money;
	}

	public Integer getServerId() {
		return serverId;
	}

	public void setServerId(Integer serverId) {
		this.serverId = serverId;
	}

	public Integer getBussType() {
		return bussType;
	}

	public void setBussType(Integer bussType) {
		this.bussType = bussType;
	}

	public Integer getBussId() {
		return bussId;
	}

	public void setBussId(Integer bussId) {
		this.bussId = bussId;
	}

	public String getPayMode() {
		return payMode;
	}

	public void setPayMode(String payMode) {
		this.payMode = payMode;
	}

	public Integer getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(Integer payStatus) {
		this.payStatus = payStatus;
	}

	public Date getPayDate() {
		return payDate;
	}

	public void setPayDate(Date payDate) {
		this.payDate = payDate;
	}

	public Integer getClosure() {
		return closure;
	}

	public void setClosure(Integer closure) {
		this.closure = closure;
	}

	public String getBillId() {
		return billId;
	}

	public void setBillId(String billId) {
		this.billId = billId;
	}
}
