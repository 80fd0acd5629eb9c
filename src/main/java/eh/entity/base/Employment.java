/*
 * Holds one doctor's practice-location record: doctor and organisation ids, department, a
 * primary-location flag, an on/off switch and price for each service type, up to three clinic room
 * address and department code slots, and name fields filled in for query results. It is a mutable
 * bean with no validation or derived values. Its state changes only through its constructors and
 * setters, which store and return values unchanged. The Integer, Boolean and Double fields can
 * stay null, while orderNum, size and isgoclinicprice are primitives that default to 0, 0 and
 * false.
 */
package eh.entity.base;

import java.io.Serializable;

/**
 * 执业点
 */
public class Employment implements Serializable {

	/**
	 * Fixed serialization id: serialized instances stay readable after fields are added, and
	 * changing this value makes objects serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

    //执业点id
    private Integer employmentId;
    //医生id
    private Integer doctorId;
    //工号
    private String jobNumber;
    //机构组织代码
    private Integer organId;
    //科室
    private Integer department;
    //是否主要执业点
    private Boolean primaryOrgan;
    //图文问诊开关
    private Boolean consultEnable;
    //图文问诊费用
    private Double consultPrice;
    //急速问诊电话开关
    private Boolean consultationEnable;
    //急速问诊电话费用
    private Double consultationPrice;
    //预约门诊开关
    private Boolean clinicEnable;
    //预约门诊费用
    private Double clinicPrice;
    //教授门诊价格
    private Double profClinicPrice;
    //专家门诊价格
    private Double specClinicPrice;
    //转诊开关
    private Boolean transferEnable;
    //转诊费用
    private Double transferPrice;
    //诊室地址1
    private String clinicRoomAddr1;
    //所属科室代码1
    private String appointDepartCode1;
    //诊室地址2
    private String clinicRoomAddr2;
    //所属科室代码2
    private String appointDepartCode2;
    //诊室地址3
    private String clinicRoomAddr3;
    //所属科室代码3
    private String appointDepartCode3;
    //用于查询返回科室
    private String deptName;
    //转诊申请开关
    private Boolean applyTransferEnable;
    //用于查询返回执业点
    private String organIdText;
    //用于查询返回科室名称
    private String departmentText;
    //用于查询返回所属科室名称1
    private String appointDepartName1;
    //用于查询返回所属科室名称2
    private String appointDepartName2;
    //用于查询返回所属科室名称3
    private String appointDepartName3;

    /**
     * The three sourceLevelNText fields sit beside the Integer sourceLevelN fields of the same
     * number. Their setters are independent, so changing a code does not refresh its text, and the
     * two must be set together.
     */
    private String sourceLevel1Text;

    private String sourceLevel2Text;

    private String sourceLevel3Text;

    /**
     * Integer, so an unset level is null; unboxing it into an int without a null check throws
     * NullPointerException.
     */
    private Integer sourceLevel1;

    private Integer sourceLevel2;

    private Integer sourceLevel3;

    /**
     * Primitive, so a record whose order was never set reads as 0 and cannot be told apart from
     * one explicitly ordered 0.
     */
    private int orderNum;

    public String getSourceLevel3Text() {
        return sourceLevel3Text;
    }

    public void setSourceLevel3Text(String sourceLevel3Text) {
        this.sourceLevel3Text = sourceLevel3Text;
    }

    public Integer getSourceLevel3() {
        return sourceLevel3;
    }

    public void setSourceLevel3(Integer sourceLevel3) {
        this.sourceLevel3 = sourceLevel3;
    }

    public String getSourceLevel2Text() {
        return sourceLevel2Text;
    }

    public void setSourceLevel2Text(String sourceLevel2Text) {
        this.sourceLevel2Text = sourceLevel2Text;
    }

    public Integer getSourceLevel2() {
        return sourceLevel2;
    }

    public void setSourceLevel2(Integer sourceLevel2) {
        this.sourceLevel2 = sourceLevel2;
    }

    public String getSourceLevel1Text() {
        return sourceLevel1Text;
    }

    public void setSourceLevel1Text(String sourceLevel1Text) {
        this.sourceLevel1Text = sourceLevel1Text;
    }

    public Integer getSourceLevel1() {
        return sourceLevel1;
    }

    public void setSourceLevel1(Integer sourceLevel1) {
        this.sourceLevel1 = sourceLevel1;
    }

    public String getAppointDepartName1() {
        return appointDepartName1;
    }

    public void setAppointDepartName1(String appointDepartName1) {
        this.appointDepartName1 = appointDepartName1;
    }

    public String getAppointDepartName2() {
        return appointDepartName2;
    }

