/*
 * Two constants carrying codes 1 and 2, exposed through value().
 */
package eh.entity.dic;

public enum ClinicObject {
	ReceivingParty(1), VisitingParty(2);

	private int value;

	private ClinicObject(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
