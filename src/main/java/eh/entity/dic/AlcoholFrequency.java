/*
 * Three constants carrying codes 1–3 via value(); each code is its ordinal plus one.
 */
package eh.entity.dic;

public enum AlcoholFrequency {
	SmallAmount(1), MiddleAmount(2), LagerAmount(3);

	private int value;

	private AlcoholFrequency(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
