/*
 * Transfer outcomes as integer codes: accept 1, refuse 2. No constant has code 0.
 */
package eh.entity.dic;

public enum TransferResult {
	/**
	 * 接收
	 */
	Accept(1),
	
	/**
	 * 拒绝
	 */
	Refuse(2);
	private int value;
	
	TransferResult(int value){
		this.value = value;
	}
	
	public int value(){
		return this.value;
	}
	
}
