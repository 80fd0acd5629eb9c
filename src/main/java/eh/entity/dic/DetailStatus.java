/*
 * Three constants coded -1, 0 and 1; value() returns -1 for Fail.
 */
package eh.entity.dic;

public enum DetailStatus {
	Fail(-1), NotExecute(0), Success(1);

	private int value;

	private DetailStatus(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
