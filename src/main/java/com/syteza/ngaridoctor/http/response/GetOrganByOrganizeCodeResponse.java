/*
 * Adds no members to Organ beyond the Serializable marker.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Organ;

import java.io.Serializable;

public class GetOrganByOrganizeCodeResponse extends Organ implements Serializable {
}
