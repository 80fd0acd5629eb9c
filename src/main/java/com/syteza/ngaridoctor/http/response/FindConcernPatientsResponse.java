/*
 * Serializable list of FindConcernPatientItem entries. It adds no fields or methods of its own.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.FindConcernPatientItem;

import java.io.Serializable;
import java.util.ArrayList;

public class FindConcernPatientsResponse extends ArrayList<FindConcernPatientItem> implements Serializable{
}
