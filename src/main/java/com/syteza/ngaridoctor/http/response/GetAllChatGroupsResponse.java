/*
 * Is itself an ArrayList, so the payload is a bare list of strings.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.ArrayList;

public class GetAllChatGroupsResponse extends ArrayList<String> implements Serializable{
}
