/*
 * Five constants coded 1, 2, 11, 12 and 13 through value().
 */
package eh.entity.dic;

public enum DocFormat {
	CDA(1), BSXML(2), HTMLX(11), PDF(12), JPG(13);

	private int value;

	private DocFormat(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
