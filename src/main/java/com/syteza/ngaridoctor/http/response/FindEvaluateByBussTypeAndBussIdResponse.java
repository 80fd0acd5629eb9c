/*
 * Holds a list of evaluation entries; the class itself is the ArrayList, so the whole payload is a
 * bare array of EvaDetail items.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.ArrayList;

public class FindEvaluateByBussTypeAndBussIdResponse extends ArrayList<FindEvaluateByBussTypeAndBussIdResponse.EvaDetail> implements Serializable{
    public static class EvaDetail implements Serializable{
        public int id;
        public int bussType;
        public int bussId;
        public int evaluateTitleType;
        public String evaluateContent;
    }

}
