/*
 * Nine constants with non-contiguous codes (2–4, 7–11, 0) returned by value(). Other is declared
 * last but carries 0, so ordinal() cannot stand in for value().
 */
package eh.entity.dic;

public enum AppointPath {
	/**
	 * 医生门诊预约
	 */
	DoctorAppoint(2),
	//医生加号预约
	DoctorAddSourceAppoint(3),
	//医生转诊预约
	DoctorTransfer(4),
	//医生加号转诊预约
	DoctorAddSourceTransfer(7),
	//上级医院给基层医院医生预约
	DoctorHospitalTransfer(8),
	/**
	 * 患者门诊预约
	 */
	PatientAppoint(9),
	//患者加号预约
	PatientAddSourceAppoint(10),

    //云门诊预约
	CloudClinic(11),
	
	Other(0);

	private int value;

	private AppointPath(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
