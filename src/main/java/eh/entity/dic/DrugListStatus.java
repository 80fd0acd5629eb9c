/*
 * NoEffect is coded 0 and InUse 1, both read via value().
 */
package eh.entity.dic;

public enum DrugListStatus {
	NoEffect(0), InUse(1);

	private int value;

	private DrugListStatus(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
