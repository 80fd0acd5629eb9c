/*
 * Serializable bean for one inpatient appointment request, holding hospital, patient, doctor,
 * department, ward, exam, surgery and confirmation data. Values come either from the long
 * constructor, which copies its arguments into the fields in one pass, or from the setters one
 * field at a time, and the getters return the stored values unchanged. Dates are kept as strings
 * and nothing is parsed, validated or cross-checked. Most fields are wrappers or Strings that stay
 * null until set, but prepayment and admissionExamItem are primitive ints that default to 0.
 */
package eh.entity.bus;

import java.io.Serializable;

/***
 * 预约住院申请信息
 *
 */
public class AppointInhosp implements Serializable{

	/**
	 * A fixed version id keeps older serialized instances readable as long as the fields stay
	 * compatible; removing a field or changing its type needs a look at this value.
	 */
	private static final long serialVersionUID = 1474337294735177527L;

	/**
	 * This is the bean's own id, and no constructor sets it, so it is null until
	 * setAppointInHospId runs; the hospital-side id is held separately in organAppointInhospId.
	 */
	private Integer appointInHospId;
	//医院预约id
	private String organAppointInhospId;
	//医院id
	private Integer organId;
	//患者编号
	private String mpiid;
	//患者姓名
	private String patientName;
	//患者性别
	private String patientSex;
	//患者出生日期
	private String birthday;
	//患者类型
	private String patientType;
	//身份证号
	private String idcard;
	//手机号
	private String mobile;
	//申请医生
	private Integer requestDoctor;
	//申请日期
	private String requestDate;
	//开单人
	private String operator;
	//开单日期
	private String operateDate;
	//门诊科室
	private Integer clinicDepart;
	//住院科室
	private Integer inHospDepart;
	//主管医师
	private Integer attending;
	//申请入院日期
	private String requestInDate;
	//实际入院日期
	private String factInDate;
	//预收款
	private int prepayment;
	//就近收治
	private Integer nearbyReceive;
	//入院检查
	private Integer admissionExam;
	//入院检查项
	private int admissionExamItem;
	//门诊特殊检查
	private Integer specialExam;
	//门诊特殊检查项目
	private String specialExamItem;
	//是否手术
	private Integer isOperation;
	//手术日期
	private String operationDate;
	//门诊诊断
	private String clinicDiagnoseis;
	//预约途径
	private Integer appointRoad;
	//转诊id
	private Integer transferId;
	//住院日期
	private String inHospDate;
	//确认业务时间
	private String confirmDate;
	//确认业务人
	private String confirmUser;
	//确认业务人名字
	private String confirmName;
	//门诊科室代码
	private String clinicDepartCode;
	//门诊科室名字
	private String clinicDepartName;
	//病区代码
	private String wardCode;
	//病区名字
    private String wardName;
	//开单医生编号
	private String clinicDoctorCode;
	//开单医生名字
	private String clinicDoctorName;
	//住院地址
	private String inpAddress;
	//须知
	private String notice;
	//备注
	private String remark;
	/**
	 * Status has no comment or allowed values in this class; it is a nullable Integer and the full
	 * constructor sets it last.
	 */
	private Integer status;

	/**
	 * Leaves every wrapper and String field null and the two int fields at 0, so callers fill the
	 * object through the setters.
	 */
	public AppointInhosp() {
	}

	/**
	 * Sets only mpiid; every other field keeps its default, which is null, or 0 for prepayment and
	 * admissionExamItem.
	 */
	public AppointInhosp(String mpiid) {
		this.mpiid = mpiid;
	}

