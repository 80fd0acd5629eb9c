/*
 * Holds two separate lists of the same item type, concernList and businessList, as public fields.
 */
package com.syteza.ngaridoctor.http.model;

import java.util.ArrayList;

public class FindConcernPatientBean {

    public ArrayList<FindConcernPatientItem> concernList;

    public ArrayList<FindConcernPatientItem> businessList;

}
