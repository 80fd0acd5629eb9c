/*
 * Two constants whose value() codes 0 and 1 equal their ordinals.
 */
package eh.entity.dic;

public enum AdviceBussType {
	
	GeneralFeedback(0), DrugfreFeedback(1);
	private int value;

	private AdviceBussType(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
