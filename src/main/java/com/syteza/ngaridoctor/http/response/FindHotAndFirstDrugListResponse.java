/*
 * Carries two separate DicItem lists, hot and first, returned together in one object.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.DicItem;

import java.io.Serializable;
import java.util.ArrayList;

public class FindHotAndFirstDrugListResponse implements Serializable {
    public ArrayList<DicItem> hot;
    public ArrayList<DicItem> first;
}
