/*
 * Incoming conference invitation: an endpoint plus a Serializable payload with the session, the
 * inviting doctor's id, name, avatar and title text, and room number with password.
 */
package com.normeno.nemo.module;

import java.io.Serializable;

public class InComingConferenceCallBean extends BaseCmdBean {


    public Payload payload;
    public EndPoint endPoint;

    public static class Payload implements Serializable {

        public Session session;
        public String doctorId;

        public String doctorName;
        public String avatar;
        public String proTitleText;
        public String roomNumber;
        public String roompwd;
    }
}
