/*
 * Adds no members to Organ, only the Serializable marker.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Organ;

import java.io.Serializable;

public class GetOrganByOrganIdResponse extends Organ implements Serializable{
}
