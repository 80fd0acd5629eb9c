/*
 * Holds one queue entry as a serializable bean: private fields with getters and setters, and
 * public fields that are read and written directly. Each entry keeps ids and loaded objects side
 * by side, such as requestDoctor beside reDoc, targetDoctor beside tarDoc, and mpiId beside
 * patient. Nothing here keeps each pair in step, so whoever fills one side decides whether the
 * other matches.
 */
package eh.entity.bus;

import eh.entity.base.Doctor;
import eh.entity.mpi.Patient;

import java.io.Serializable;

/**
 * 云门诊排队 (one patient waiting in a cloud clinic line). reDoc is the requesting doctor and
 * tarDoc the target doctor; online, queueStatus and clinicStatus follow the dictionaries.
 */
public class CloudClinicQueue implements Serializable {

    private static final long serialVersionUID = 1497584996302862766L;

    /**
     * id is an Integer, so an entry without one carries null, unlike the primitive clinicType,
     * which defaults to 0.
     */
    private Integer id;
    private String telClinicId;
    private int clinicType;
    /**
     * queueStatus and clinicStatus are primitive ints, so an entry built without setting them
     * reads status 0, not null.
     */
    private int queueStatus;
    private int clinicStatus;
    private String mpiId;
    private String patientName;
    private String patientMobile;
    private Integer requestOrgan;
    private Integer requestDoctor;
    private Integer targetOrgan;
    private Integer targetDoctor;
    /**
     * patient, reDoc and tarDoc are non-transient object fields. Serializing an entry also
     * serializes those objects, and each of their types must be Serializable for that to succeed.
     */
    private Patient patient;
    private Doctor reDoc;
    public Doctor tarDoc;
    /**
     * online and appointRecordId are plain ints with no accessors, so a missing appointment record
     * id shows as 0, not null.
     */
    public int online;
    public int appointRecordId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTelClinicId() {
        return telClinicId;
    }

    public void setTelClinicId(String telClinicId) {
        this.telClinicId = telClinicId;
    }

    public int getClinicType() {
        return clinicType;
    }

    public void setClinicType(int clinicType) {
        this.clinicType = clinicType;
    }

    public int getQueueStatus() {
        return queueStatus;
    }

    public void setQueueStatus(int queueStatus) {
        this.queueStatus = queueStatus;
    }

    public int getClinicStatus() {
        return clinicStatus;
    }

    public void setClinicStatus(int clinicStatus) {
        this.clinicStatus = clinicStatus;
    }

    public String getMpiId() {
        return mpiId;
    }

    public void setMpiId(String mpiId) {
        this.mpiId = mpiId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientMobile() {
        return patientMobile;
    }

    public void setPatientMobile(String patientMobile) {
        this.patientMobile = patientMobile;
    }

    public Integer getRequestOrgan() {
        return requestOrgan;
    }

    public void setRequestOrgan(Integer requestOrgan) {
        this.requestOrgan = requestOrgan;
    }

    public Integer getRequestDoctor() {
        return requestDoctor;
    }

    public void setRequestDoctor(Integer requestDoctor) {
        this.requestDoctor = requestDoctor;
    }

    public Integer getTargetOrgan() {
        return targetOrgan;
    }

    public void setTargetOrgan(Integer targetOrgan) {
        this.targetOrgan = targetOrgan;
    }

    public Integer getTargetDoctor() {
        return targetDoctor;
    }

    public void setTargetDoctor(Integer targetDoctor) {
        this.targetDoctor = targetDoctor;
    }

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public Doctor getReDoc() {
        return reDoc;
    }

    public void setReDoc(Doctor reDoc) {
        this.reDoc = reDoc;
    }
}
