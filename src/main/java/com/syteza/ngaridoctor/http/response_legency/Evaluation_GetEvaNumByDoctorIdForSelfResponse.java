/*
 * Wraps a code and one body holding the doctor's evaluation count, star value, rating text and a
 * list of per-tag counts. Every field is public and is bound directly, without getters.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.bus.EvaluationTag;

import java.io.Serializable;
import java.util.ArrayList;

public class Evaluation_GetEvaNumByDoctorIdForSelfResponse implements Serializable {

    public static final long serialVersionUID = 1L;

    public int code;
    public BodyBean body;

    public static class BodyBean implements Serializable {
        /**
         * evaNum : 4
         * evaluationStar : 100
         * rating : 100
         */

        public int evaNum;
        /**
         * An int here, while rating, the other score field, is a String even though its sample
         * value is a number.
         */
        public int evaluationStar;
        public String rating;

        /**
         * Counts grouped by tag, as EvaluationTag objects; it is null when the reply omits the
         * key.
         */
        public ArrayList<EvaluationTag> evaluationCountList;
    }


}
