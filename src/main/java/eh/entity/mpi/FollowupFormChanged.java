/*
 * Pairs a total count with a list of FollowupFormChangedBody entries, both held as public fields.
 */
package eh.entity.mpi;

import java.io.Serializable;
import java.util.ArrayList;

public class FollowupFormChanged implements Serializable {

    public int                            total;
    public ArrayList<FollowupFormChangedBody> abnormalPlans;

}
