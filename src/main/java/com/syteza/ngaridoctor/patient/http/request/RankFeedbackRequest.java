/*
 * Pairs two nullable Integer ids, userId and doctorId, as a serializable request.
 */
package com.syteza.ngaridoctor.patient.http.request;

import java.io.Serializable;

/**
 * 推荐排行榜医生
 */
public class RankFeedbackRequest implements Serializable {
    public Integer userId;//被推荐人的id
    public Integer doctorId;//推荐人的id
}
