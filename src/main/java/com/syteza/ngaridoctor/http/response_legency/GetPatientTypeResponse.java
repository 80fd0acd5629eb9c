package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.model.DicItem;
import com.syteza.ngaridoctor.http.response.ResponseWraper;

import java.util.List;

/**
 * Adds a paged dictionary result on top of ResponseWraper: a dicId, the DicItem entries, a
 * lastModify number and the total, start and limit of the page.
 */
public class GetPatientTypeResponse extends ResponseWraper {

    public String dicId;
    public List<DicItem> items;
    public long lastModify;
    public int limit;
    public int start;
    /**
     * Total across all pages, so items.size() may be smaller whenever limit is below total.
     */
    public int total;

}
