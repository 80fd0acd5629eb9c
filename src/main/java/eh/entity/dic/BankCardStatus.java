/*
 * Valid is coded 1 and InValid 9, both read via value().
 */
package eh.entity.dic;

public enum BankCardStatus {
	Valid(1), InValid(9);
	private int value;

	private BankCardStatus(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
