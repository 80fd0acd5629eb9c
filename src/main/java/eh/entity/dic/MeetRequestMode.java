/*
 * Consultation request modes as integer codes: normal 1, consultation center 2.
 */
package eh.entity.dic;

public enum MeetRequestMode{
	Normal(1),//医生端未授权会诊
	Center(2);//会诊中心会诊
	
	private int value;
	
	MeetRequestMode(int value){
		this.value = value;
	}
	
	public int value(){
		return this.value;
	}
}
