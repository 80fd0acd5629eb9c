package eh.entity.base;

import java.io.Serializable;

/**
 * 医生团队: the team doctor, its leader flag and its number of members.
 */
public class DoctorGroup implements Serializable {

    private static final long serialVersionUID = 4580646483028752126L;

    private Integer doctorId;
    private Integer leader; // 1 首席 2 管理员, other values plain members
    private int memberNum;

    public Integer getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(Integer doctorId) {
        this.doctorId = doctorId;
    }

    public Integer getLeader() {
        return leader;
    }

    public void setLeader(Integer leader) {
        this.leader = leader;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public void setMemberNum(int memberNum) {
        this.memberNum = memberNum;
    }
}
