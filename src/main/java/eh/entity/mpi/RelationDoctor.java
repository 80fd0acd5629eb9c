/*
 * Serializable bean tying one patient's mpiId to one doctor's id, with its own relation id,
 * through plain getters and setters.
 */
package eh.entity.mpi;

import java.io.Serializable;

/**
 * 患者关注医生的关系, sent when a doctor adds a patient.
 */
public class RelationDoctor implements Serializable {

    private static final long serialVersionUID = 3374237312082177497L;

    /**
     * All three members are boxed or strings, so each is null until set.
     */
    private Integer relationDoctorId;
    private String mpiId;
    private Integer doctorId;

    public Integer getRelationDoctorId() {
        return relationDoctorId;
    }

    public void setRelationDoctorId(Integer relationDoctorId) {
        this.relationDoctorId = relationDoctorId;
    }

    public String getMpiId() {
        return mpiId;
    }

    public void setMpiId(String mpiId) {
        this.mpiId = mpiId;
    }

    public Integer getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(Integer doctorId) {
        this.doctorId = doctorId;
    }
}
