/*
 * Maps the two group modes to fixed integer codes: grab-order mode 0, non-grab mode 1.
 */
package eh.entity.dic;

public enum GroupMode {
	/**
	 * 抢单模式
	 */
	GrabSingleMode(0),
	/**
	 * 非抢单模式
	 */
	NonRushSingleMode(1);
	
	private int value;
	
	GroupMode(int value){
		this.value = value;
	}
	
	public int value(){
		return this.value;
	}
}
