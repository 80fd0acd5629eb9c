/*
 * Pairs a PatientIndicator with its read state, held as the string "0" or "1".
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.mpi.PatientIndicator;

import java.io.Serializable;

/**
 * 点击列表条目进入患者详情提供的请求接口
 */
public class PatientIndicatorResponse implements Serializable {
	/**
	 * "0"表示未读，"1"表示已读
	 */
	public String isRead;
	public PatientIndicator indicator;
}
