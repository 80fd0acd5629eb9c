/*
 * PC through Wechat carry codes 1–4, returned by value().
 */
package eh.entity.dic;

public enum ClientType {
	PC(1), IOS(2), Android(3), Wechat(4);

	private int value;

	private ClientType(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
