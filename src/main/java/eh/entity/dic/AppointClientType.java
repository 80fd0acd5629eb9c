/*
 * Eight constants with int codes 0–6 and 9; All holds 0 and Other holds 9.
 */
package eh.entity.dic;

public enum AppointClientType {
	All(0), DoctorAPP(1),DoctorPC(2), PatientWechat(3), PatientAPP(4), PatientAlipay(5), PatientWeb(6), Other(9);

	private int value;

	private AppointClientType(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
