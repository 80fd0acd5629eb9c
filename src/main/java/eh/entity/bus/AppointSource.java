/*
 * Carries one appointment slot as a serializable, cloneable bean: a getter and setter for each
 * private field, plus the public inDoctor, which is set directly. clone returns a field-by-field
 * copy made by Object.clone. Primitive int and double fields read 0 when never set, while the
 * boxed ids read null. So callers can tell a missing appointSourceId or doctorId from zero, but
 * they cannot do the same for organId or price.
 */
package eh.entity.bus;

import eh.entity.base.Doctor;

import java.io.Serializable;

/**
 * 号源 (one bookable appointment slot of a doctor). inDoctor is the doctor the slot belongs to,
 * filled in by the screens. clone() copies the slot.
 */
public class AppointSource implements Serializable, Cloneable {

    private static final long serialVersionUID = 770448376521432289L;

    /**
     * Two ids sit side by side here: the Integer appointSourceId and the String organSourceId.
     * Nothing in this class links them or checks one against the other.
     */
    private Integer appointSourceId;
    private String organSourceId;
    private int organId;
    private String organIdText;
    private Integer doctorId;
    private String appointDepartCode;
    private String appointDepartName;
    private String workDate;
    private int workType;
    private int sourceType;
    private int sourceLevel;
    private String sourceLevelText;
    private String startTime;
    private String endTime;
    private int orderNum;
    /**
     * price is a primitive double that defaults to 0.0, so a slot whose price was never set reads
     * as 0.0 rather than as absent.
     */
    private double price;
    private int cloudClinic;
    private String clinicAddr;
    /**
     * inDoctor has no accessor and is not transient, so it is serialized with the slot. If the
     * Doctor it points to is not Serializable, serializing the slot throws
     * NotSerializableException.
     */
    public Doctor inDoctor;

    public Integer getAppointSourceId() {
        return appointSourceId;
    }

    public void setAppointSourceId(Integer appointSourceId) {
        this.appointSourceId = appointSourceId;
    }

    public String getOrganSourceId() {
        return organSourceId;
    }

    public void setOrganSourceId(String organSourceId) {
        this.organSourceId = organSourceId;
    }

    public int getOrganId() {
        return organId;
    }

    public void setOrganId(int organId) {
        this.organId = organId;
    }

    public String getOrganIdText() {
        return organIdText;
    }

    public void setOrganIdText(String organIdText) {
        this.organIdText = organIdText;
    }

    public Integer getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(Integer doctorId) {
        this.doctorId = doctorId;
    }

    public String getAppointDepartCode() {
        return appointDepartCode;
    }

    public void setAppointDepartCode(String appointDepartCode) {
        this.appointDepartCode = appointDepartCode;
    }

    public String getAppointDepartName() {
        return appointDepartName;
    }

    public void setAppointDepartName(String appointDepartName) {
        this.appointDepartName = appointDepartName;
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

    public int getSourceLevel() {
        return sourceLevel;
    }

    public void setSourceLevel(int sourceLevel) {
        this.sourceLevel = sourceLevel;
    }

    public String getSourceLevelText() {
        return sourceLevelText;
    }

    public void setSourceLevelText(String sourceLevelText) {
        this.sourceLevelText = sourceLevelText;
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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getCloudClinic() {
        return cloudClinic;
    }

    public void setCloudClinic(int cloudClinic) {
        this.cloudClinic = cloudClinic;
    }

    public String getClinicAddr() {
        return clinicAddr;
    }

    public void setClinicAddr(String clinicAddr) {
        this.clinicAddr = clinicAddr;
    }

    /**
     * A shallow copy: the copy shares inDoctor with this slot.
     */
    @Override
    public AppointSource clone() {
        // Object.clone copies each field value. The Integers and Strings it shares are immutable,
        // so setters on the copy never affect the original, but changes made inside the shared
        // Doctor show through both.
        try {
            return (AppointSource) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone cannot throw
            // CloneNotSupportedException here. The AssertionError only marks that impossible path,
            // and it keeps the checked exception out of clone's signature for callers.
            throw new AssertionError(e);
        }
    }
}
