/*
 * Returns a doctor's feedback entries with photos as a code and an array of body rows. Each row
 * has the doctor id, service record id, patient name, title, photo, time, request name, user type
 * code and service type texts, all public Strings apart from the int doctorId.
 */
package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;
import java.util.ArrayList;

public class FindFeedInfoAndPhotoByDoctorIdResponse implements Serializable{
    private int code;
    private ArrayList<FindFeedInfoAndPhotoByDoctorIdBody> body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ArrayList<FindFeedInfoAndPhotoByDoctorIdBody> getBody() {
        return body;
    }

    public void setBody(ArrayList<FindFeedInfoAndPhotoByDoctorIdBody> body) {
        this.body = body;
    }

    /**
     * One feedback row; the same fields appear in FindFeedInfoByDoctorIdBody plus feedName, photo,
     * time and requestName.
     */
    public static class FindFeedInfoAndPhotoByDoctorIdBody implements Serializable {

        /**
         * The same serialVersionUID value as FindFeedInfoByDoctorIdBody and Education. That does
         * no harm, because the id is compared only against the same class.
         */
        private static final long serialVersionUID = -8453347438013014598L;
        /**
         * 接诊医生id
         */
        public int doctorId;
        /**
         * 服务记录id
         */
        public String serviceId;
        /**
         * 患者名字
         */
        public String feedName;
        /**
         * 标题
         */
        public String title;
        /**
         * 大图片
         */
        public String photo;
        /**
         * 接诊时间
         */
        public String time;
        /**
         * Carries no comment of its own; it holds the value the reply sends under this name.
         */
        public String requestName;
        /**
         * 人员类型
         * M001 好友/粉丝
         * M004 就诊患者
         * M002 会员医生
         * M005 转诊患者
         * M003 地方医生
         * M006 转诊就诊人
         * M007 远程咨询
         */
        public String userType;
        /**
         * 服务类型(图文，电话，就诊评价)
         */
        public String serviceType;
        /**
         * tab栏要显示的字
         */
        public String serviceTypeText;
    }
}
