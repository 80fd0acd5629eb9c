/*
 * Carries one inquiry as a serializable bean that does nothing beyond storage: private fields have
 * getters and setters, while the public fields are set directly. All times and dates are held as
 * strings, so no parsing or time-zone conversion happens here. Primitive int and boolean fields
 * default to 0 and false, so a missing consultStatus or requestMode reads as 0 rather than null.
 */
package eh.entity.bus;

import java.io.Serializable;

/**
 * 咨询/问诊单 (an online inquiry). requestMode is the kind: 1 电话问诊, 2 and 3 图文问诊,
 * 5 专业问题, and 4 the kind the lists show without an icon. consultStatus follows the ConsultStatus
 * dictionary, consultStatusText and statusText are its texts. Times are "yyyy-MM-dd HH:mm:ss"
 * texts: the class is read with Gson as well as with Jackson.
 */
public class Consult implements Serializable {

    private static final long serialVersionUID = 3792768999183467179L;

    private Integer consultId;
    /**
     * A Consult built without setting requestMode holds 0, which is none of the kinds listed in
     * the class comment.
     */
    private int requestMode;
    private int consultStatus;
    private String consultStatusText;
    private int groupMode;
    private boolean teams;
    private int expert;
    /**
     * exeDoctor is boxed and may be null, unlike consultOrgan and consultDepart, which are ints
     * that default to 0.
     */
    private Integer exeDoctor;
    private int consultOrgan;
    private int consultDepart;
    private String leaveMess;
    private String sessionID;
    /**
     * sessionStartTime, requestTime, appointTime and the other time strings are stored as given
     * without validation. A value in another format is kept as is, and parsing is left to whoever
     * reads it.
     */
    private String sessionStartTime;
    /**
     * countDown is a plain int with no unit and no update logic in this class, so it holds
     * whatever the last setter call stored.
     */
    private int countDown;
    private String requestTime;
    private String appointTime;
    private String appointEndTime;
    private String cancelTime;
    private String endDate;
    private String cancelCause;
    private String replyOpinion;
    private boolean feedBack; // 是否已评价
    private String startDate;
    /**
     * appId and openId have no accessors. Mapping that works only through getters and setters
     * skips them, while mapping that reads fields includes them.
     */
    public String appId;
    public String openId;
    public boolean docHasChat;
    /**
     * docHasChat is a boolean while hasChat is a String. Both are public and set independently,
     * and nothing here derives one from the other.
     */
    public String hasChat;
    public int requestMpiUrt;
    /**
     * statusText is public and separate from consultStatusText. Neither is filled from
     * consultStatus in this class, so each stays null until it is set.
     */
    public String statusText;

    public Integer getConsultId() {
        return consultId;
    }

    public void setConsultId(Integer consultId) {
        this.consultId = consultId;
    }

    public int getRequestMode() {
        return requestMode;
    }

    public void setRequestMode(int requestMode) {
        this.requestMode = requestMode;
    }

    public int getConsultStatus() {
        return consultStatus;
    }

    public void setConsultStatus(int consultStatus) {
        this.consultStatus = consultStatus;
    }

    public String getConsultStatusText() {
        return consultStatusText;
    }

    public void setConsultStatusText(String consultStatusText) {
        this.consultStatusText = consultStatusText;
    }

    public int getGroupMode() {
        return groupMode;
    }

    public void setGroupMode(int groupMode) {
        this.groupMode = groupMode;
    }

    public boolean getTeams() {
        return teams;
    }

    public void setTeams(boolean teams) {
        this.teams = teams;
    }

    public int getExpert() {
        return expert;
    }

    public void setExpert(int expert) {
        this.expert = expert;
    }

    public Integer getExeDoctor() {
        return exeDoctor;
    }

    public void setExeDoctor(Integer exeDoctor) {
        this.exeDoctor = exeDoctor;
    }

    public int getConsultOrgan() {
        return consultOrgan;
    }

    public void setConsultOrgan(int consultOrgan) {
        this.consultOrgan = consultOrgan;
    }

    public int getConsultDepart() {
        return consultDepart;
    }

    public void setConsultDepart(int consultDepart) {
        this.consultDepart = consultDepart;
    }

    public String getLeaveMess() {
        return leaveMess;
    }

    public void setLeaveMess(String leaveMess) {
        this.leaveMess = leaveMess;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getSessionStartTime() {
        return sessionStartTime;
    }

    public void setSessionStartTime(String sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }

    public int getCountDown() {
        return countDown;
    }

    public void setCountDown(int countDown) {
        this.countDown = countDown;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public String getAppointTime() {
        return appointTime;
    }

    public void setAppointTime(String appointTime) {
        this.appointTime = appointTime;
    }

    public String getAppointEndTime() {
        return appointEndTime;
    }

    public void setAppointEndTime(String appointEndTime) {
        this.appointEndTime = appointEndTime;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(String cancelTime) {
        this.cancelTime = cancelTime;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getCancelCause() {
        return cancelCause;
    }

    public void setCancelCause(String cancelCause) {
        this.cancelCause = cancelCause;
    }

    public String getReplyOpinion() {
        return replyOpinion;
    }

    public void setReplyOpinion(String replyOpinion) {
        this.replyOpinion = replyOpinion;
    }

    public boolean getFeedBack() {
        return feedBack;
    }

    public void setFeedBack(boolean feedBack) {
        this.feedBack = feedBack;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
}
