/*
 * Groups a patient with an integer activity tag and a list of label strings.
 */
package eh.entity.base;

import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.List;

public class LableTag implements Serializable {
	public Patient patient;
    public int activityTag;
    public List<String> lableList;
}
