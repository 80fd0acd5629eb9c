/*
 * Holds the result of a report-detail query as an int code plus a BodyBean, with getters and
 * setters and no other logic. BodyBean carries exam header values and labList, whose elements are
 * GetReportDetailByIdResponse.BodyBean, so each lab entry here has exactly the shape of a single
 * by-id report. To reach a lab entry's test rows, a caller goes from body to a labList element and
 * then to its detailList.
 */
package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;
import java.util.List;

public class GetReportDetailResponse {


    public static final long serialVersionUID = 1L;

    private int code;
    private BodyBean body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean implements Serializable {
        private String examDate;
        /**
         * phyId is an int, so an unset value reads 0 rather than null.
         */
        private int phyId;
        private String examNo;

        private String unitName;

        private String summaryDate;
        private String mpiId;
        private String review;
        private String suggestions;

        /**
         * This stays null until it is set, and it is stored and returned by reference. The full
         * structure of every element, including its nested detail rows, is defined in
         * GetReportDetailByIdResponse.
         */
        private List<GetReportDetailByIdResponse.BodyBean> labList;

        /**
         * organId reads 0 when absent. organIdText is a separate public String, and nothing here
         * derives it from organId.
         */
        private int organId;

        public String organIdText;


        public String getExamDate() {
            return examDate;
        }

        public void setExamDate(String examDate) {
            this.examDate = examDate;
        }

        public int getPhyId() {
            return phyId;
        }

        public void setPhyId(int phyId) {
            this.phyId = phyId;
        }

        public String getExamNo() {
            return examNo;
        }

        public void setExamNo(String examNo) {
            this.examNo = examNo;
        }

        public String getUnitName() {
            return unitName;
        }

        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }

        public String getSummaryDate() {
            return summaryDate;
        }

        public void setSummaryDate(String summaryDate) {
            this.summaryDate = summaryDate;
        }

        public String getMpiId() {
            return mpiId;
        }

        public void setMpiId(String mpiId) {
            this.mpiId = mpiId;
        }

        public String getReview() {
            return review;
        }

        public void setReview(String review) {
            this.review = review;
        }

        public String getSuggestions() {
            return suggestions;
        }

        public void setSuggestions(String suggestions) {
            this.suggestions = suggestions;
        }

        public int getOrganId() {
            return organId;
        }

        public void setOrganId(int organId) {
            this.organId = organId;
        }

        public List<GetReportDetailByIdResponse.BodyBean> getLabList() {
            return labList;
        }

        public void setLabList(List<GetReportDetailByIdResponse.BodyBean> labList) {
            this.labList = labList;
        }
    }
}
