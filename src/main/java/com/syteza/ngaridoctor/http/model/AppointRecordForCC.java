/*
 * Holds one appointment record as a flat serializable data object: patient and contact details,
 * the organ, department and doctor booked, the work date and time slot, status codes, price, and
 * the register, cancel and failure entries. Callers fill it in one of two ways: one of the two
 * value constructors, or the no-argument constructor followed by setters. They read it back
 * through getters, or directly for the last nine fields, which are public. Most coded fields have
 * a matching String ending in Text, and nothing in the class computes one from the other. No
 * method checks or converts any value.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * Implements Serializable, so serialization writes every non-transient instance field, including
 * the public ones below. All field types are primitives, String or boxed wrappers, which serialize
 * with no further setup.
 */
public class AppointRecordForCC implements Serializable {
    /**
     * A fixed serialVersionUID lets streams written before a field was added or removed still
     * deserialize, with fields missing from the stream left at their defaults. Changing this
     * number makes all older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 8966311697049942137L;
    /**
     * Neither constructor sets this field. It stays 0 until setAppointRecordId runs, so a 0 here
     * can mean either unset or a real zero id.
     */
    private int appointRecordId;
    private String mpiid;
    private String patientName;
    private String certId;
    private String linkTel;
    private String organAppointId;
    private String organSchedulingId;
    private int appointSourceId;
    private int organId;
    private String appointDepartId;
    private String appointDepartName;
    private int doctorId;
    /**
     * Kept as a String with no parsing or format check, like the other date and time fields below.
     * Whatever text a caller passes comes back unchanged, so two records can hold the same date in
     * different formats.
     */
    private String workDate;
    private int workType;
    private int sourceType;
    private String startTime;
    private String endTime;
    private int orderNum;
    private int appointRoad;
    private int appointStatus;
    private String appointDate;
    private String appointUser;
    private String appointName;
    private String appointOragn;
    private String confirmClinicAddr;
    /**
     * Held as a double, so decimal prices such as 0.1 are stored inexactly. Adding up several
     * prices can drift in the last decimal places.
     */
    private double clinicPrice;
    /**
     * An int rather than a boolean, so it can hold any value. The class gives no meaning to any
     * particular number and does not check it against telClinicId.
     */
    private int telClinicFlag;
    private String telClinicId;
    private int clinicObject;
    private int oppType;
    private int oppOrgan;
    private String oppdepart;
    private String oppdepartName;
    private int oppdoctor;
    private String factStartTime;
    private String factEndTime;
    private int clinicStatus;
    private int payFlag;
    private String registerDate;
    private String registerUser;
    private String registerName;
    private String cancelResean;
    private String cancelDate;
    private String cancelUser;
    private String cancelName;
    private String appointFail;
    private String appointFailUser;
    private int transferId;
    private int sourceLevel;
    private String requestDate;//预约时间

    /**
     * The fields from here to organIdText are display strings, each paired with the code of the
     * same stem, e.g. workTypeText with workType. Neither constructor sets them, and no setter
     * updates one side of a pair when the other changes.
     */
    private String doctorIdText;
    private String workTypeText;
    private String sourceTypeText;
    private String appointStatusText;
    private String appointOragnText;
    private String telClinicFlagText;
    private String clinicObjectText;
    private String oppTypeText;
    private String oppOrganText;
    private String oppdoctorText;
    private String clinicStatusText;
    private String sourceLevelText;
    private String appointRoadText;
    private String organIdText;
    /**
     * Boxed public fields, so unlike the primitives above they start as null. Reading isVirtual or
     * receiveStatus into a boolean or int unboxes it and throws NullPointerException while it is
     * unset.
     */
    public Boolean isVirtual;
    public Integer virtualOrgan;
    public Integer virtualDoctor;
    /**
     * Being boxed, null here means no status was given, which is distinct from the 0 value listed.
     */
    public Integer receiveStatus;//提醒附加-业务状态,0:申请，1:已指派，2:已接诊，3:已回复

    /**
     * These public flags and texts are set only by direct assignment and appear in neither
     * constructor. The two booleans default to false and the strings to null.
     */
    public boolean ifCreateFollowPlan;
    public String oppSummary;
    public String summary;
    public boolean fact;
    public boolean online;

