/*
 * Serializable list of GroupAppointResource entries. It adds no members beyond ArrayList.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.GroupAppointResource;

import java.io.Serializable;
import java.util.ArrayList;

public class AppointGroupResourcelist extends ArrayList<GroupAppointResource> implements Serializable{
}
