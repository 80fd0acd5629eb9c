/*
 * Hour and Day carry codes 1 and 2, returned by value().
 */
package eh.entity.dic;

public enum AheadUnit {
	Hour(1), Day(2);

	private int value;

	private AheadUnit(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
