/*
 * Serializable holder for a completeness flag and the names of fields still left unfilled.
 */
package com.syteza.ngaridoctor.transfer.http.entry;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 判断病人信息是否完善bean
 */
public class PatientIsCompletely implements Serializable {
    public boolean completely;//true:病人信息完善，可以直接发送信息
    public ArrayList<String> uncompletelyFields;//未完善字段
}
