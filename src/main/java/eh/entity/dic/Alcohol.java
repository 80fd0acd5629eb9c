/*
 * Four constants with codes 1–4, each one above its ordinal.
 */
package eh.entity.dic;

public enum Alcohol {
	Yes(1), No(2), Disorder(3), Unspecified(4);

	private int value;

	private Alcohol(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
