/*
 * Returns a doctor's feedback entries as a code and an array of body rows. Each row holds the
 * doctor id, user type code, service record id, title and service type with its tab text. It is
 * the lighter form of FindFeedInfoAndPhotoByDoctorIdResponse, which adds patient name, photo and
 * time.
 */
package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;
import java.util.ArrayList;

public class FindFeedInfoByDoctorIdResponse implements Serializable {
    private int code;
    private ArrayList<FindFeedInfoByDoctorIdBody> body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ArrayList<FindFeedInfoByDoctorIdBody> getBody() {
        return body;
    }

    public void setBody(ArrayList<FindFeedInfoByDoctorIdBody> body) {
        this.body = body;
    }

    public static class FindFeedInfoByDoctorIdBody implements Serializable {

        /**
         * Shares this serialVersionUID value with two unrelated classes, which is allowed since
         * the id is checked only against one class.
         */
        private static final long serialVersionUID = -8453347438013014598L;
        /**
         * 接诊医生id
         */
        public int doctorId;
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
         * 服务记录id
         */
        public String serviceId;
        /**
         * 标题
         */
        public String title;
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
