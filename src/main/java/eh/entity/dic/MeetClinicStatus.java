package eh.entity.dic;

/**
 * 会诊状态
 */
public enum MeetClinicStatus {
	Pending(0),//等待接诊
	Processing(1),//处理中
	Completed(2),//已完成
	/**
	 * Codes jump to 8 and 9, so Refused has ordinal 3 but value 8.
	 */
	Refused(8),//已拒绝
	Canceled(9);//已取消
	
	private int value;
	
	MeetClinicStatus(int value){
		this.value = value;
	}
	
	public int value(){
		return this.value;
	}
}
