/*
 * InValid is coded 0 and Avaliable 1, both read via value().
 */
package eh.entity.dic;

public enum GiftStatus {
	InValid(0), Avaliable(1);

	private int value;

	private GiftStatus(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
