/*
 * Another bare list of Organ entries, with no fields or methods of its own.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Organ;

import java.io.Serializable;
import java.util.ArrayList;

public class QueryRelaOrganNewResponse extends ArrayList<Organ>  implements Serializable{
}