	/**
	 * Takes forty-three arguments in exactly the declared field order, skipping only
	 * appointInHospId, which it never sets. Arguments are assigned by position with no checks, so
	 * neighbouring parameters of the same type, such as requestDate and operator (both String),
	 * can be passed in the wrong order without a compile error; match the call against the field
	 * comments.
	 */
	public AppointInhosp(String organAppointInhospId, Integer organId, String mpiid, String patientName, String patientSex,
             String birthday, String patientType, String idcard, String mobile, Integer requestDoctor, String requestDate,
			 String operator, String operateDate, Integer clinicDepart, Integer inHospDepart, Integer attending,
			 String requestInDate, String factInDate, int prepayment, Integer nearbyReceive, Integer admissionExam,
			 int admissionExamItem, Integer specialExam, String specialExamItem, Integer isOperation, String operationDate,
			 String clinicDiagnoseis, Integer appointRoad, Integer transferId, String inHospDate, String confirmDate,
			 String confirmUser, String confirmName, String clinicDepartCode, String clinicDepartName, String wardCode,
			 String wardName, String clinicDoctorCode, String clinicDoctorName, String inpAddress, String notice,
			 String remark, Integer status) {
		// Each assignment stores the argument as given; null wrappers and Strings pass straight
		// through.
		this.organAppointInhospId = organAppointInhospId;
		this.organId = organId;
		this.mpiid = mpiid;
		this.patientName = patientName;
		this.patientSex = patientSex;
		this.birthday = birthday;
		this.patientType = patientType;
		this.idcard = idcard;
		this.mobile = mobile;
		this.requestDoctor = requestDoctor;
		this.requestDate = requestDate;
		this.operator = operator;
		this.operateDate = operateDate;
		this.clinicDepart = clinicDepart;
		this.inHospDepart = inHospDepart;
		this.attending = attending;
		this.requestInDate = requestInDate;
		this.factInDate = factInDate;
		// prepayment is a primitive int, so passing an Integer that is null throws during unboxing
		// at the call site, before this body runs.
		this.prepayment = prepayment;
		this.nearbyReceive = nearbyReceive;
		this.admissionExam = admissionExam;
		this.admissionExamItem = admissionExamItem;
		this.specialExam = specialExam;
		this.specialExamItem = specialExamItem;
		this.isOperation = isOperation;
		this.operationDate = operationDate;
		this.clinicDiagnoseis = clinicDiagnoseis;
		this.appointRoad = appointRoad;
		this.transferId = transferId;
		this.inHospDate = inHospDate;
		this.confirmDate = confirmDate;
		this.confirmUser = confirmUser;
        this.confirmName = confirmName;
		this.clinicDepartCode = clinicDepartCode;
		this.clinicDepartName = clinicDepartName;
		this.wardCode = wardCode;
		this.wardName = wardName;
		this.clinicDoctorCode = clinicDoctorCode;
		this.clinicDoctorName = clinicDoctorName;
		this.inpAddress = inpAddress;
		this.notice = notice;
		this.remark = remark;
		this.status = status;
	}


	/**
	 * Null on objects from any of the three constructors until setAppointInHospId is called.
	 */
	public Integer getAppointInHospId() {
		return appointInHospId;
	}

	public void setAppointInHospId(Integer appointInHospId) {
		this.appointInHospId = appointInHospId;
	}

	public String getOrganAppointInhospId() {
		return organAppointInhospId;
	}

	public void setOrganAppointInhospId(String organAppointInhospId) {
		this.organAppointInhospId = organAppointInhospId;
	}

	public Integer getOrganId() {
		return organId;
	}

	public void setOrganId(Integer organId) {
		this.organId = organId;
	}

	/**
	 * mpiid is the only field the single-argument constructor fills.
	 */
	public String getMpiid() {
		return mpiid;
	}

