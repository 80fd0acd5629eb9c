/*
 * Subclasses ArrayList, so the whole payload is a plain list of DoctorAccountDetail entries.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.base.DoctorAccountDetail;

import java.io.Serializable;
import java.util.ArrayList;

public class FindInDetailByDoctorIdAndCreateDateResponse extends ArrayList<DoctorAccountDetail> implements Serializable{
}
