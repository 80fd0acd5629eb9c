/*
 * Serializable list of AppointSourceDate entries. It adds no members beyond ArrayList.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.AppointSourceDate;

import java.io.Serializable;
import java.util.ArrayList;

public class AppointDateCloudResponse extends ArrayList<AppointSourceDate> implements Serializable{
}
