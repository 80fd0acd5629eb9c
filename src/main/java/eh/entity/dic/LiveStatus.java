/*
 * Live broadcast states coded 0 to 3: not started, broadcasting, paused, ended.
 */
package eh.entity.dic;

public enum LiveStatus {
	NotStarted(0),		// 未开始
	Broadcasting(1),	// 直播中
	Paused(2),			// 暂停
	End(3);				// 结束
	
	
	private int value;
	
	LiveStatus(int value){
		this.value = value;	
	}
	
	public int value(){
		return this.value;
	}
}
