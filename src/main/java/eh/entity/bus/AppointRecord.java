/*
 * Serializable appointment record that carries patient, organ, department, doctor, schedule,
 * status and transfer data, plus an optional nested AppointRecordExt; private fields have getters
 * and setters, while a later block of public fields is used directly without accessors, and
 * nothing in the class validates values or links them to each other.
 */
package eh.entity.bus;

import java.io.Serializable;

/**
 * 预约记录 (an appointment or cloud clinic record). The *Text fields are dictionary texts.
 */
public class AppointRecord implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized records readable while the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 3778171025275535075L;

    /**
     * appointRecordId starts at 0 rather than null, so a new record reads 0 until it is set, but
     * calling the setter with null still makes it null.
     */
    private Integer appointRecordId = 0;
    /**
     * mpiid, certId and linkTel are kept as the Strings they are given; certId is not checked
     * here, and IdCardFormatter.checkIdCard is available for checking a card number.
     */
    private String mpiid;
    private String patientName;
    private String certId;
    private String linkTel;
    private String organAppointId;
    /**
     * appointSourceId, organId and doctorId are boxed Integers, so an unset value stays null, and
     * unboxing it into an int throws NullPointerException.
     */
    private Integer appointSourceId;
    private Integer organId;
    private String appointDepartId;
    private String appointDepartName;
    private Integer doctorId;
    /**
     * workDate, startTime, endTime and appointDate are Strings rather than dates, so comparing or
     * sorting them needs parsing unless their format happens to sort correctly as text.
     */
    private String workDate;
    /**
     * workType, sourceType and sourceLevel are boxed codes whose values are not checked here.
     */
    private Integer workType;
    private Integer sourceType;
    private Integer sourceLevel;
    private String startTime;
    private String endTime;
    private Integer orderNum;
    /**
     * appointRoad, appointStatus and the other primitive int fields default to 0, so a value
     * missing from the source cannot be told apart from an explicit 0.
     */
    private int appointRoad;
    private int appointStatus;
    /**
     * appointStatusText is set separately from appointStatus; changing the status does not update
     * the text.
     */
    private String appointStatusText;
    private String appointDate;
    private String appointUser;
    private String appointName;
    private String appointOragn;
    private String confirmClinicAddr;
    /**
     * clinicPrice is a boxed Double and may be null when it was never set.
     */
    private Double clinicPrice;
    private int telClinicFlag;
    private String telClinicId;
    private int clinicObject;
    private int oppType;
    /**
     * oppOrgan, oppdepart, oppdepartName and oppdoctor have the same types as organId,
     * appointDepartId, appointDepartName and doctorId, and are set separately from them.
     */
    private Integer oppOrgan;
    private String oppdepart;
    private String oppdepartName;
    private Integer oppdoctor;
    private int clinicStatus;
    private String cancelResean;
    /**
     * transferId is a primitive int, so a record without a transfer id reads 0.
     */
    private int transferId;
    public Integer receiveStatus; // 0 申请 1 已指派 2 已接诊 3 已回复
    /**
     * receiveStatusText is set separately from receiveStatus and is not derived from it.
     */
    public String receiveStatusText;
    /**
     * From here on the fields are public and have no accessors; ifVirtual is a boxed Boolean, so
     * it can be null, and a test like if (record.ifVirtual) then throws NullPointerException.
     */
    public Boolean ifVirtual;
    public Integer virtualOrgan;
    public Integer virtualDoctor;
    public String virtualOrganText;
    public String virtualDoctorText;
    /**
     * A primitive boolean, so it defaults to false.
     */
    public boolean ifCreateFollowPlan;
    public String summary;
    public String oppSummary;
    public int appointPath;
    public int appointClient;
    public int triggerId;
    /**
     * Nothing in this class creates appointRecordExt, so callers must check it for null before
     * reading illSummaryTxt.
     */
    public AppointRecordExt appointRecordExt;

    /**
     * Accessor names follow the field names exactly, so renaming a field or an accessor changes
     * the property name that bean-based mapping sees.
     */
    public Integer getAppointRecordId() {
        return appointRecordId;
    }

    /**
     * Setters store the given value without checks, so null or out-of-range codes pass straight
     * through.
     */
    public void setAppointRecordId(Integer appointRecordId) {
        this.appointRecordId = appointRecordId;
    }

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

    public String getCertId() {
        return certId;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    public String getLinkTel() {
        return linkTel;
    }

    public void setLinkTel(String linkTel) {
        this.linkTel = linkTel;
    }

    public String getOrganAppointId() {
        return organAppointId;
    }

    public void setOrganAppointId(String organAppointId) {
        this.organAppointId = organAppointId;
    }

    public Integer getAppointSourceId() {
        return appointSourceId;
    }

    public void setAppointSourceId(Integer appointSourceId) {
        this.appointSourceId = appointSourceId;
    }

    public Integer getOrganId() {
        return organId;
    }

    public void setOrganId(Integer organId) {
        this.organId = organId;
    }

    public String getAppointDepartId() {
        return appointDepartId;
    }

    public void setAppointDepartId(String appointDepartId) {
        this.appointDepartId = appointDepartId;
    }

    public String getAppointDepartName() {
        return appointDepartName;
    }

    public void setAppointDepartName(String appointDepartName) {
        this.appointDepartName = appointDepartName;
    }

    public Integer getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(Integer doctorId) {
        this.doctorId = doctorId;
    }

    public String getWorkDate() {
        return workDate;
    }

    public void setWorkDate(String workDate) {
        this.workDate = workDate;
    }

    public Integer getWorkType() {
        return workType;
    }

    public void setWorkType(Integer workType) {
        this.workType = workType;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public void setSourceType(Integer sourceType) {
        this.sourceType = sourceType;
    }

    public Integer getSourceLevel() {
        return sourceLevel;
    }

    public void setSourceLevel(Integer sourceLevel) {
        this.sourceLevel = sourceLevel;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Integer getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(Integer orderNum) {
        this.orderNum = orderNum;
    }

    public int getAppointRoad() {
        return appointRoad;
    }

    public void setAppointRoad(int appointRoad) {
        this.appointRoad = appointRoad;
    }

    public int getAppointStatus() {
        return appointStatus;
    }

    public void setAppointStatus(int appointStatus) {
        this.appointStatus = appointStatus;
    }

    public String getAppointStatusText() {
        return appointStatusText;
    }

    public void setAppointStatusText(String appointStatusText) {
        this.appointStatusText = appointStatusText;
    }

    public String getAppointDate() {
        return appointDate;
    }

    public void setAppointDate(String appointDate) {
        this.appointDate = appointDate;
    }

    public String getAppointUser() {
        return appointUser;
    }

    public void setAppointUser(String appointUser) {
        this.appointUser = appointUser;
    }

    public String getAppointName() {
        return appointName;
    }

    public void setAppointName(String appointName) {
        this.appointName = appointName;
    }

    public String getAppointOragn() {
        return appointOragn;
    }

    public void setAppointOragn(String appointOragn) {
        this.appointOragn = appointOragn;
    }

    public String getConfirmClinicAddr() {
        return confirmClinicAddr;
    }

    public void setConfirmClinicAddr(String confirmClinicAddr) {
        this.confirmClinicAddr = confirmClinicAddr;
    }

    public Double getClinicPrice() {
        return clinicPrice;
    }

    public void setClinicPrice(Double clinicPrice) {
        this.clinicPrice = clinicPrice;
    }

    public int getTelClinicFlag() {
        return telClinicFlag;
    }

    public void setTelClinicFlag(int telClinicFlag) {
        this.telClinicFlag = telClinicFlag;
    }

    public String getTelClinicId() {
        return telClinicId;
    }

    public void setTelClinicId(String telClinicId) {
        this.telClinicId = telClinicId;
    }

    public int getClinicObject() {
        return clinicObject;
    }

    public void setClinicObject(int clinicObject) {
        this.clinicObject = clinicObject;
    }

    public int getOppType() {
        return oppType;
    }

    public void setOppType(int oppType) {
        this.oppType = oppType;
    }

    public Integer getOppOrgan() {
        return oppOrgan;
    }

    public void setOppOrgan(Integer oppOrgan) {
        this.oppOrgan = oppOrgan;
    }

    public String getOppdepart() {
        return oppdepart;
    }

    public void setOppdepart(String oppdepart) {
        this.oppdepart = oppdepart;
    }

    public String getOppdepartName() {
        return oppdepartName;
    }

    public void setOppdepartName(String oppdepartName) {
        this.oppdepartName = oppdepartName;
    }

    public Integer getOppdoctor() {
        return oppdoctor;
    }

    public void setOppdoctor(Integer oppdoctor) {
        this.oppdoctor = oppdoctor;
    }

    public int getClinicStatus() {
        return clinicStatus;
    }

    public void setClinicStatus(int clinicStatus) {
        this.clinicStatus = clinicStatus;
    }

    public String getCancelResean() {
        return cancelResean;
    }

    public void setCancelResean(String cancelResean) {
        this.cancelResean = cancelResean;
    }

    public int getTransferId() {
        return transferId;
    }

    public void setTransferId(int transferId) {
        this.transferId = transferId;
    }

    /**
     * 预约附加信息.
     */
    public static class AppointRecordExt implements Serializable {
        /**
         * The nested class has its own serialVersionUID, and it must stay Serializable because the
         * outer record holds it as a field, so Java serialization writes it along with the record.
         */
        private static final long serialVersionUID = 1L;
        public String illSummaryTxt; // 病情摘要
    }
}
