/*
 * Bill income and payment flags as integer codes: income 1, pay 2.
 */
package eh.entity.dic;

/**
 * 账单收支标识
 */
public enum Inout {
	Income (1),
	Pay (2);
	
	private int value;
	private Inout(int value){
		this.value = value;
	}
	
	public int value(){
		return this.value;
	}
}
