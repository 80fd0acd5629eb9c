/*
 * A bare list of SessionDetail entries; it adds no fields or methods.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.msg.SessionDetail;

import java.io.Serializable;
import java.util.ArrayList;

public class SessionDetailList extends ArrayList<SessionDetail> implements Serializable{
}
