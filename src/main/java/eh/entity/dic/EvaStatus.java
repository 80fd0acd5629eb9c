/*
 * Three constants whose value() codes 0, 1 and 2 equal their ordinals.
 */
package eh.entity.dic;

/**
 * 评价状态
 * 
 */
public enum EvaStatus {

	/**
	 * 未生效(0)
	 */
	NotProceed(0),
	/**
	 * 等待评价(1)
	 */
	WaitEvaluation(1),
	/**
	 * 已完成(2)
	 */
	Evaluated(2);

	private int value;

	private EvaStatus(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
