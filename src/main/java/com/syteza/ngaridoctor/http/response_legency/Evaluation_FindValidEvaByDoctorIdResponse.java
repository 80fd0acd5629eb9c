/*
 * Models a response that is itself the list of evaluations. Because the class extends ArrayList of
 * BodyBean, a JSON array binds straight onto it, with no code or body wrapper as the sibling
 * responses have. Each element carries the score text, star value, status and complaint texts, and
 * read and feedback markers, plus its own list of tab pairs.
 */
package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户评价
 */

public class Evaluation_FindValidEvaByDoctorIdResponse extends ArrayList<Evaluation_FindValidEvaByDoctorIdResponse.BodyBean> implements Serializable {

    /**
     * One evaluation entry. Only the fields declared here are bound; keys in the sample above that
     * have no field of the same name, such as evaText or userId, are not held.
     */
    public static class BodyBean implements Serializable {

        /**
         * filtText : 10分
         * id : 179
         * evaText :
         * status : 1
         * organ : 1
         * statusText : 待审核
         * evaTargetType : 1
         * serviceId : 1
         * userId : 29390
         * totalScore : 0
         * serviceType : 0
         * hideFlag : 0
         * evaDate : 2018-09-19 11:18:18
         * feedbackId : 1
         * statusFlag : 0
         * evaValue : 10
         */

        public int id;
        public String filtText;
        /**
         * A float, while evaValue and virtualScore are doubles and the sibling detail bean keeps
         * evaluationStar as an int, so a value moved between them may need a conversion.
         */
        public float evaluationStar;
        public String statusText;
        public int feedbackId;
        public int readFlag;
        public String feedbackTypeText;
        public int feedbackType;
        public String evaluationTypeText;
        public String serviceTypeText;
        /**
         * The numeric score, a double, so a sample value of 10 reads as 10.0.
         */
        public double evaValue;
        public String feedName;
        public String evaDate;
        public int status;
        public int complainStatus;
        public String complainStatusText;
        public int statusFlag;
        public String statusFlagText;
        public double virtualScore;

        /**
         * Stays null when the reply omits this key, so check for null before you iterate.
         */
        public List<PatientFeedbackRelationTabListBean> evaRelationTabBeanList;

        /**
         * A code and display-text pair for one tab; tabTotem is kept as a String even though the
         * sample values are digits.
         */
        public static class PatientFeedbackRelationTabListBean implements Serializable {
            /**
             * tabTotem : 3
             * tabTotemText : 问题彻底解决
             */

            public String tabTotem;
            public String tabTotemText;

        }
    }
}
