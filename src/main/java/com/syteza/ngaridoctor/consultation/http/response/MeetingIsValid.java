/*
 * Carries the share link, meeting number and password for a meeting.
 */
package com.syteza.ngaridoctor.consultation.http.response;

import java.io.Serializable;

public class MeetingIsValid implements Serializable {

    public String shareUrl;
    public String meetingNumber;
    public String password;

}
