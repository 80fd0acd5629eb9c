/*
 * Serializable list of DicItem entries with no members beyond ArrayList.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.DicItem;

import java.io.Serializable;
import java.util.ArrayList;

public class DictItemList extends ArrayList<DicItem> implements Serializable {
}
