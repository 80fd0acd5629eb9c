/*
 * Serializable list of CheckItem entries with no members beyond ArrayList.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.CheckItem;

import java.io.Serializable;
import java.util.ArrayList;

public class FindByCheckClassResponse extends ArrayList<CheckItem> implements Serializable{

}
