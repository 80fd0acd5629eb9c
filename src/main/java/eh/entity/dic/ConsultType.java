/*
 * Online and Appoint are coded 1 and 2, returned by value().
 */
package eh.entity.dic;

public enum ConsultType {
	Online(1), Appoint(2);

	private int value;

	private ConsultType(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
