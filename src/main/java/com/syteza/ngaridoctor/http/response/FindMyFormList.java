/*
 * Summarizes follow-ups as week, month and overall counts, plus a list of FindMyFormListResponse
 * groups that hold the entries themselves.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.ArrayList;

public class FindMyFormList implements Serializable {


    /**
     * 本周已随访数
     */
    public int thisWeekNum;

    /**
     * 本月已随访数
     */
    public int thisMonthNum;

    /**
     * 总共已随访数
     */
    public int totalNum;


    /**
     * 随访
     */
    public ArrayList<FindMyFormListResponse> list;


}
