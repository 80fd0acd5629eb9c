package eh.entity.bus;

import eh.entity.mpi.Patient;

import java.io.Serializable;

/**
 * 预约记录 with its patient. hisFlag is set when the record came from the hospital's system.
 */
public class AppointRecordBean implements Serializable {

    private static final long serialVersionUID = 2202017639879048298L;

    private AppointRecord appointRecord;
    private Patient patient;
    public String hisFlag;

    public AppointRecord getAppointRecord() {
        return appointRecord;
    }

    public void setAppointRecord(AppointRecord appointRecord) {
        this.appointRecord = appointRecord;
    }

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }
}
