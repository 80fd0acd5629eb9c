/*
 * Serializable dictionary entry pairing a key with display text, a leaf flag, an index and an
 * mcode string, exposed both as public fields and through accessors.
 */
package com.syteza.ngaridoctor.http.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class DicItem implements Serializable {

    public String key;

    public String text;

    public boolean leaf;

    public int index;

    /**
     * Jackson skips parentText when reading or writing, and it has no accessor, so it is set only
     * by direct assignment.
     */
    @JsonIgnore
    public String parentText;

    public String mcode;

    public void setKey(String key) {
        this.key = key;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMcode(String mcode) {
        this.mcode = mcode;
    }

    public String getKey() {
        return this.key;
    }

    public String getText() {
        return this.text;
    }

    public boolean isLeaf() {
        return this.leaf;
    }

    public int getIndex() {
        return this.index;
    }

    public String getMcode() {
        return this.mcode;
    }

    /**
     * Returns text alone, so string conversion shows the display text, and toString returns null
     * when text is unset.
     */
    @Override
    public String toString() {
        return text;
    }
}
