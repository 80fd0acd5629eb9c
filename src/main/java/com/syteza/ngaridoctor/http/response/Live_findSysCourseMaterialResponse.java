/*
 * A plain list of strings; it adds no fields or methods.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.ArrayList;

public class Live_findSysCourseMaterialResponse extends ArrayList<String> implements Serializable {
}
