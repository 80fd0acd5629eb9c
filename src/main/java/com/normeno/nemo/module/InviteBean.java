/*
 * Invite command sent to a destination topic; InviteData carries session, doctor details, room
 * number and password, a meeting clinic id and a recall flag.
 */
package com.normeno.nemo.module;

import java.io.Serializable;
import java.util.ArrayList;

public class InviteBean extends BaseCmdBean {

    public String destTopic;

    /**
     * A list, so one invite can address several endpoints.
     */
    public ArrayList<EndPoint> endPoint;
    public InviteData data;


    public static class InviteData implements Serializable {

        public Session session;
        public String doctorId;
        public String doctorName;
        public String avatar;
        public String proTitleText;
        public String roomNumber;
        public String roomPwd;
        public String meetClinicId;
        public String isReCall;
    }

}
