/*
 * Extends ResponseWraper with a dictionary id, a last-modified value and the dictionary's DicItem
 * entries. All three are private and reached only through the setters and getters.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.DicItem;

import java.util.List;

public class DicItemListResponse extends ResponseWraper {

    private String dicId;
    /**
     * This is a long, unlike the String lastModify fields elsewhere in this package.
     */
    private long lastModify;
    private List<DicItem> items;

    public void setDicId(String dicId) {
        this.dicId = dicId;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public void setItems(List<DicItem> items) {
        this.items = items;
    }

    public String getDicId() {
        return dicId;
    }

    public long getLastModify() {
        return lastModify;
    }

    public List<DicItem> getItems() {
        return items;
    }



}
