/*
 * Three constants with codes 1–3 read through value(), each its ordinal plus one.
 */
package eh.entity.dic;

public enum AlcoholRate {
	Occasionally(1), SmallAmount(2), Frequently(3);

	private int value;

	private AlcoholRate(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
