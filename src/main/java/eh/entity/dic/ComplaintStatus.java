/*
 * Three constants coded 0, 1 and -1, so value() can be negative.
 */
package eh.entity.dic;

public enum ComplaintStatus {
	Submitted(0), Accepted(1), Refused(-1);

	private int value;

	private ComplaintStatus(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
