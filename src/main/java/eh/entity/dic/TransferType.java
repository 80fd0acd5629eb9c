/*
 * Transfer kinds as integer codes: outpatient 1, inpatient 2, remote outpatient 3, hospital
 * appointment 4.
 */
package eh.entity.dic;

public enum TransferType {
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
	
	TransferType(int value){
		this.value = value;
	}
	
	public int value(){
		return this.value;
	}
	
}
