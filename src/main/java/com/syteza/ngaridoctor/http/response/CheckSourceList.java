/*
 * Serializable list of CheckSourcesAndCount entries. It adds nothing to ArrayList.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.CheckSourcesAndCount;

import java.io.Serializable;
import java.util.ArrayList;

public class CheckSourceList extends ArrayList<CheckSourcesAndCount> implements Serializable{
}
