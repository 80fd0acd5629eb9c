/*
 * DontDelete is coded 0 and CanDelete 1, both read via value().
 */
package eh.entity.dic;

public enum DocFlag {
	DontDelete(0), CanDelete(1);

	private int value;

	private DocFlag(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
