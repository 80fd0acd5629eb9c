/*
 * Transfer request states coded 0 to 10, with 6 unused. ordinal() and value() agree up to
 * AdmissionRegistration (5) and differ after it, e.g. HospitalTreatmentFailure has ordinal 6 but
 * value 7.
 */
package eh.entity.dic;

public enum TransferStatus {
	/**
	 * 提交申请
	 */
	Pending(0),
	/**
	 * 处理中
	 */
	Processing(1),
	/**
	 * 审核完成
	 */
	AuditCompleted(2),
	/**
	 * 已入院
	 */
	AdmittedHospital(3),
	/**
	 * 预约住院
	 */
	AppointmentInHospital(4),
	/**
	 * 入院登记
	 */
	AdmissionRegistration(5),
	/**
	 * 医院就诊失败
	 */
	HospitalTreatmentFailure(7),
	/**
	 * 医院核实就诊
	 */
	HospitalConfirmation(8),
	/**
	 * 取消申请
	 */
	Canceled(9),
	/**
	 * 转诊完成
	 */
	TransferCompleted(10);
	
	private int value;
	
	TransferStatus(int value){
		this.value = value;
	}
	
	public int value(){
		return this.value;
	}
}
