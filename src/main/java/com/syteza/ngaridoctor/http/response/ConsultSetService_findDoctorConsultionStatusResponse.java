/*
 * Serializable status made of two boolean flags and a remaining count. All are primitives, so
 * missing values become false or 0.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

public class ConsultSetService_findDoctorConsultionStatusResponse implements Serializable{

    public boolean consultionOpenFlag;//是否开启转诊、会诊、会诊时的调用医生功能
    public int consultAmount;// 医生的转诊、会诊开启剩余总数量
    public boolean consultionHaveFlag;//是否有开启了的会诊、转诊、调用医生的数量
}
