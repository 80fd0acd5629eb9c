/*
 * Serializable holder whose four public fields match joinFollowChat's arguments in InquireHttpApi.
 */
package com.syteza.ngaridoctor.inquire.http.request;

import java.io.Serializable;

public class JoinFollowChatRequest implements Serializable{

    public String sessionId;
    public String mpiId;
    public boolean toOpen;
    public String doctorId;

}
