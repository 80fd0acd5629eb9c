/*
 * Maps each constant to a fixed int code through value(); the codes are 1–5, 9, 10 and 20, not
 * ordinals.
 */
package eh.entity.dic;

public enum AccountBussType {

	Transfer(1), MeetClinic(2), Inquire(3), Appoint(4), CloudClinic(5), Other(9), Fail(10),Mind(20);

	private int value;

	private AccountBussType(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
