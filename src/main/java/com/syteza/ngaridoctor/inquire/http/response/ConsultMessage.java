/*
 * Serializable record of one consult message, with ids for the consult, doctor and patient, read
 * and deleted flags, content with its type and extra data, and sender and receiver ids and roles.
 */
package com.syteza.ngaridoctor.inquire.http.response;

import java.io.Serializable;

public class ConsultMessage  implements Serializable{
    public String appId;
    public String createTime;
    public int    consultId;
    public int    deleted;
    public int    doctorId;
    public boolean hasRead;
    public int      id;
    public String   msgContent;
    public String   mpiId;
    public int      msgType;
    public String  msgExtra;   //消息扩展
    public int      requestMode;
    public String   receiverId;   //消息接受人id
    public String   receiverRole; //消息接受人角色
    public String   senderId;    //消息发送人id
    public String   senderRole;  //消息发送人角色
    public String   openId;
}
