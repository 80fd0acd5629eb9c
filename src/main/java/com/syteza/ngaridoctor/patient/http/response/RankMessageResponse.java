/*
 * Carries a list of SessionDetail updates together with a single SessionDetail for a thumbs-up.
 */
package com.syteza.ngaridoctor.patient.http.response;

import eh.entity.msg.SessionDetail;

import java.io.Serializable;
import java.util.ArrayList;

public class RankMessageResponse implements Serializable {
    public ArrayList<SessionDetail> update;//更新数据
    public SessionDetail thumbUp;//点赞数据

}
