/*
 * Is itself an ArrayList, so the payload is a bare ProTitle list.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.base.ProTitle;

import java.io.Serializable;
import java.util.ArrayList;

public class GetProTitleResponse extends ArrayList<ProTitle> implements Serializable{
}
