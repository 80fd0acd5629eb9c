package eh.entity.mpi;

import java.io.Serializable;

/**
 * 医生关注患者的关系 (relation between a doctor and a patient he follows).
 */
public class RelationPatient implements Serializable {

    private static final long serialVersionUID = 4354495712379994194L;

    public String mpiId;
    public Integer doctorId;
}
