/*
 * Five constants with codes 0–2, 8 and 9 returned by value().
 */
package eh.entity.dic;

public enum ExeStatus {
	WaitProceed(0), Processing(1), Proceed(2), Refused(8),Canceled(9) ;

	private int value;

	private ExeStatus(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
