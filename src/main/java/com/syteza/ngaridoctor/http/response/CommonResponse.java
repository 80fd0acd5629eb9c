/*
 * code is a String here, not an int as in AppointSource_QueryDescriptionResponse, so compare it as
 * text.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

/**
 * 通用返回格式：code 状态码，msg 消息，body 返回的json串，解析依赖具体服务而定
 */
public class CommonResponse implements Serializable {

    public String code;

    public String msg;

    public String body;

}
