/*
 * Carries a mark code, the list of matched Doctor entries and a count of team entries among the
 * results.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Doctor;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchDoctorResponse implements Serializable {

	/**
	 * mark : 3 0：直接显示输入结果，1：跳转到其他页面，2：提示用户错误输入，3：提示用户无结果
	 */
	public int mark;
	/**
	 * docList : []
	 */
	public ArrayList<Doctor> docList;
	/**
	 * "teamCount":"5"  结果含有多少团队条目
	 * 该字段在用户输入数字4的时候,才会显示,即:mark=0,单纯进行团队搜索
	 */
	public int teamCount;
}
