/*
 * A bare list of Doctor entries; it adds no fields or methods.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Doctor;

import java.io.Serializable;
import java.util.ArrayList;

public class QueryDoctorListResponse extends ArrayList<Doctor> implements Serializable {
}
