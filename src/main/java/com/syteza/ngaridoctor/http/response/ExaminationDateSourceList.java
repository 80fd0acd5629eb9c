/*
 * Serializable list of ExaminationDateSource entries. It adds no fields or methods to ArrayList.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.ExaminationDateSource;

import java.io.Serializable;
import java.util.ArrayList;

public class ExaminationDateSourceList extends ArrayList<ExaminationDateSource> implements Serializable{
}