    /**
     * Leaves every field at its default (0, 0.0, false or null), for callers that fill the object
     * through setters afterwards.
     */
    public AppointRecordForCC(){

    }
    /**
     * Sets thirteen fields. doctorId, the record id, names, price, contact data and everything
     * else stay at their defaults, so getDoctorId returns 0 after this constructor. The int
     * arguments appointSourceId, organId, workType, sourceType, orderNum, appointRoad and
     * appointStatus are positional, so passing two in the wrong order compiles but stores each in
     * the other's field.
     */
    public AppointRecordForCC(String mpiid, String patientName, int appointSourceId, int organId, String appointDepartId, String workDate, int workType, int sourceType, String startTime, String endTime, int orderNum, int appointRoad, int appointStatus){
        this.mpiid = mpiid;
        this.patientName = patientName;
        this.appointSourceId = appointSourceId;
        this.organId = organId;
        this.appointDepartId = appointDepartId;
        this.workDate = workDate;
        this.workType = workType;
        this.sourceType = sourceType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.orderNum = orderNum;
        this.appointRoad = appointRoad;
        this.appointStatus = appointStatus;
    }
    /**
     * Copies all 48 arguments into the fields of the same names. It skips appointRecordId,
     * requestDate, every Text field and the public fields. Many neighbouring parameters share a
     * type, such as the runs of Strings and of ints, so a swapped pair compiles without error;
     * check each position against the field list when calling.
     */
    public AppointRecordForCC(String mpiid, String patientName, String certId, String linkTel, String organAppointId, String organSchedulingId, int appointSourceId, int organId, String appointDepartId, String appointDepartName, int doctorId, String workDate, int workType, int sourceType, String startTime, String endTime, int orderNum, int appointRoad, int appointStatus, String appointDate, String appointUser, String appointName, String appointOragn, String confirmClinicAddr, double clinicPrice, int telClinicFlag, String telClinicId, int clinicObject, int oppType, int oppOrgan, String oppdepart, String oppdepartName, int oppdoctor, String factStartTime, String factEndTime, int clinicStatus, int payFlag, String registerDate, String registerUser, String registerName, String cancelResean, String cancelDate, String cancelUser, String cancelName, String appointFail, String appointFailUser, int transferId, int sourceLevel) {
        this.mpiid = mpiid;
        this.patientName = patientName;
        this.certId = certId;
        this.linkTel = linkTel;
        this.organAppointId = organAppointId;
        this.organSchedulingId = organSchedulingId;
        this.appointSourceId = appointSourceId;
        this.organId = organId;
        this.appointDepartId = appointDepartId;
        this.appointDepartName = appointDepartName;
        this.doctorId = doctorId;
        this.workDate = workDate;
        this.workType = workType;
        this.sourceType = sourceType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.orderNum = orderNum;
        this.appointRoad = appointRoad;
        this.appointStatus = appointStatus;
        this.appointDate = appointDate;
        this.appointUser = appointUser;
        this.appointName = appointName;
        this.appointOragn = appointOragn;
        this.confirmClinicAddr = confirmClinicAddr;
        this.clinicPrice = clinicPrice;
        this.telClinicFlag = telClinicFlag;
        this.telClinicId = telClinicId;
        this.clinicObject = clinicObject;
        this.oppType = oppType;
        this.oppOrgan = oppOrgan;
        this.oppdepart = oppdepart;
        this.oppdepartName = oppdepartName;
        this.oppdoctor = oppdoctor;
        this.factStartTime = factStartTime;
        this.factEndTime = factEndTime;
        this.clinicStatus = clinicStatus;
        this.payFlag = payFlag;
        this.registerDate = registerDate;
        this.registerUser = registerUser;
        this.registerName = registerName;
        this.cancelResean = cancelResean;
        this.cancelDate = cancelDate;
        this.cancelUser = cancelUser;
        this.cancelName = cancelName;
        this.appointFail = appointFail;
        this.appointFailUser = appointFailUser;
        this.transferId = transferId;
        this.sourceLevel = sourceLevel;
    }

    /**
     * Returns 0 for any instance built by a constructor unless setAppointRecordId has been called
     * since.
     */
    public int getAppointRecordId() {
        return appointRecordId;
    }

    public void setAppointRecordId(int appointRecordId) {
        this.appointRecordId = appointRecordId;
    }

    /**
     * Returns the value passed to a value constructor or to setMpiid, or null if the no-argument
     * constructor was used and nothing set it.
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

    public String getOrganSchedulingId() {
        return organSchedulingId;
    }

    public void setOrganSchedulingId(String organSchedulingId) {
        this.organSchedulingId = organSchedulingId;
    }

    public int getAppointSourceId() {
        return appointSourceId;
    }

    public void setAppointSourceId(int appointSourceId) {
        this.appointSourceId = appointSourceId;
    }

    public int getOrganId() {
        return organId;
    }

    public void setOrganId(int organId) {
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

    /**
     * Returns 0 after the thirteen-argument constructor, which takes no doctor id.
     */
    public int getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public String getWorkDate() {
        return workDate;
    }

    public void setWorkDate(String workDate) {
        this.workDate = workDate;
    }

    public int getWorkType() {
        return workType;
    }

