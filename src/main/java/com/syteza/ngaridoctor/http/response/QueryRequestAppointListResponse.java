/*
 * Splits AppointRecordBean entries into completed and unfinished lists; either field stays null if
 * never set.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.bus.AppointRecordBean;

import java.io.Serializable;
import java.util.ArrayList;

public class QueryRequestAppointListResponse implements Serializable {

	public ArrayList<AppointRecordBean> completed;
	public ArrayList<AppointRecordBean> unfinished;

}
