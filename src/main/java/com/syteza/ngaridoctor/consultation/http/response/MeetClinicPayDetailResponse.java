/*
 * Extends the meet clinic detail response with the integer status codes that a paid consultation
 * can report, plus a free-text finish cause. Callers compare a status value against these
 * constants.
 */
package com.syteza.ngaridoctor.consultation.http.response;

import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;

import java.io.Serializable;

public class MeetClinicPayDetailResponse extends MeetClinicDetailResponse implements Serializable {

    public static final int STATUS_UNPAID     =-1;//待支付
    public static final int STATUS_CANCEL       =9;//已取消
    public static final int STATUS_REJECT        =8;//处理拒绝

    /**
     * The codes 0, 1 and 2 carry no comment. The refund codes are split by outcome (refunded or
     * refund failed) and by the action that led to the refund (cancel, end or reject).
     */
    public static final int STATUS_UNSOLVE    =0;
    public static final int STATUS_UNDERSOLVE=1;
    public static final int STATUS_COMPLETE=2;


    public static final int STATUS_REFUND_AUDITING       =7;//退款审核中
    public static final int STATUS_REFUNDED_CANCEL       =12;//【已退款】 取消退款
    public static final int STATUS_REFUNDED_END       =13;//【已退款】 结束并退款
    public static final int STATUS_REFUNDED_REJECT       =17;//【已退款】 拒绝退款
    public static final int STATUS_REFUND_FAIL_CANCEL        =14;//【退款失败】 取消退款
    public static final int STATUS_REFUND_FAIL_END        =15;//【退款失败】 结束并退款
    public static final int STATUS_REFUND_FAIL_REJECT        =18;//【退款失败】 拒绝退款


    public String finishCause;

}
