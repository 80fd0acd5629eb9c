package eh.entity.mpi;

import java.io.Serializable;

/**
 * 患者标签 with the number of patients that carry it; ischeck is the selection on the label screens.
 */
public class Labels implements Serializable {

    private static final long serialVersionUID = 1683186075038693322L;

    private String labelsName;
    private int labelsCount;
    private boolean ischeck;

    public String getLabelsName() {
        return labelsName;
    }

    public void setLabelsName(String labelsName) {
        this.labelsName = labelsName;
    }

    public int getLabelsCount() {
        return labelsCount;
    }

    public void setLabelsCount(int labelsCount) {
        this.labelsCount = labelsCount;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
