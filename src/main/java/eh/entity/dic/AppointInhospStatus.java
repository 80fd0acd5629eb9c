/*
 * Six constants with codes 0–4 and 9 via value(). Codes 0–4 match ordinals, but Canceled has
 * ordinal 5 and code 9.
 */
package eh.entity.dic;

public enum AppointInhospStatus {
	/**
	 * 申请(0)
	 */
	Apply(0),
	
	/**
	 * 已安排(1)
	 */
	Arranged(1),
	
	/**
	 * 入院(2)
	 */
	AdmittedToHospital(2),
	
	/**
	 * 出院(3)
	 */
	Discharged(3),

	/**
	 * 住院管理(4)
	 */
	HospitalManagement(4),

	/**
	 * 已取消(9)
	 */
	Canceled(9);

	private int value;

	private AppointInhospStatus(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
