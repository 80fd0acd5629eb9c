/*
 * Two constants carrying codes 1 and 2, exposed through value().
 */
package eh.entity.dic;

public enum AppointTransferMode {
	Appoint(1), PersonalizedService(2);

	private int value;

	private AppointTransferMode(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
