/*
 * Serializable label record that ties a label id and a label name to a relationPatientId, using
 * plain getters and setters only.
 */
package eh.entity.base;

import java.io.Serializable;

/**
 * 患者标签: one label a doctor gave to a patient he follows.
 */
public class RelationLabel implements Serializable {

    private static final long serialVersionUID = 3647629179151707932L;

    /**
     * Boxed Integers, so an id that was never set stays null instead of 0.
     */
    private Integer relationLabelId;
    private Integer relationPatientId;
    private String labelName;

    public Integer getRelationLabelId() {
        return relationLabelId;
    }

    public void setRelationLabelId(Integer relationLabelId) {
        this.relationLabelId = relationLabelId;
    }

    public Integer getRelationPatientId() {
        return relationPatientId;
    }

    public void setRelationPatientId(Integer relationPatientId) {
        this.relationPatientId = relationPatientId;
    }

    /**
     * labelName is stored as given; nothing trims it or checks it for duplicates.
     */
    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }
}
