/*
 * Link kinds as integer codes read through value(): Dialog 1, Link 2, Module 3.
 */
package eh.entity.dic;

public enum LinkType {
	Dialog(1),

	Link(2),

	Module(3);
	
	private int value;
	
	LinkType(int value){
		this.value = value;
	}
	
	public int value(){
		return this.value;
	}
}
