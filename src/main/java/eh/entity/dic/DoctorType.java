/*
 * Seven constants with codes 1–6 and 9 via value(); Other jumps to 9.
 */
package eh.entity.dic;

public enum DoctorType {
	Dcotor(1), Nurse(2), Artificer(3), ServicePersonal(4),Pharmacist(5),EmergencyPersonnelOnDuty(6), Other(9);

	private int value;

	private DoctorType(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
