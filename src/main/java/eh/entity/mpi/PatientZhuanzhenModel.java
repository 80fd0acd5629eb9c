package eh.entity.mpi;

import java.io.Serializable;

/**
 * One row of the patient lists of the transfer screens: a patient, or the first patient of a
 * label group (isfirstitem) with the group's tag name.
 */
public class PatientZhuanzhenModel implements Serializable {

    private static final long serialVersionUID = 1395017927307117954L;

    public Patient patient;
    public String tagname;
    public boolean isfirstitem;
}
