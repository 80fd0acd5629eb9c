/*
 * Three constants with codes 1, 2 and 9 returned by value(); the codes are not ordinals.
 */
package eh.entity.dic;

public enum ClinicType {
	OutPatient(1), InHospital(2),SelfUploadMedicalRecords(9);

	private int value;

	private ClinicType(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
