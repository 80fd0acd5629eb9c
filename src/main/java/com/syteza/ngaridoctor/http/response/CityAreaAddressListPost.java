/*
 * Serializable list of DicItem entries, the same element type that DictItemList and
 * DicItemListResponse hold.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.DicItem;

import java.io.Serializable;
import java.util.ArrayList;

public class CityAreaAddressListPost extends ArrayList<DicItem> implements Serializable {
}
