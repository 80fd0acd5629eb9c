/*
 * Pairs a Session with a SessionMember entry, holding both by reference. The no-argument
 * constructor leaves both null until the setters run.
 */
package eh.entity.msg;

import java.io.Serializable;

public class SessionAndMember implements Serializable {
    private static final long serialVersionUID = 7676204812556321899L;

    private Session           session;

    private SessionMember     sessionMember;

    /**
     * Does not check that the member's sessionId matches the session's sessionId; callers must
     * pass a matching pair.
     */
    public SessionAndMember(Session session, SessionMember sessionMember) {
        super();
        this.session = session;
        this.sessionMember = sessionMember;
    }

    public SessionAndMember() {
        super();
    }

    public Session getSession() {
        return this.session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public SessionMember getSessionMember() {
        return this.sessionMember;
    }

    public void setSessionMember(SessionMember sessionMember) {
        this.sessionMember = sessionMember;
    }

}
