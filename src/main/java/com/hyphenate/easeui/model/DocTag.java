package com.hyphenate.easeui.model;

import java.io.Serializable;

/**
 * One page of the photo viewer: type 0 is an image at url, type 1 a PDF whose url holds the file id.
 */
public class DocTag implements Serializable {
    public int type;
    public String url;

    public DocTag(int type, String url) {
        this.type = type;
        this.url = url;
    }
}
