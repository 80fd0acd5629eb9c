/*
 * Follow-up plan kinds as integer codes: referral reminder 1, telephone follow-up 2, home visit 3.
 */
package eh.entity.dic;

public enum PlanType {
	/**
	 * 转诊提醒
	 */
	ReferralReminder(1),
	/**
	 * 电话随访
	 */
	TelephoneFollow(2),
	/**
	 * 上门随访
	 */
	HomeFollow(3);
	
	private int value;
	
	PlanType(int value){
		this.value = value;
	}
	
	public int value(){
		return this.value;
	}
}
