/*
 * Holds the result of fetching a single report by id: an int code plus a BodyBean, with only
 * getters, setters and public fields and no other logic. BodyBean carries the report's header
 * values, such as department, doctor, dates, type, organ codes and their text forms, and a list of
 * DetailListBean rows. Each row holds one test item with its result, unit and reference values.
 * Some BodyBean fields sit behind accessors and others are public and read or written directly, so
 * callers reach them in two ways. The same BodyBean is also the element type of the lab list in
 * GetReportDetailResponse, so its shape serves both responses.
 */
package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;
import java.util.List;

public class GetReportDetailByIdResponse implements Serializable {

    /**
     * Java serialization finds this field by name whatever its access modifier. Keeping it fixed
     * at 1L lets stored outer objects still deserialize after compatible changes, but it covers
     * only this outer class and not the nested ones.
     */
    public static final long serialVersionUID = 1L;

    /**
     * This is a primitive int, so a response that never sets it reads 0 rather than null, and a
     * missing code cannot be told from an explicit 0.
     */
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

    /**
     * BodyBean declares no serialVersionUID, so Java computes one from its structure. Adding,
     * removing or renaming members changes that id, and instances serialized in the old shape then
     * fail to deserialize. Edits here also change GetReportDetailResponse, whose labList holds
     * these beans.
     */
    public static class BodyBean implements Serializable {
        private String reportId;

        private String mpiid;

        public String getReportId() {
            return reportId;
        }

        public void setReportId(String reportId) {
            this.reportId = reportId;
        }

        private String rePortDepartName;
        private String rePortDoctorName;
        private String rePortDate;
        private String examItemSummary;
        /**
         * exception and requireOrgan are ints and read 0 when never set. requireOrgan is stored
         * apart from requireOrganText, and nothing here keeps the two in step.
         */
        private int exception;
        private int requireOrgan;
        /**
         * This stays null until setDetailList is called. The getter returns the stored reference
         * itself, so a caller that modifies the returned list changes this bean's rows.
         */
        private List<DetailListBean> detailList;

        /**
         * Each DetailListBean carries its own labReportId as well. The sample in that class shows
         * it equal to labReportDetailId, but no code here compares either one with this value.
         */
        private int labReportId;
        private String clinicId;
        private String typeCode;
        private String typeName;
        private String testItemName;
        private String requireOrganText;
        private String exeOrganText;
        private String sampleExecuteTime;


        public static class DetailListBean implements Serializable {
            /**
             * labReportDetailId : 40
             * labReportId : 40
             * testItemName : 铁
             * testResult : 2
             * resultUnit : μmol/L
             * resultMessage :
             * resultQualitation :
             * referenceRange : 参考值
             */

            private int labReportDetailId;
            private int labReportId;
            private String testItemName;
            /**
             * Results and both reference bounds are Strings (the sample result is 2), so comparing
             * a result with referenceLow or referenceHeight needs parsing first. Blank values do
             * occur, as the sample's resultMessage and resultQualitation show.
             */
            private String testResult;
            private String resultUnit;
            private String resultMessage;
            private String resultQualitation;
            private String referenceRange;

            /**
             * These two fields hold the range as separate low and high values, next to
             * referenceRange, which holds it as a single text. All three are set independently.
             */
            private String referenceLow;
            private String referenceHeight;

            public String getReferenceHeight() {
                return referenceHeight;
            }

            public void setReferenceHeight(String referenceHeight) {
                this.referenceHeight = referenceHeight;
            }

            public String getReferenceLow() {
                return referenceLow;
            }

            public void setReferenceLow(String referenceLow) {
                this.referenceLow = referenceLow;
            }

            public int getLabReportDetailId() {
                return labReportDetailId;
            }

            public void setLabReportDetailId(int labReportDetailId) {
                this.labReportDetailId = labReportDetailId;
            }

            public int getLabReportId() {
                return labReportId;
            }

            public void setLabReportId(int labReportId) {
                this.labReportId = labReportId;
            }

            public String getTestItemName() {
                return testItemName;
            }

