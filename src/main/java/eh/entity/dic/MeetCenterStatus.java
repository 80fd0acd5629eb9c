/*
 * Consultation center states as integer codes: pending 0, received 1, refused 2.
 */
package eh.entity.dic;

/**
 * 会诊中心状态
 */
public enum MeetCenterStatus {
    Pending(0),
	Received(1),
	Refused(2);
	
	private int value;
	MeetCenterStatus(int value){
		this.value = value;
	}
	
	public int value(){
		return this.value;
	}
}
