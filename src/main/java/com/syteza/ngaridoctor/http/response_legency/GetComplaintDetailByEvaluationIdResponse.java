/*
 * Wraps one evaluation, its complaint record and its tabs. It reuses the nested EvaluationBean and
 * tab bean of GetEvaluationDetailByIdResponse, so edits there change how this reply is read.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.base.ComplaintRecord;

import java.io.Serializable;
import java.util.List;

public class GetComplaintDetailByEvaluationIdResponse implements Serializable {
    public GetEvaluationDetailByIdResponse.EvaluationBean evaluation;
    public ComplaintRecord complaintRecord;
    public List<GetEvaluationDetailByIdResponse.PatientFeedbackRelationTabListBean> evaluationTab;
}