            public void setTestItemName(String testItemName) {
                this.testItemName = testItemName;
            }

            public String getTestResult() {
                return testResult;
            }

            public void setTestResult(String testResult) {
                this.testResult = testResult;
            }

            public String getResultUnit() {
                return resultUnit;
            }

            public void setResultUnit(String resultUnit) {
                this.resultUnit = resultUnit;
            }

            public String getResultMessage() {
                return resultMessage;
            }

            public void setResultMessage(String resultMessage) {
                this.resultMessage = resultMessage;
            }

            public String getResultQualitation() {
                return resultQualitation;
            }

            public void setResultQualitation(String resultQualitation) {
                this.resultQualitation = resultQualitation;
            }

            public String getReferenceRange() {
                return referenceRange;
            }

            public void setReferenceRange(String referenceRange) {
                this.referenceRange = referenceRange;
            }
        }

        /**
         * total has accessors further down, unlike the public fields that follow, which have no
         * getters or setters.
         */
        private int total;
        public String organName;
        public String exeDate;

        public String checkDoctorName;

        public String requireDate;
        public String requireDoctorName;
        public String requireDepartName;

        public String getMpiid() {
            return mpiid;
        }

        public void setMpiid(String mpiid) {
            this.mpiid = mpiid;
        }


        public String getRePortDepartName() {
            return rePortDepartName;
        }

        public void setRePortDepartName(String rePortDepartName) {
            this.rePortDepartName = rePortDepartName;
        }

        public String getRePortDoctorName() {
            return rePortDoctorName;
        }

        public void setRePortDoctorName(String rePortDoctorName) {
            this.rePortDoctorName = rePortDoctorName;
        }

        public String getRePortDate() {
            return rePortDate;
        }

        public void setRePortDate(String rePortDate) {
            this.rePortDate = rePortDate;
        }

        public String getExamItemSummary() {
            return examItemSummary;
        }

        public void setExamItemSummary(String examItemSummary) {
            this.examItemSummary = examItemSummary;
        }

        public int getException() {
            return exception;
        }

        public void setException(int exception) {
            this.exception = exception;
        }

        public int getLabReportId() {
            return labReportId;
        }

        public void setLabReportId(int labReportId) {
            this.labReportId = labReportId;
        }

        public String getClinicId() {
            return clinicId;
        }

        public void setClinicId(String clinicId) {
            this.clinicId = clinicId;
        }

        public int getRequireOrgan() {
            return requireOrgan;
        }

        public void setRequireOrgan(int requireOrgan) {
            this.requireOrgan = requireOrgan;
        }

        public String getSampleExecuteTime() {
            return sampleExecuteTime;
        }

        public void setSampleExecuteTime(String sampleExecuteTime) {
            this.sampleExecuteTime = sampleExecuteTime;
        }

        public String getTypeCode() {
            return typeCode;
        }

        public void setTypeCode(String typeCode) {
            this.typeCode = typeCode;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public String getTestItemName() {
            return testItemName;
        }

        public void setTestItemName(String testItemName) {
            this.testItemName = testItemName;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public String getRequireOrganText() {
            return requireOrganText;
        }

        public void setRequireOrganText(String requireOrganText) {
            this.requireOrganText = requireOrganText;
        }

        public String getExeOrganText() {
            return exeOrganText;
        }

        public void setExeOrganText(String exeOrganText) {
            this.exeOrganText = exeOrganText;
        }

        public List<DetailListBean> getDetailList() {
            return detailList;
        }

        public void setDetailList(List<DetailListBean> detailList) {
            this.detailList = detailList;
        }

        public String fileId;

        /**
         * CloudImageConfig has only public fields and no explicit serialVersionUID. Its strings
         * stay null and readType stays 0 until they are assigned.
         */
        public static class CloudImageConfig implements Serializable {
            public int readType;
            public String url;
            public String boundId;
            public String skipUrl;
        }

        /**
         * This defaults to false and is independent of cloudImageConfig, which may be null whether
         * the flag is set or not.
         */
        public boolean cloudImageOpen;

        public CloudImageConfig cloudImageConfig;

    }
}
