/*
 * Wraps a single ConsultSet object and carries nothing else.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.bus.ConsultSet;

import java.io.Serializable;

public class OnsiteSignResponse implements Serializable {

    public ConsultSet consultSet;

}
