/*
 * Represents one message posted in a session, with the talker's type, id, photo, name and post
 * time. setMessage stores the raw message text and then parses it as JSON into sessionMessage. The
 * seven-argument constructor assigns message directly, so sessionMessage stays null for objects
 * built that way. The one-argument constructor sets only sessionId and leaves everything else at
 * default values.
 */
package eh.entity.msg;

import com.syteza.ngaridoctor.utils.JsonParse;

import java.io.Serializable;

public class SessionDetail implements Serializable {
    private static final long serialVersionUID = 7726807889451092612L;

    /**
     * No constructor sets this id; it stays 0 until setSessionDetailId runs.
     */
    private int               sessionDetailId;

    private int               sessionId;
    private int               talkerType;
    private int               talkerId;
    private int               talkerPhoto;
    private String            talkerName;
    private String            postTime;

    private String            message;

    /**
     * Derived from message by setMessage; writing this public field directly does not update
     * message.
     */
    public SessionMessage     sessionMessage;

    /**
     * Sets only sessionId, so the talker ints stay 0, the strings stay null and sessionMessage
     * stays null.
     */
    public SessionDetail(int sessionId) {
        super();
        this.sessionId = sessionId;
    }

    public SessionDetail(int sessionId, int talkerType, int talkerId, int talkerPhoto, String talkerName, String postTime, String message) {
        super();
        this.sessionId = sessionId;
        this.talkerType = talkerType;
        this.talkerId = talkerId;
        this.talkerPhoto = talkerPhoto;
        this.talkerName = talkerName;
        this.postTime = postTime;
        this.message = message;
    }

    public SessionDetail() {
        super();
    }

    public int getSessionDetailId() {
        return this.sessionDetailId;
    }

    public void setSessionDetailId(int sessionDetailId) {
        this.sessionDetailId = sessionDetailId;
    }

    public int getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getTalkerType() {
        return this.talkerType;
    }

    public void setTalkerType(int talkerType) {
        this.talkerType = talkerType;
    }

    public int getTalkerId() {
        return this.talkerId;
    }

    public void setTalkerId(int talkerId) {
        this.talkerId = talkerId;
    }

    public int getTalkerPhoto() {
        return this.talkerPhoto;
    }

    public void setTalkerPhoto(int talkerPhoto) {
        this.talkerPhoto = talkerPhoto;
    }

    public String getTalkerName() {
        return this.talkerName;
    }

    public void setTalkerName(String talkerName) {
        this.talkerName = talkerName;
    }

    public String getPostTime() {
        return this.postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
        // Parsing runs after the assignment, so a parse failure leaves message updated while
        // sessionMessage keeps its previous value.
        sessionMessage = JsonParse.getInstance().getObjectFromJson(message, SessionMessage.class);
    }

}
