/*
 * Serializable list of Banner entities with no members beyond ArrayList.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.msg.Banner;

import java.io.Serializable;
import java.util.ArrayList;

public class BannerList extends ArrayList<Banner> implements Serializable {
}
