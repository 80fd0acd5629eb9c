/*
 * Three constants with codes 1–3 returned by value(), each one above its ordinal.
 */
package eh.entity.dic;

public enum DrugType {
	//药品类别：1:西药、2：中成药、3：中草药
	WesternMedicine(1), ChinesePatentDrug(2), ChineseMedicinalHerb(3);

	private int value;

	private DrugType(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
