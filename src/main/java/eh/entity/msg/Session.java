/*
 * Describes a chat session and its latest message. setLastTalkMess stores the raw text and
 * immediately parses it as JSON into sessionMessage, so the two agree only when that setter is
 * used. The seven-argument constructor assigns lastTalkMess directly and bypasses the setter, so
 * sessionMessage stays null for sessions built that way. Neither constructor sets sessionId, which
 * stays 0 until setSessionId runs.
 */
package eh.entity.msg;

import com.syteza.ngaridoctor.utils.JsonParse;

import java.io.Serializable;

public class Session implements Serializable {
    private static final long serialVersionUID = 1775035722646746969L;

    private int               sessionId;

    private String            sessionTypeText;
    private int               sessionType;

    private int               creater;
    private String            createDate;
    private int               memberNum;
    private String            lastTalker;
    private String            lastTalkTime;
    private String            lastTalkMess;

    /**
     * Filled only by setLastTalkMess; because it is public, callers can also overwrite it without
     * changing lastTalkMess.
     */
    public SessionMessage     sessionMessage;

    /**
     * Public counter that no method in this class reads or updates.
     */
    public int                meesageCount;

    /**
     * sessionTypeText is not a parameter, so it stays null here until setSessionTypeText is
     * called.
     */
    public Session(int sessionType, int creater, String createDate, int memberNum, String lastTalker, String lastTalkTime, String lastTalkMess) {
        super();
        this.sessionType = sessionType;
        this.creater = creater;
        this.createDate = createDate;
        this.memberNum = memberNum;
        this.lastTalker = lastTalker;
        this.lastTalkTime = lastTalkTime;
        this.lastTalkMess = lastTalkMess;
    }

    /**
     * If a deserializer fills this bean through setters, setLastTalkMess runs and sessionMessage
     * gets populated; filling the fields directly would skip that step.
     */
    public Session() {
        super();
    }

    public int getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getSessionType() {
        return this.sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public int getCreater() {
        return this.creater;
    }

    public void setCreater(int creater) {
        this.creater = creater;
    }

    public String getCreateDate() {
        return this.createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getMemberNum() {
        return this.memberNum;
    }

    public void setMemberNum(int memberNum) {
        this.memberNum = memberNum;
    }

    public String getLastTalker() {
        return this.lastTalker;
    }

    public void setLastTalker(String lastTalker) {
        this.lastTalker = lastTalker;
    }

    public String getLastTalkTime() {
        return this.lastTalkTime;
    }

    public void setLastTalkTime(String lastTalkTime) {
        this.lastTalkTime = lastTalkTime;
    }

    public String getLastTalkMess() {
        return this.lastTalkMess;
    }

    public void setLastTalkMess(String lastTalkMess) {
        this.lastTalkMess = lastTalkMess;
        // Parsing runs after the raw string is stored, so if it throws, lastTalkMess already holds
        // the new text while sessionMessage keeps the previous object.
        sessionMessage = JsonParse.getInstance().getObjectFromJson(lastTalkMess, SessionMessage.class);
    }

    public String getSessionTypeText() {
        return sessionTypeText;
    }

    public void setSessionTypeText(String sessionTypeText) {
        this.sessionTypeText = sessionTypeText;
    }

}
