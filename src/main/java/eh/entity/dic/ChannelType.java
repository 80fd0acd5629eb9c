/*
 * Four constants with codes 1–4 read through value(), each one above its ordinal.
 */
package eh.entity.dic;

/**
 * 渠道类型
 * 
 */
public enum ChannelType {
	Release(1),
	Test(2),
	Operator(3),
	Other(4);

	private int value;

	private ChannelType(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
