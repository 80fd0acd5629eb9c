/*
 * Serializable pair of appointment record lists, split into completed and unfinished. Neither list
 * is initialized here, so an absent one stays null.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.bus.AppointRecordBean;

import java.io.Serializable;
import java.util.ArrayList;

public class AppointBeanListResponse implements Serializable{
    public ArrayList<AppointRecordBean> completed;//已完成
    public ArrayList<AppointRecordBean> unfinished; //未完成
}
