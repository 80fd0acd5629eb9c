/*
 * A bare list of Profession entries; it adds no fields or methods.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Profession;

import java.io.Serializable;
import java.util.ArrayList;

public class VilidProfessionListResponse extends ArrayList<Profession> implements Serializable {
}
