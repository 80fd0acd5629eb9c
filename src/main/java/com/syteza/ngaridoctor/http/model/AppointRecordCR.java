/*
 * A Serializable appointment record kept in private fields behind plain accessors, with no checks
 * and no derived values, so each getter returns exactly what its setter or a constructor stored.
 * The empty constructor leaves every field at null, 0, 0.0 or false. The 13-argument constructor
 * fills a core subset, and the 48-argument one fills every field of the first block except
 * appointRecordId. requestDate, the fourteen Text strings, appointRecordId and the public
 * ifCreateFollowPlan get values only afterwards, through their setters or directly.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * 预约记录
 *
 */
public class AppointRecordCR implements Serializable {

    /**
     * Fixed explicitly so that changing the class's fields or methods does not change the stream
     * id. Java serialization then reads older or newer forms, giving added fields their defaults
     * and skipping removed ones; an incompatible change, such as a field's type, still fails to
     * read.
     */
    private static final long serialVersionUID = 8966311697049942137L;

    /**
     * Both argument constructors take this as their first argument. Like every String field here
     * it stays null after the empty constructor, and no constructor or setter rejects null or
     * empty values.
     */
    private String mpiid;

    private String patientName;

    private String certId;

    private String linkTel;

    private String organAppointId;

    private String organSchedulingId;

    /**
     * Primitive ints such as this one default to 0, so after the empty constructor a 0 cannot be
     * told apart from a 0 stored on purpose.
     */
    private int appointSourceId;

    private int organId;

    private String appointDepartId;

    private String appointDepartName;

    /**
     * The 13-argument constructor does not set this, so a record built that way reports
     * getDoctorId() as 0 until setDoctorId runs.
     */
    private int doctorId;

    /**
     * Dates and times here, such as workDate, startTime, endTime and appointDate, are plain
     * Strings. This class never parses or compares them, so their format is whatever the caller
     * supplies.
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
     * The only floating-point field; it defaults to 0.0 and passes in and out unchanged.
     */
    private double clinicPrice;

    /**
     * An int kept beside the String telClinicId below; nothing ties the two together, so setting
     * one never changes the other.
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

    /**
     * Set by the full constructor as its next-to-last argument; the 13-argument constructor leaves
     * it 0.
     */
    private int transferId;

    private int sourceLevel;

    /**
     * The one field of this block that no constructor sets; it stays 0 until setAppointRecordId is
     * called.
     */
    private int appointRecordId;

    /**
     * The only public field and the only one without a getter or setter, so code reads and writes
     * it directly. No constructor sets it, so it starts false. Bean introspection works from
     * accessor methods and so does not list it as a property.
     */
    public boolean ifCreateFollowPlan;

    /**
     * Leaves every field at its Java default; the explicit super() reaches only Object's
     * constructor, as an implicit call would.
     */
    public AppointRecordCR() {
        super();
    }

    /**
     * Fills 13 fields in the same relative order the full constructor uses, and everything else,
     * such as certId and doctorId, stays null or 0. For example, new AppointRecordCR("m", "n", 5,
     * 1, "d", "w", 1, 2, "s", "e", 3, 0, 1) gives getOrganId() 1, getSourceType() 2 and
     * getDoctorId() 0.
     */
    public AppointRecordCR(String mpiid, String patientName, int appointSourceId,
                           int organId, String appointDepartId, String workDate, int workType, int sourceType,
                           String startTime, String endTime, int orderNum, int appointRoad, int appointStatus) {
        super();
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
     * Assigns each of its 48 arguments to the field of the same name, and leaves out
     * appointRecordId, requestDate, the Text fields and ifCreateFollowPlan. Many neighbouring
     * parameters share a type, such as startTime and endTime, oppType and oppOrgan, or cancelDate
     * and cancelUser. Passing them in the wrong order still compiles and silently stores swapped
     * values.
     */
    public AppointRecordCR(String mpiid, String patientName, String certId,
                           String linkTel, String organAppointId, String organSchedulingId,
                           int appointSourceId, int organId, String appointDepartId,
                           String appointDepartName, int doctorId, String workDate, int workType,
                           int sourceType, String startTime, String endTime, int orderNum,
                           int appointRoad, int appointStatus, String appointDate,
                           String appointUser, String appointName, String appointOragn,
                           String confirmClinicAddr, double clinicPrice, int telClinicFlag,
                           String telClinicId, int clinicObject, int oppType, int oppOrgan,
                           String oppdepart, String oppdepartName, int oppdoctor,
                           String factStartTime, String factEndTime, int clinicStatus,
                           int payFlag, String registerDate, String registerUser,
                           String registerName, String cancelResean, String cancelDate,
                           String cancelUser, String cancelName, String appointFail,
                           String appointFailUser, int transferId, int sourceLevel) {
        super();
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


    public int getAppointRecordId() {
        return appointRecordId;
    }

    public void setAppointRecordId(int appointRecordId) {
        this.appointRecordId = appointRecordId;
    }

    /**
     * Accessors from here on copy values straight in and out with no null, range or format checks.
     * Bean-based mappers take property names from these method names, so renaming an accessor such
     * as getAppointOragn or getCancelResean changes the property they see, even if the field keeps
     * its name.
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

    /**
     * appointOragn is a String yet has a Text twin, appointOragnText; it is the only String field
     * with one, since the other thirteen twins pair with ints.
     */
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

    /**
     * Returns the double exactly as stored; no rounding is applied here.
     */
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

    /**
     * Like every setter here, this does not update the matching Text field; sourceLevelText
     * changes only through setSourceLevelText.
     */
    public void setSourceLevel(int sourceLevel) {
        this.sourceLevel = sourceLevel;
    }

    /**
     * 页面显示的时间字段
     */
    private String requestDate;

    /**
     * requestDate is declared among the methods but is an ordinary instance field, because
     * placement changes nothing in Java. No constructor takes it, so it is null until
     * setRequestDate runs.
     */
    public String getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    /**
     * 用于页面显示字段
     */
    private String doctorIdText;

    /**
     * Each Text field is a separate String beside the field it is named after, and nothing links
     * the two. Storing a new workType leaves workTypeText unchanged, so callers must set both or
     * the pair goes out of step.
     */
    private String workTypeText;

    private String sourceTypeText;

    /**
     * For example, after setAppointStatus(1) and then setAppointStatus(2), getAppointStatusText()
     * still returns whatever setAppointStatusText last stored, or null if it was never called.
     */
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

    /**
     * All fourteen Text fields start null under every constructor, since none of the three takes
     * them.
     */
    private String organIdText;

    /**
     * The Text setters are grouped ahead of their getters and, like the rest, store the argument
     * unchanged, null included.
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
     * Each Text getter returns only what its own setter stored and never builds text from the
     * underlying field.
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
     * Returns the String stored by setOrganIdText, while getOrganId returns the int; the two can
     * disagree because neither setter touches the other.
     */
    public String getOrganIdText() {
        return organIdText;
    }
}
