/*
 * Extends Patient without adding fields or methods.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.mpi.Patient;

import java.io.Serializable;

public class PatientResponse extends Patient implements Serializable {

}
