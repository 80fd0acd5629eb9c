/*
 * Serializable list of Doctor entities with no added members.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Doctor;

import java.io.Serializable;
import java.util.ArrayList;

public class DoctorListResponse extends ArrayList<Doctor> implements Serializable{
}