    public void setWorkType(int workType) {
        this.workType = workType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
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

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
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

    /**
     * Accepts any int. The status is not checked against the register, cancel or failure fields,
     * so changing it leaves cancelDate and the others as they were.
     */
    public void setAppointStatus(int appointStatus) {
        this.appointStatus = appointStatus;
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

    public double getClinicPrice() {
        return clinicPrice;
    }

    public void setClinicPrice(double clinicPrice) {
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

    public int getOppOrgan() {
        return oppOrgan;
    }

    public void setOppOrgan(int oppOrgan) {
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

    public int getOppdoctor() {
        return oppdoctor;
    }

    public void setOppdoctor(int oppdoctor) {
        this.oppdoctor = oppdoctor;
    }

    public String getFactStartTime() {
        return factStartTime;
    }

    public void setFactStartTime(String factStartTime) {
        this.factStartTime = factStartTime;
    }

    public String getFactEndTime() {
        return factEndTime;
    }

    public void setFactEndTime(String factEndTime) {
        this.factEndTime = factEndTime;
    }

    public int getClinicStatus() {
        return clinicStatus;
    }

    public void setClinicStatus(int clinicStatus) {
        this.clinicStatus = clinicStatus;
    }

    public int getPayFlag() {
        return payFlag;
    }

    public void setPayFlag(int payFlag) {
        this.payFlag = payFlag;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public String getRegisterUser() {
        return registerUser;
    }

    public void setRegisterUser(String registerUser) {
        this.registerUser = registerUser;
    }

    public String getRegisterName() {
        return registerName;
    }

    public void setRegisterName(String registerName) {
        this.registerName = registerName;
    }

    public String getCancelResean() {
        return cancelResean;
    }

    public void setCancelResean(String cancelResean) {
        this.cancelResean = cancelResean;
    }

    public String getCancelDate() {
        return cancelDate;
    }

    public void setCancelDate(String cancelDate) {
        this.cancelDate = cancelDate;
    }

    public String getCancelUser() {
        return cancelUser;
    }

    public void setCancelUser(String cancelUser) {
        this.cancelUser = cancelUser;
    }

    public String getCancelName() {
        return cancelName;
    }

    public void setCancelName(String cancelName) {
        this.cancelName = cancelName;
    }

    public String getAppointFail() {
        return appointFail;
    }

    public void setAppointFail(String appointFail) {
        this.appointFail = appointFail;
    }

    public String getAppointFailUser() {
        return appointFailUser;
    }

    public void setAppointFailUser(String appointFailUser) {
        this.appointFailUser = appointFailUser;
    }

    public int getTransferId() {
        return transferId;
    }

    public void setTransferId(int transferId) {
        this.transferId = transferId;
    }

    public int getSourceLevel() {
        return sourceLevel;
    }

    public void setSourceLevel(int sourceLevel) {
        this.sourceLevel = sourceLevel;
    }

    /**
     * Null until setRequestDate is called, because neither constructor takes this value.
     */
    public String getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    /**
     * Each Text setter only stores its string and leaves the matching code field as it was, so the
     * code and its text can disagree if only one of them is updated.
     */
    public void setDoctorIdText(String doctorIdText) {
        this.doctorIdText = doctorIdText;
    }

    public void setWorkTypeText(String workTypeText) {
        this.workTypeText = workTypeText;
    }

    public void setSourceTypeText(String sourceTypeText) {
        this.sourceTypeText = sourceTypeText;
    }

    public void setAppointStatusText(String appointStatusText) {
        this.appointStatusText = appointStatusText;
    }

    public void setAppointOragnText(String appointOragnText) {
        this.appointOragnText = appointOragnText;
    }

    public void setTelClinicFlagText(String telClinicFlagText) {
        this.telClinicFlagText = telClinicFlagText;
    }

    public void setClinicObjectText(String clinicObjectText) {
        this.clinicObjectText = clinicObjectText;
    }

    public void setOppTypeText(String oppTypeText) {
        this.oppTypeText = oppTypeText;
    }

    public void setOppOrganText(String oppOrganText) {
        this.oppOrganText = oppOrganText;
    }

    public void setOppdoctorText(String oppdoctorText) {
        this.oppdoctorText = oppdoctorText;
    }

    public void setClinicStatusText(String clinicStatusText) {
        this.clinicStatusText = clinicStatusText;
    }

    public void setSourceLevelText(String sourceLevelText) {
        this.sourceLevelText = sourceLevelText;
    }

    public void setAppointRoadText(String appointRoadText) {
        this.appointRoadText = appointRoadText;
    }
    public void setOrganIdText(String organIdText) {
        this.organIdText = organIdText;
    }

    /**
     * The Text getters return null until their setters are called, since no constructor fills
     * them.
     */
    public String getDoctorIdText() {
        return doctorIdText;
    }

    public String getWorkTypeText() {
        return workTypeText;
    }

    public String getSourceTypeText() {
        return sourceTypeText;
    }

    public String getAppointStatusText() {
        return appointStatusText;
    }

    public String getAppointOragnText() {
        return appointOragnText;
    }

    public String getTelClinicFlagText() {
        return telClinicFlagText;
    }

    public String getClinicObjectText() {
        return clinicObjectText;
    }

    public String getOppTypeText() {
        return oppTypeText;
    }

    public String getOppOrganText() {
        return oppOrganText;
    }

    public String getOppdoctorText() {
        return oppdoctorText;
    }

    public String getClinicStatusText() {
        return clinicStatusText;
    }

    public String getSourceLevelText() {
        return sourceLevelText;
    }

    public String getAppointRoadText() {
        return appointRoadText;
    }
    /**
     * Returns whatever setOrganIdText last stored, independent of the int returned by getOrganId.
     */
    public String getOrganIdText() {
        return organIdText;
    }
}