	public void setMpiid(String mpiid) {
		this.mpiid = mpiid;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getPatientSex() {
		return patientSex;
	}

	public void setPatientSex(String patientSex) {
		this.patientSex = patientSex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPatientType() {
		return patientType;
	}

	public void setPatientType(String patientType) {
		this.patientType = patientType;
	}

	/**
	 * The ID card number is kept as a String with no format check, so leading zeros and letters
	 * survive as given.
	 */
	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Integer getRequestDoctor() {
		return requestDoctor;
	}

	public void setRequestDoctor(Integer requestDoctor) {
		this.requestDoctor = requestDoctor;
	}

	public String getRequestDate() {
		return requestDate;
	}

	public void setRequestDate(String requestDate) {
		this.requestDate = requestDate;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getOperateDate() {
		return operateDate;
	}

	public void setOperateDate(String operateDate) {
		this.operateDate = operateDate;
	}

	/**
	 * clinicDepart is an Integer id, while clinicDepartCode and clinicDepartName are separate
	 * Strings; the class keeps no link between the three.
	 */
	public Integer getClinicDepart() {
		return clinicDepart;
	}

	public void setClinicDepart(Integer clinicDepart) {
		this.clinicDepart = clinicDepart;
	}

	public Integer getInHospDepart() {
		return inHospDepart;
	}

	public void setInHospDepart(Integer inHospDepart) {
		this.inHospDepart = inHospDepart;
	}

	public Integer getAttending() {
		return attending;
	}

	public void setAttending(Integer attending) {
		this.attending = attending;
	}

	/**
	 * The value comes back as the stored string with no format enforced, so callers comparing
	 * requestInDate, factInDate and inHospDate must agree on one format themselves.
	 */
	public String getRequestInDate() {
		return requestInDate;
	}

	public void setRequestInDate(String requestInDate) {
		this.requestInDate = requestInDate;
	}

	public String getInHospDate() {
		return inHospDate;
	}

	public void setInHospDate(String inHospDate) {
		this.inHospDate = inHospDate;
	}

	public String getFactInDate() {
		return factInDate;
	}

	public void setFactInDate(String factInDate) {
		this.factInDate = factInDate;
	}

	/**
	 * Returns 0, not null, when never set, so an unset prepayment cannot be told apart from an
	 * explicit zero.
	 */
	public int getPrepayment() {
		return prepayment;
	}

	public void setPrepayment(int prepayment) {
		this.prepayment = prepayment;
	}

	public Integer getNearbyReceive() {
		return nearbyReceive;
	}

	public void setNearbyReceive(Integer nearbyReceive) {
		this.nearbyReceive = nearbyReceive;
	}

	public Integer getAdmissionExam() {
		return admissionExam;
	}

	public void setAdmissionExam(Integer admissionExam) {
		this.admissionExam = admissionExam;
	}

	/**
	 * Like prepayment, this is a primitive that defaults to 0; admissionExamItem is an int while
	 * specialExamItem is a String, so the two exam item fields need different handling.
	 */
	public int getAdmissionExamItem() {
		return admissionExamItem;
	}

	public void setAdmissionExamItem(int admissionExamItem) {
		this.admissionExamItem = admissionExamItem;
	}

	public Integer getSpecialExam() {
		return specialExam;
	}

	public void setSpecialExam(Integer specialExam) {
		this.specialExam = specialExam;
	}

	public String getSpecialExamItem() {
		return specialExamItem;
	}

	public void setSpecialExamItem(String specialExamItem) {
		this.specialExamItem = specialExamItem;
	}

	/**
	 * isOperation and operationDate are independent, and nothing here clears or requires the date
	 * according to the flag.
	 */
	public Integer getIsOperation() {
		return isOperation;
	}

	public void setIsOperation(Integer isOperation) {
		this.isOperation = isOperation;
	}

	public String getOperationDate() {
		return operationDate;
	}

	public void setOperationDate(String operationDate) {
		this.operationDate = operationDate;
	}

	public String getClinicDiagnoseis() {
		return clinicDiagnoseis;
	}

	public void setClinicDiagnoseis(String clinicDiagnoseis) {
		this.clinicDiagnoseis = clinicDiagnoseis;
	}

	public Integer getAppointRoad() {
		return appointRoad;
	}

	public void setAppointRoad(Integer appointRoad) {
		this.appointRoad = appointRoad;
	}

	/**
	 * transferId is a plain nullable Integer; the class does not look it up or check it.
	 */
	public Integer getTransferId() {
		return transferId;
	}

	public void setTransferId(Integer transferId) {
		this.transferId = transferId;
	}

	/**
	 * Status is not tied to confirmDate, confirmUser or confirmName, so setting one leaves the
	 * others unchanged.
	 */
	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getConfirmDate() {
		return confirmDate;
	}

	public void setConfirmDate(String confirmDate) {
		this.confirmDate = confirmDate;
	}

	public String getConfirmUser() {
		return confirmUser;
	}

	public void setConfirmUser(String confirmUser) {
		this.confirmUser = confirmUser;
	}


	/**
	 * confirmName is set apart from confirmUser, and nothing keeps the two in step.
	 */
	public String getConfirmName() {
		return confirmName;
	}

	public void setConfirmName(String confirmName) {
		this.confirmName = confirmName;
	}

	/**
	 * The code and name pairs for the clinic department, ward and ordering doctor are each set
	 * separately, so a code can be updated without its name.
	 */
	public String getClinicDepartCode() {
		return clinicDepartCode;
	}

	public void setClinicDepartCode(String clinicDepartCode) {
		this.clinicDepartCode = clinicDepartCode;
	}


	public String getClinicDepartName() {
		return clinicDepartName;
	}

	public void setClinicDepartName(String clinicDepartName) {
		this.clinicDepartName = clinicDepartName;
	}

	public String getWardCode() {
		return wardCode;
	}

	public void setWardCode(String wardCode) {
		this.wardCode = wardCode;
	}

	public String getWardName() {
		return wardName;
	}

	public void setWardName(String wardName) {
		this.wardName = wardName;
	}

	public String getClinicDoctorCode() {
		return clinicDoctorCode;
	}

	public void setClinicDoctorCode(String clinicDoctorCode) {
		this.clinicDoctorCode = clinicDoctorCode;
	}

	/**
	 * clinicDoctorName is a String independent of requestDoctor and attending, which are Integer
	 * ids.
	 */
	public String getClinicDoctorName() {
		return clinicDoctorName;
	}

	public void setClinicDoctorName(String clinicDoctorName) {
		this.clinicDoctorName = clinicDoctorName;
	}

	public String getInpAddress() {
		return inpAddress;
	}

	public void setInpAddress(String inpAddress) {
		this.inpAddress = inpAddress;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}
	/**
	 * remark and notice are free strings with no length or content checks here.
	 */
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
