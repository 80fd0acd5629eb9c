/*
 * Holds one schedule row as a serializable bean of boxed fields, each with a getter and a setter.
 * It makes no checks or conversions, so any field may be null until it is set.
 */
package eh.entity.bus;

import java.io.Serializable;

/**
 * 医生排班 (a doctor's clinic schedule).
 */
public class AppointSchedule implements Serializable {

    /**
     * The fixed serialVersionUID keeps Java-serialized schedules readable across builds while the
     * field layout stays compatible. Change it only when old serialized forms must be rejected.
     */
    private static final long serialVersionUID = 440289595516229786L;

    private Integer scheduleId;
    private Integer doctorId;
    private Integer organId;
    private String appointDepart;
    private Integer workType;
    /**
     * startTime and endTime are plain strings with no format enforced here, so comparing them
     * depends on whatever format the writers use.
     */
    private String startTime;
    private String endTime;
    private Integer sourceNum;

    public Integer getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(Integer scheduleId) {
        this.scheduleId = scheduleId;
    }

    public Integer getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(Integer doctorId) {
        this.doctorId = doctorId;
    }

    public Integer getOrganId() {
        return organId;
    }

    public void setOrganId(Integer organId) {
        this.organId = organId;
    }

    public String getAppointDepart() {
        return appointDepart;
    }

    public void setAppointDepart(String appointDepart) {
        this.appointDepart = appointDepart;
    }

    public Integer getWorkType() {
        return workType;
    }

    public void setWorkType(Integer workType) {
        this.workType = workType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Integer getSourceNum() {
        return sourceNum;
    }

    public void setSourceNum(Integer sourceNum) {
        this.sourceNum = sourceNum;
    }
}
