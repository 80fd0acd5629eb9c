/*
 * Is itself an ArrayList, so the payload is a bare list of PhraseDetail items.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.PhraseDetail;

import java.io.Serializable;
import java.util.ArrayList;

public class GetPhraseListResponse extends ArrayList<PhraseDetail> implements Serializable{
}
