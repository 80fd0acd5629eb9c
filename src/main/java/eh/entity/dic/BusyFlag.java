/*
 * Free is coded 0 and Busy 1, both read via value().
 */
package eh.entity.dic;

/**
 * 忙闲标志
 *
 */
public enum BusyFlag {
	
	Free(0),
	Busy(1);

	private int value;

	private BusyFlag(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
