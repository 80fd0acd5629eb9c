/*
 * Transfer kinds coded 1 to 4. Constants and codes match TransferType one for one, but the two
 * enums are separate types.
 */
package eh.entity.dic;

public enum TransferResultType {
	/**
	 * 门诊转诊
	 */
	OutpatientTransfer(1),
	
	/**
	 * 住院转诊
	 */
	InpatientReferral(2),
	/**
	 * 远程门诊转诊
	 */			
	RemoteOutpatientTransfer(3),

	/**
	 * 医院预约
	 */
	HospitalAppoint(4);
	
	private int value;
	
	TransferResultType(int value){
		this.value = value;
	}
	
	public int value(){
		return this.value;
	}
	
}
