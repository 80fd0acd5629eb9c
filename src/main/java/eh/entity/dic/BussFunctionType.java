/*
 * Four constants carrying codes 1–4 via value(), each one more than its ordinal.
 */
package eh.entity.dic;

/**
 * 业务功能类型
 */
public enum BussFunctionType {
	
	Appoint(1), 
	/**
	 * 转诊业务
	 */
	Transfer(2),
	/**
	 * 处方（购药）业务
	 */
	Recipe(3),
	/**
	 * 检查业务
	 */
	Examine(4);

	private int value;

	private BussFunctionType(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
