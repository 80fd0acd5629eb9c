/*
 * Serializable bean pairing a module's id, title and remark with its plan count, through plain
 * getters and setters.
 */
package eh.entity.mpi;

import java.io.Serializable;

/**
 * 随访模板 (follow-up module) with its number of plans.
 */
public class FollowModule implements Serializable {

    private static final long serialVersionUID = 705162197004797576L;

    private Integer mid;
    private String title;
    private String remark;
    /**
     * planNum and mid are boxed Integers, so each stays null when unset rather than 0.
     */
    private Integer planNum;

    public Integer getMid() {
        return mid;
    }

    public void setMid(Integer mid) {
        this.mid = mid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getPlanNum() {
        return planNum;
    }

    public void setPlanNum(Integer planNum) {
        this.planNum = planNum;
    }
}
