/*
 * Five constants storing codes 0–3 and 9 in a field named status, returned by value().
 */
package eh.entity.dic;

public enum ClinicStatus{
	WAITING(0), VISITIN(1), END(2), BREAKAPPOINT(3),CANCEL(9);

	private int status;

	private ClinicStatus(int status) {
		this.status = status;
	}

	public int value() {

		return status;
	}
}