    public void setAppointDepartName2(String appointDepartName2) {
        this.appointDepartName2 = appointDepartName2;
    }

    public String getAppointDepartName3() {
        return appointDepartName3;
    }

    public void setAppointDepartName3(String appointDepartName3) {
        this.appointDepartName3 = appointDepartName3;
    }

    /**
     * Plain counter carried with the record; it stays 0 until setSize is called, and nothing in
     * this class updates it.
     */
    private int size=0;

    /**
     * Defaults to false; only setIsgoclinicprice changes it, and no price field or getter here
     * reads it.
     */
    private boolean isgoclinicprice=false;

    /**
     * Under JavaBeans naming for a boolean, the pair isIsgoclinicprice/setIsgoclinicprice maps to
     * a property called isgoclinicprice. Bean-based tools such as JSON mappers will use that name.
     */
    public boolean isIsgoclinicprice() {
		return isgoclinicprice;
	}

	public void setIsgoclinicprice(boolean isgoclinicprice) {
		this.isgoclinicprice = isgoclinicprice;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * 空的构造方法
	 * 
	 */
	public Employment() {
	}

    /** minimal constructor */
    public Employment(Integer doctorId, Integer organId) {
        // Sets only the doctor and the organisation. Every other wrapper field stays null and the
        // primitives keep their defaults, so callers must fill prices and switches with setters
        // before reading them.
        this.doctorId = doctorId;
        this.organId = organId;
    }

    /** full constructor */
    public Employment(Integer employmentId, Integer doctorId, String jobNumber, Integer organId, Integer department, Boolean primaryOrgan, Boolean consultEnable, Double consultPrice, Boolean consultationEnable, Double consultationPrice, Boolean clinicEnable, Double clinicPrice,Double profClinicPrice,Double specClinicPrice, Boolean transferEnable, Double transferPrice, String clinicRoomAddr1, String appointDepartCode1, String clinicRoomAddr2, String appointDepartCode2, String clinicRoomAddr3, String appointDepartCode3, String deptName, Boolean applyTransferEnable) {
        // Arguments are positional and many share a type: clinicPrice, profClinicPrice and
        // specClinicPrice are three adjacent Doubles, and the address and code slots are six
        // adjacent Strings, so swapping two compiles without error. The sourceLevel fields,
        // appointDepartName fields, orderNum, size and isgoclinicprice are not parameters and keep
        // their defaults.
        this.employmentId = employmentId;
        this.doctorId = doctorId;
        this.jobNumber = jobNumber;
        this.organId = organId;
        this.department = department;
        this.primaryOrgan = primaryOrgan;
        this.consultEnable = consultEnable;
        this.consultPrice = consultPrice;
        this.consultationEnable = consultationEnable;
        this.consultationPrice = consultationPrice;
        this.clinicEnable = clinicEnable;
        this.clinicPrice = clinicPrice;
        // Professor and specialist clinic prices are stored apart from clinicPrice; nothing here
        // picks one of the three, so callers decide which applies.
        this.profClinicPrice = profClinicPrice;
        this.specClinicPrice = specClinicPrice;
        this.transferEnable = transferEnable;
        this.transferPrice = transferPrice;
        this.clinicRoomAddr1 = clinicRoomAddr1;
        this.appointDepartCode1 = appointDepartCode1;
        this.clinicRoomAddr2 = clinicRoomAddr2;
        this.appointDepartCode2 = appointDepartCode2;
        this.clinicRoomAddr3 = clinicRoomAddr3;
        this.appointDepartCode3 = appointDepartCode3;
        this.deptName = deptName;
        this.applyTransferEnable = applyTransferEnable;
        this.organIdText = organIdText;
        this.departmentText = departmentText;
    }

    public Integer getEmploymentId() {
        return this.employmentId;
    }

    public void setEmploymentId(Integer employmentId) {
        this.employmentId = employmentId;
    }

    public Integer getDoctorId() {
        return this.doctorId;
    }

    public void setDoctorId(Integer doctorId) {
        this.doctorId = doctorId;
    }

    public String getJobNumber() {
        return this.jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public Integer getOrganId() {
        return this.organId;
    }

    public void setOrganId(Integer organId) {
        this.organId = organId;
    }

    public Integer getDepartment() {
        return this.department;
    }

    public void setDepartment(Integer department) {
        this.department = department;
    }

    /**
     * Switches can be null as well as true or false. Unboxing getPrimaryOrgan() or any other
     * switch getter into a boolean throws NullPointerException when the switch is unset, so treat
     * null as its own case.
     */
    public Boolean getPrimaryOrgan() {
        return this.primaryOrgan;
    }

    public void setPrimaryOrgan(Boolean primaryOrgan) {
        this.primaryOrgan = primaryOrgan;
    }

    public Boolean getConsultEnable() {
        return this.consultEnable;
    }

    public void setConsultEnable(Boolean consultEnable) {
        this.consultEnable = consultEnable;
    }

    /**
     * Prices are Double and are null when never set; any arithmetic on them needs a null check
     * first.
     */
    public Double getConsultPrice() {
        return this.consultPrice;
    }

    public void setConsultPrice(Double consultPrice) {
        this.consultPrice = consultPrice;
    }

    public Boolean getConsultationEnable() {
        return this.consultationEnable;
    }

    public void setConsultationEnable(Boolean consultationEnable) {
        this.consultationEnable = consultationEnable;
    }

    public Double getConsultationPrice() {
        return this.consultationPrice;
    }

    public void setConsultationPrice(Double consultationPrice) {
        this.consultationPrice = consultationPrice;
    }

    public Boolean getClinicEnable() {
        return this.clinicEnable;
    }

    public void setClinicEnable(Boolean clinicEnable) {
        this.clinicEnable = clinicEnable;
    }

    public Double getClinicPrice() {
        return this.clinicPrice;
    }

    public void setClinicPrice(Double clinicPrice) {
        this.clinicPrice = clinicPrice;
    }

    public Boolean getTransferEnable() {
        return this.transferEnable;
    }

    public void setTransferEnable(Boolean transferEnable) {
        this.transferEnable = transferEnable;
    }

    public Double getTransferPrice() {
        return this.transferPrice;
    }

    public void setTransferPrice(Double transferPrice) {
        this.transferPrice = transferPrice;
    }

    /**
     * The numbered addresses are independent slots: an empty slot is simply null, and nothing
     * requires slot 1 to be filled before slot 2 or 3.
     */
    public String getClinicRoomAddr1() {
        return this.clinicRoomAddr1;
    }

    public void setClinicRoomAddr1(String clinicRoomAddr1) {
        this.clinicRoomAddr1 = clinicRoomAddr1;
    }

    public String getClinicRoomAddr2() {
        return this.clinicRoomAddr2;
    }

    public void setClinicRoomAddr2(String clinicRoomAddr2) {
        this.clinicRoomAddr2 = clinicRoomAddr2;
    }

    public String getClinicRoomAddr3() {
        return this.clinicRoomAddr3;
    }

    public void setClinicRoomAddr3(String clinicRoomAddr3) {
        this.clinicRoomAddr3 = clinicRoomAddr3;
    }

    /**
     * deptName is independent of department and departmentText; the three department-related
     * fields can disagree, and none is derived from another.
     */
    public String getDeptName() {
        return this.deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public Double getProfClinicPrice() {
        return profClinicPrice;
    }

    public void setProfClinicPrice(Double profClinicPrice) {
        this.profClinicPrice = profClinicPrice;
    }

    public Double getSpecClinicPrice() {
        return specClinicPrice;
    }

    public void setSpecClinicPrice(Double specClinicPrice) {
        this.specClinicPrice = specClinicPrice;
    }

    public Boolean getApplyTransferEnable() {
        return applyTransferEnable;
    }

    public void setApplyTransferEnable(Boolean applyTransferEnable) {
        this.applyTransferEnable = applyTransferEnable;
    }

    /**
     * Each appointDepartCodeN is paired with appointDepartNameN for the same slot; setting the
     * code leaves the name unchanged.
     */
    public String getAppointDepartCode1() {
        return appointDepartCode1;
    }

    public void setAppointDepartCode1(String appointDepartCode1) {
        this.appointDepartCode1 = appointDepartCode1;
    }

    public String getAppointDepartCode2() {
        return appointDepartCode2;
    }

    public void setAppointDepartCode2(String appointDepartCode2) {
        this.appointDepartCode2 = appointDepartCode2;
    }

    public String getAppointDepartCode3() {
        return appointDepartCode3;
    }

    public void setAppointDepartCode3(String appointDepartCode3) {
        this.appointDepartCode3 = appointDepartCode3;
    }

    /**
     * organIdText and departmentText are filled separately from organId and department. setOrganId
     * does not touch the text, so after the id changes the old text remains until it is reset.
     */
    public String getOrganIdText() {
        return organIdText;
    }

    public void setOrganIdText(String organIdText) {
        this.organIdText = organIdText;
    }

    public String getDepartmentText() {
        return departmentText;
    }

    public void setDepartmentText(String departmentText) {
        this.departmentText = departmentText;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }
}
