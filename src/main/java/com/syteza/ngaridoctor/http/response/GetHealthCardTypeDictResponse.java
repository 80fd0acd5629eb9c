/*
 * Holds a dictionary id, a last-modify value and YibaotypeModel items; the fields are public and
 * also have plain accessors, so both routes reach the same values.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.YibaotypeModel;

import java.io.Serializable;
import java.util.List;

public class GetHealthCardTypeDictResponse implements Serializable {
    public void setDicId(String dicId) {
        this.dicId = dicId;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public void setItems(List<YibaotypeModel> items) {
        this.items = items;
    }

    public String getDicId() {
        return dicId;
    }

    public long getLastModify() {
        return lastModify;
    }

    public List<YibaotypeModel> getItems() {
        return items;
    }

    /**
     * lastModify is a long here, unlike the String lastModify in the health profile dictionary.
     */
    public String dicId;
    public long lastModify;
    public List<YibaotypeModel> items;
}
