/*
 * Holds one business request for the home list as a serializable set of public fields, with a
 * nested enum that turns numeric business codes into the kind of request. MainListAdapter reads
 * mType to pick each row's layout, icon and content label.
 */
package com.syteza.ngaridoctor.home.data;

import java.io.Serializable;

public class HomeBussItem implements Serializable{
    //所有交流业务对象
    public String title;//标题

    public String requestDate;//请求日期

    public String requestTime;//申请时间

    public Type mType;

    public int id;

    public int bussId;

    public int bussType;

    public String mpiId;
    public String patientName;// 就诊人名称

    public String patientSex;// 就诊人性别

    public String patientBirthday;// 就诊人生日

    /**
     * Starts as an empty string, so the adapter's label prefixes show nothing after them, not the
     * text null, when content is never set.
     */
    public String content = "";

    public String patientTypeText;//医保类型

    public String workDate;//预约时间

    public String expert;//是否专家

    public String contentTilte;

    public int meetClinicId;

    public boolean teamFlag;//团队管理（true）

    public enum Type {
        /**
         * 转诊
         */
        Transfer,
        /**
         * 加号预约
         */
        SpecialAppoint,
        /**
         * 签约申请
         */
        SignApply,
        ChatInquire,
        /**
         * 电话咨询
         */
        CallInquire,
        /**
         * 会诊
         */
        Consult,
        /**
         * 专家号
         */
        Expert,
        /**
         * 处方申请
         */
        OnlineRenewalParty,
        HosAppoint,
        /**
         * 付费咨询
         */
        PaymentConsult,
        /**
         * 住院审批
         */
        Audit;

        /**
         * Maps a numeric code to a Type. Codes 1 and 2 both give Transfer. Every unlisted code,
         * such as 0, 10 or 11, also falls through to Transfer, so this never returns null.
         */
        public static Type valueOf(int code) {
            switch (code) {
                case 1:
                    return Transfer;
                case 2:
                    return Transfer;
                case 3:
                    return SpecialAppoint;
                case 4:
                    return Consult;
                case 5:
                    return ChatInquire;
                case 6:
                    return CallInquire;
                case 7:
                    return SignApply;
                case 8:
                    return OnlineRenewalParty;
                case 9:
                    return Expert;
                case 12:
                    return HosAppoint;
                case 13:
                    return PaymentConsult;
                case 14:
                    return Audit;
                default:
                    break;
            }
            return Transfer;
        }
    }

}
