/*
 * A bare list of SessionAndMember entries; it adds no fields or methods.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.msg.SessionAndMember;

import java.io.Serializable;
import java.util.ArrayList;

public class QuerySessionListResponse extends ArrayList<SessionAndMember> implements Serializable {
}
