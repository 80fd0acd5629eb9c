/*
 * Serializable result of adding a related patient: the relationPatientId and an integer flag.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

public class AddRelationPatientResponse implements Serializable {
    public int relationPatientId;
    public int flag;
}
