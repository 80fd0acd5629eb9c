/*
 * Describes one live course: sign-up counts, a status code with its display text, a start time and
 * a countdown split into day, hour, minute and second.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

public class Live_getLiveCourseDetailResponse implements Serializable {
    /**
     * signUpVirtualNum : 1001
     * signUpNum : 2
     * courseId : 18
     * courseName : 直播测试2
     * courseStatusText : 未开始
     * courseStatus : 0
     * countDownObject : {"day":"02","hour":"04","minute":"59","second":"01"}
     */

    public String signUpVirtualNum;
    /**
     * Both sign-up counts are strings, so they must be parsed before any arithmetic.
     */
    public String signUpNum;
    public int courseId;
    public String startTime;
    public String courseName;
    public String courseStatusText;
    public int courseStatus;
    public CountDownObjectBean countDownObject;

    /**
     * Each unit is a string such as "02", so the zero padding survives for display.
     */
    public static class CountDownObjectBean {
        /**
         * day : 02
         * hour : 04
         * minute : 59
         * second : 01
         */

        public String day;
        public String hour;
        public String minute;
        public String second;
    }
}
