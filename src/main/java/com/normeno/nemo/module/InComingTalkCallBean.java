/*
 * Incoming talk invitation shaped field for field like the conference one: an endpoint and a
 * payload with session, doctor details and room credentials.
 */
package com.normeno.nemo.module;

import java.io.Serializable;

public class InComingTalkCallBean extends BaseCmdBean {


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
