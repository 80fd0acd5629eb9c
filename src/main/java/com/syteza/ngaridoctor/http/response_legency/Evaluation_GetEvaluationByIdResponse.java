/*
 * Holds a single evaluation read by id, as flat public fields: score text, names, dates, status,
 * feedback and read markers, and a list of tab pairs. Several keys in the sample, such as evaText,
 * organId and evaluationTab, have no field here, so they are not kept, and the tab list is read
 * under the name evaRelationTabBeanList instead.
 */
package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;
import java.util.List;

public class Evaluation_GetEvaluationByIdResponse implements Serializable {

    /**
     * filtText : 100分
     * statusFlag : 0
     * serviceType : 0
     * serviceId : 1
     * readFlag : 0
     * feedbackTypeText : 就诊患者
     * organId : 1244
     * feedbackId : 1
     * status : 1
     * evaValue : 100
     * evaText :
     * evaluationTab : [{"tabTotem":"10","tabTotemText":"非常耐心","departmentId":1,"id":57,"doctorId":1},{"tabTotem":"11","tabTotemText":"有问必答","departmentId":1,"id":58,"doctorId":1},{"tabTotem":"12","tabTotemText":"答复完整","departmentId":1,"id":59,"doctorId":1},{"tabTotem":"14","tabTotemText":"有条有理","departmentId":1,"id":60,"doctorId":1}]
     * evaDate : 06-01 12:00
     * feedbackType : 1
     * statusText : 已发布
     */

    public String filtText;
    public String feedName;
    public String serviceTypeText;
    public String feedbackTypeText;
    public String evaDate;
    public String statusText;
    public int feedbackId;
    public int readFlag;
    public int status;
    public int feedbackType;
    /**
     * A double, so a sample score of 100 is held as 100.0.
     */
    public double evaValue;
    /**
     * tabTotem : 3
     * tabTotemText : 问题彻底解决
     */

    public List<PatientFeedbackRelationTabListBean> evaRelationTabBeanList;

    /**
     * The same two-field tab pair that other evaluation responses declare as their own nested
     * classes; the types are separate, so a list of one cannot be assigned to a list of another.
     */
    public static class PatientFeedbackRelationTabListBean implements Serializable {
        public String tabTotem;
        public String tabTotemText;
    }
}
