/*
 * Two constants whose codes 1 and 2 are stored and returned by value().
 */
package eh.entity.dic;

public enum AppointInhospRoad {
	/**
	 * 门诊治疗-线上申请(1)
	 */
	RegularAppoint(1),
	
	/**
	 * 门诊治疗-监护病区约床(2)
	 */
	TransferAppoint(2);
	
	private int value;

	private AppointInhospRoad(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
