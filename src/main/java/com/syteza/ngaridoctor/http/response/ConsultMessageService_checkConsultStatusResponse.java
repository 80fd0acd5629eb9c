/*
 * Serializable pair of boolean flags from a consult status check. Both read false when absent.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

public class ConsultMessageService_checkConsultStatusResponse implements Serializable{
    public boolean hasAdditionMessage; //是否有补充内容
    public boolean groupEnable; // (true:有效，false:无效)
}
