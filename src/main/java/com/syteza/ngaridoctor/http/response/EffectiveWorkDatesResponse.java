/*
 * Serializable list of EffectiveWorkDate entries. It adds nothing to ArrayList.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.EffectiveWorkDate;

import java.io.Serializable;
import java.util.ArrayList;

public class EffectiveWorkDatesResponse extends ArrayList<EffectiveWorkDate> implements Serializable{
}
