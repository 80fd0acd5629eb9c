/*
 * Is itself an ArrayList, so the payload is a bare list of GroupInfos.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.GroupInfos;

import java.io.Serializable;
import java.util.ArrayList;

public class GetGroupNamesResponse extends ArrayList<GroupInfos> implements Serializable{
}
