/*
 * Pairs a list of file path strings with an integer document type. The list is stored and returned
 * by reference, and there are no setters, so both values are fixed at construction.
 */
package com.syteza.ngaridoctor.event;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotoMarkEvent implements Serializable {
    private ArrayList<String> pathList;
    private int doctype;
    public PhotoMarkEvent(ArrayList<String> pathList, int doctype) {
        this.pathList=pathList;
        this.doctype=doctype;
    }

    public ArrayList<String> getPathList() {
        return pathList;
    }

    public int getDoctype() {
        return doctype;
    }
}
