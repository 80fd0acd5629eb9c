/*
 * A bare list of DrugList entries; it adds no fields or methods.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.base.DrugList;

import java.io.Serializable;
import java.util.ArrayList;

public class MedicationListResponse extends ArrayList<DrugList> implements Serializable {
}
