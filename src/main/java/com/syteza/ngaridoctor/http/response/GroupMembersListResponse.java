/*
 * Is itself an ArrayList, so the payload is a bare Doctor list.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Doctor;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupMembersListResponse extends ArrayList<Doctor> implements Serializable {
}
