/*
 * A bare list of Organ entries; it adds no fields or methods.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Organ;

import java.io.Serializable;
import java.util.ArrayList;

public class QueryOrganByDetailTypeResponse extends ArrayList<Organ> implements Serializable{}
