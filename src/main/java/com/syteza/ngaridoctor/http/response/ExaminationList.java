/*
 * Serializable list of ExaminationItem entries with no members beyond ArrayList.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.ExaminationItem;

import java.io.Serializable;
import java.util.ArrayList;

public class ExaminationList extends ArrayList<ExaminationItem> implements Serializable{
}
