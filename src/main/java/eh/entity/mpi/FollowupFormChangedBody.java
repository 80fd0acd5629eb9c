/*
 * Holds one form record with public fields for form, patient, doctor, plan and schedule
 * identifiers and two Date timestamps. The only encapsulated state is a checked flag, which starts
 * false and is read and written through its accessor pair.
 */
package eh.entity.mpi;

import java.io.Serializable;
import java.util.Date;

public class FollowupFormChangedBody implements Serializable {

    public int               id;
    public String               historyAnswerId;
    public String               formId;
    public String               formType;

    public String               formTitle;

    public String               mpiId;
    public int               doctorId;

    public Date createTime;
    public Date             lastModifiedTime;

   public String planId;
   public String newUrl;
   public String  patientName;
   public String planName;
   public int    scheduleId;
   public int    planNodeId;
   public int    remindFlag;//催单标志

    /**
     * Starts false for each new instance; inside this class only isIschecked and setIschecked
     * touch it.
     */
    private boolean ischecked = false;

    public boolean isIschecked() {
        return ischecked;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }

}
