/*
 * Interval units coded 1 to 4, from day through week and month to year.
 */
package eh.entity.dic;

/**
 * 间隔单位
 */
public enum IntervalUnit {
	Day(1),
	Week(2),
	Month(3),
	Year(4);

	private int value;

	IntervalUnit(int value) {
		this.value = value;
	}

	public int value() {
		return this.value;
	}
}
