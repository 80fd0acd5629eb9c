/*
 * A bare list of AppointSource entries; it adds no fields or methods.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.bus.AppointSource;

import java.io.Serializable;
import java.util.ArrayList;

public class QueryDoctorSourceResponse extends ArrayList<AppointSource> implements Serializable {
}
