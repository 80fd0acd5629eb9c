/*
 * Is itself a HashMap, so the payload maps string keys to integer values.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.HashMap;

public class GetPatientNumberResponse extends HashMap<String, Integer> implements Serializable{
}
