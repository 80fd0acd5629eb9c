/*
 * Three constants whose value() codes 0, 1 and 2 match their declaration order.
 */
package eh.entity.dic;

public enum Adopt {
	InitialStatus(0), Adopted(1), NotAdopted(2);

	private int value;

	private Adopt(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
