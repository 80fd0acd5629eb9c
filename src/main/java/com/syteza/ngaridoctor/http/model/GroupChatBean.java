package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * Boxed Integer fields stay null until set, so unboxing them unchecked throws
 * NullPointerException.
 */
public class GroupChatBean implements Serializable {
    public String groupId;	//群组id
    public Integer bussType;	//业务类型
    public String title;	//群组标题
    public Integer status;	//群组是否关闭
    public Integer currentClient;	//当前对接号
    public String nick;	//昵称
    public Integer bussId;	//业务id
}
