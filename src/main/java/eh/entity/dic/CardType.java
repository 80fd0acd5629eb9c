/*
 * Three constants carrying codes 1–3, returned by value().
 */
package eh.entity.dic;

public enum CardType {
	HospitalCard(1),
	HealthInsuranceCard(2),
	MedicalCard(3);
	private int value;

	private CardType(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
