/*
 * Serializable record of integer ids (ossId, busId, doctorId) plus a long createTime.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

public class ChatCacheResponse implements Serializable {
    public int id;
    public int ossId;
    public int busId;
    public int doctorId;
    public long createTime;
}
