/*
 * Holds one member's view of a session: session name, member type and id, image, status and unread
 * count, each behind plain accessors. The seven-argument constructor fills the ids, name, image,
 * status and unread fields. It does not set sessionMemberId or the two Text fields, which stay 0
 * and null until their setters run. memberTypeText and sessionStatusText sit beside the int codes
 * memberType and sessionStatus, and nothing here keeps each pair consistent.
 */
package eh.entity.msg;

import java.io.Serializable;

public class SessionMember implements Serializable {
    /**
     * Fixed serialization version; changing it makes previously serialized members fail to
     * deserialize.
     */
    private static final long serialVersionUID = 6274162850318053847L;

    private int               sessionMemberId;

    private int               sessionId;
    private String            sessionName;

    private String            memberTypeText;
    private int               memberType;
    private int               memberId;
    /**
     * The session image is stored as an int.
     */
    private int               sessionImage;

    private String            sessionStatusText;
    private int               sessionStatus;
    /**
     * Unread count; setUnRead stores any int, including negatives, without clamping.
     */
    private int               unRead;

    /**
     * Argument order is sessionId, sessionName, memberType, memberId, sessionImage, sessionStatus,
     * unRead. Five of the seven are ints, so swapping two of them still compiles but stores wrong
     * values.
     */
    public SessionMember(int sessionId, String sessionName, int memberType, int memberId, int sessionImage, int sessionStatus, int unRead) {
        super();
        this.sessionId = sessionId;
        this.sessionName = sessionName;
        this.memberType = memberType;
        this.memberId = memberId;
        this.sessionImage = sessionImage;
        this.sessionStatus = sessionStatus;
        this.unRead = unRead;
    }

    public SessionMember() {
        super();
    }

    public int getSessionMemberId() {
        return this.sessionMemberId;
    }

    public void setSessionMemberId(int sessionMemberId) {
        this.sessionMemberId = sessionMemberId;
    }

    public int getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionName() {
        return this.sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public int getMemberType() {
        return this.memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public int getMemberId() {
        return this.memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public int getSessionImage() {
        return this.sessionImage;
    }

    public void setSessionImage(int sessionImage) {
        this.sessionImage = sessionImage;
    }

    public int getSessionStatus() {
        return this.sessionStatus;
    }

    public void setSessionStatus(int sessionStatus) {
        this.sessionStatus = sessionStatus;
    }

    public int getUnRead() {
        return this.unRead;
    }

    public void setUnRead(int unRead) {
        this.unRead = unRead;
    }

    public String getMemberTypeText() {
        return memberTypeText;
    }

    public void setMemberTypeText(String memberTypeText) {
        this.memberTypeText = memberTypeText;
    }

    public String getSessionStatusText() {
        return sessionStatusText;
    }

    public void setSessionStatusText(String sessionStatusText) {
        this.sessionStatusText = sessionStatusText;
    }

}
