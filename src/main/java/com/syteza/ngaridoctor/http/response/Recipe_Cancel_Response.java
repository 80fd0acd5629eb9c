/*
 * Reports the outcome of a cancel as a boolean result plus a msg string.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

public class Recipe_Cancel_Response implements Serializable{
    /**
     * 取消结果：true为成功，false为失败
     */
    public boolean result;
    public String msg;
}
