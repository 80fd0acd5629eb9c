/*
 * Holds a chat session id, team id, follow method and three flags: editable, ended and entered.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

public class JoinFollowChatResponse implements Serializable {
    public String sessionId;
    public int teamId;
    public int followMethod;
    public boolean chatEditable;
    public boolean hasEnd;
    public boolean enterFlag;
}
