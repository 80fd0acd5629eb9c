/*
 * Holds the full detail of one evaluation: a status text, the EvaluationBean, its tab list,
 * per-dimension scores and a flag for sensitive words. The nested types are public and reused
 * elsewhere; GetComplaintDetailByEvaluationIdResponse borrows EvaluationBean and the tab bean. A
 * field rename here therefore changes how that reply binds as well.
 */
package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;
import java.util.List;

public class GetEvaluationDetailByIdResponse implements Serializable {

    /**
     * Top-level status text, held apart from the texts inside the evaluation bean.
     */
    public String statusText;
    /**
     * id : 37
     * filtText : 100分
     * evaText :
     * organId : 1
     * doctorId : 1
     * status : 5
     * statusFlag : 0
     * serviceId : 1
     * serviceType : 0
     * total_score : 0
     * lastModify : 1528000000006
     * evaDate : 2018-06-03 12:00:00
     * feedbackId : 1
     * evaValue : 1
     * evaluationStar : 3
     */

    public EvaluationBean evaluation;
    /**
     * id : 57
     * tabTotem : 10
     * tabTotemText : 非常耐心
     * doctorId : 1
     * departmentId : 1
     */

    public List<PatientFeedbackRelationTabListBean> evaluationTab;
    /**
     * id : 142613
     * firstDimension : {"id":9,"dimensionId":1,"serviceId":8,"parentDimensionId":null,"dimensionScore":null,"dimensionText":"服务态度","dimensionStar":80}
     */

    public List<EvaluationScore> evaluationScore;

    /**
     * False by default, so a reply that omits it reads as having no sensitive words.
     */
    public boolean haveSensitiveWord;

    /**
     * The evaluation record itself. The mix of String and numeric ids and scores follows the
     * reply, so compare ids as the type declared here.
     */
    public static class EvaluationBean implements Serializable {
        /**
         * A String, while feedbackId, serviceId and doctorId are ints, so do not compare this with
         * them numerically without parsing.
         */
        public String id;
        public String filtText;
        public String evaText;
        /**
         * Kept as text; the sample sends a millisecond timestamp, so parse it to a long before
         * treating it as time.
         */
        public String lastModify;
        public String disPlayName;
        public String feedName;
        public String mobile;
        public String evaDate;
        public int feedbackId;
        public String userType;
        /**
         * An int here but a float in Evaluation_FindValidEvaByDoctorIdResponse.BodyBean, so a
         * fractional star value would not fit in this field.
         */
        public int evaluationStar;
        public String serviceTypeText;
        public int logicalDeleted;
        public String createTime;
        public int hideFlag;
        public String hideFlagText;
        public String mpiId;
        public String organIdText;
        public String auditDate;
        public String doctorIdText;
        public int departmentId;
        public String departmentIdText;
        public int organId;
        /**
         * A double, so an integer score such as 1 is held as 1.0.
         */
        public double evaValue;
        public int readFlag;
        public int statusFlag;
        public String statusFlagText;
        public String serviceDate;
        public int serviceId;
        public int serviceType;
        public int doctorId;
        public int userId;
        public int evaluationType;
        public String evaluationTypeText;

        public int evaTargetType;
        /**
         * A String here, so arithmetic on it needs parsing first.
         */
        public String totalScore;
        public int complainStatus;
        public String complainStatusText;
        /**
         * Text, like totalScore, while the list response holds virtualScore as a double.
         */
        public String virtualScore;
    }

    /**
     * id : 9
     * dimensionId : 1
     * serviceId : 8
     * parentDimensionId : null
     * dimensionScore : null
     * dimensionText : 服务态度
     * dimensionStar : 80
     */
    public static class FirstDimension implements Serializable {
        /**
         * Primitive ints, so a fresh instance holds 0 in every numeric field until the reply sets
         * it.
         */
        public int id;
        public int dimensionId;
        public int serviceId;
        public int parentDimensionId;
        public int dimensionScore;
        public String dimensionText;
        public int dimensionStar;
    }

    /**
     * Wraps one FirstDimension; each element of evaluationScore holds exactly one.
     */
    public static class EvaluationScore implements Serializable {
        public FirstDimension firstDimension;
    }

    /**
     * The tab pair again, as a separate type from the same-named classes in other evaluation
     * responses.
     */
    public static class PatientFeedbackRelationTabListBean implements Serializable {
        public String tabTotem;
        public String tabTotemText;

    }
}
