package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Returns progress rows for meet-clinic results as a code and an array of Param1 rows. Each row
 * holds the result id, photo, execution status with its text, the report flag with its text, and
 * the expert's name.
 */
public class FindProgressListResponse implements Serializable {
    public static final long serialVersionUID = 1L;
    private int code;
    private ArrayList<Param1> body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ArrayList<Param1> getBody() {
        return body;
    }

    public void setBody(ArrayList<Param1> body) {
        this.body = body;
    }

    /**
     * One progress row; numeric states arrive beside their display texts, so show the text and use
     * the number for logic.
     */
    public static class Param1 implements Serializable {
        public int meetClinicResultId;
        /**
         * An int, not a URL or path, so it must be turned into an image reference elsewhere before
         * display.
         */
        public int photo; //头像
        /**
         * 状态  1 待就诊 2 处理中 3 已完成
         */
        public int exeStatus;//执行状态
        public String exeStatusText;//执行状态
        /**
         * 是否创建报告 1 是 2 否
         */
        public int meetClinicReport;
        /**
         * The display text sent with meetClinicReport; nothing here keeps it in step with the
         * number.
         */
        public String meetClinicReportText;
        /**
         * 专家信息
         */
        public String targetDoctorName;//专家name
    }
}
