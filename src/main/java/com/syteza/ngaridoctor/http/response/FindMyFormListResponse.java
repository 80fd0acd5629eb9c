/*
 * Groups follow-up entries under one date: the date text, its day and month positions, a DateInfo
 * split into month and day text, and the GetHistoryList items.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.ArrayList;

public class FindMyFormListResponse  implements Serializable {
    /**
     * 日期
     */
    public String date;

    /**
     * 上个月份在集合第一项事为true
     */
    public boolean isdelete;

    /**
     * 日期的位置
     */
    public int inposition;

    /**
     * 月份的位置
     */
    public int outposition;

    /**
     * 每个月的日期有的带有星期
     */
    public DateInfo dateInfo;


    public ArrayList<GetHistoryList> formList;

    public static class DateInfo implements Serializable{
        public String monthInfo;
        public String dayInfo;
    }

}
