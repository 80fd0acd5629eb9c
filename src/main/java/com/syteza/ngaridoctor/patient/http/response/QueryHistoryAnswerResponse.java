/*
 * Response type that FollowQueryService_queryHistoryAnswer declares, holding a flag and an answer
 * URL.
 */
package com.syteza.ngaridoctor.patient.http.response;

import java.io.Serializable;

public class QueryHistoryAnswerResponse implements Serializable {
    public boolean flag;
    public String answerUrl;
}
