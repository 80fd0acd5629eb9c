/*
 * MindGift states as integer codes: pending 0, activated 1, canceled 9, so the codes skip values.
 */
package eh.entity.dic;

public enum MindGiftStatus {
	/**
	 * 待激活
	 */
	Pending(0),
	/**
	 * 已激活
	 */
	Actived(1),
	
	Canceled(9);
	
	private int  value;
	
	MindGiftStatus(int value){
		this.value = value;
	}
	
	public int value(){
		return this.value;
	}
}
