/*
 * Groups four strings: a url, an assess id, an assess name and a message type. The single
 * constructor sets all four at once, and they are stored in public fields.
 */
package com.syteza.ngaridoctor.event;

import java.io.Serializable;

/**
 * Description :随访工具
 */

public class SendFollowupEvent implements Serializable{
    public String url;
    public String assessId;
    public String assessName;
    public String msgType;
    public  SendFollowupEvent (String url,String assessId, String assessName,String msgType){
        this.url=url;
        this.assessId=assessId;
        this.assessName=assessName;
        this.msgType=msgType;
    }
}
