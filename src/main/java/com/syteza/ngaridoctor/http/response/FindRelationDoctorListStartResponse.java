/*
 * Is itself an ArrayList, so the payload is a bare list of Doctor objects.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Doctor;

import java.io.Serializable;
import java.util.ArrayList;

public class FindRelationDoctorListStartResponse extends ArrayList<Doctor> implements Serializable{
}
