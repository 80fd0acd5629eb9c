/*
 * A bare list of strings; it adds no fields or methods.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.ArrayList;

public class QuerySearchContentResponse extends ArrayList<String> implements Serializable{}
