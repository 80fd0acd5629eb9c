/*
 * Six constants with codes 1–6 via value(); each code is its ordinal plus one, e.g. APPApoint has
 * ordinal 3 and code 4.
 */
package eh.entity.dic;

public enum AppointRoad {
	/**
	 * 现场预约
	 */
	SiteReservation(1),

	/**
	 * 电话预约
	 */
	TelephoneAppoint(2),

	/**
	 * 自助终端预约
	 */
	SelfServiceBooking(3),

	/**
	 * APP预约
	 */
	APPApoint(4),

	/**
	 * 医生预约
	 */
	DoctorAppointment(5),

	/**
	 * 转诊预约
	 */
	TransferReceiveAppoint(6);

	private int value;

	private AppointRoad(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
