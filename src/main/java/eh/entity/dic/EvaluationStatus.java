/*
 * Three constants carrying codes 0–2 via value(), matching their declaration order.
 */
package eh.entity.dic;

public enum EvaluationStatus {
	NotAudited(0), Actived(1),DefaultPraise(2);

	private int value;

	private EvaluationStatus(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
