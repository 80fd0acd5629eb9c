/*
 * Inuse is coded 1 and Overdue 0, so ordinal() and value() disagree.
 */
package eh.entity.dic;

public enum AdStatus {
	Inuse(1), Overdue(0);
	private int value;

	private AdStatus(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
