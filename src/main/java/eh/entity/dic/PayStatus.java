/*
 * Withdrawal states as integer codes. Codes 0 to 4 are consecutive, but the withdrawal-failure
 * state uses 9, so the codes are not contiguous.
 */
package eh.entity.dic;

/**
 * 提现状态
 */
public enum PayStatus{
	/**
	 * 提现申请
	 */
	ApplicationForWithdrawal(0),
	/**
	 * 提现完成
	 */
	CashWithdrawal(1),
	/**
	 * 申请提现失败
	 */
	FailureToApplyPresentation(2),
	/**
	 * 资金审核
	 */
	AuditOfFunds(3),
	/**
	 * 付款中
	 */
	Paying(4),
	/**
	 * 提现失败
	 */
	PayFail(9);

	private int value;

	PayStatus(int value){
		this.value = value;
	}

	public int value(){return this.value;}
}
