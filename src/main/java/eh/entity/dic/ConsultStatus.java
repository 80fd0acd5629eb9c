/*
 * Seven constants with codes 0–4, 9 and 10 via value(); no constant uses codes 5–8.
 */
package eh.entity.dic;

public enum ConsultStatus {
	Pending(0), Processing(1), End(2), Refuse(3),WaitPay(4), Canceled(9), Redrawed(10);;

	private int value;

	private ConsultStatus(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
