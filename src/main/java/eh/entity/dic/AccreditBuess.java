/*
 * Two constants carrying int codes 1 and 2, exposed through value().
 */
package eh.entity.dic;

public enum AccreditBuess {
	
	Transfer(1), MeetClinic(2);

	private int value;

	private AccreditBuess(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
