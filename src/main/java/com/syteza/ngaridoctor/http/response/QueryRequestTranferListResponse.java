/*
 * Splits TransferRecordBean entries into completed and unfinished lists; either field stays null
 * if never set.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.TransferRecordBean;

import java.io.Serializable;
import java.util.ArrayList;

public class QueryRequestTranferListResponse implements Serializable {

	public ArrayList<TransferRecordBean> completed;
	public ArrayList<TransferRecordBean> unfinished;

}
