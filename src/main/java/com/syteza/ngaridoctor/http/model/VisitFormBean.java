/*
 * Public-field pair of a url and a visitFlag boolean.
 */
package com.syteza.ngaridoctor.http.model;

public class VisitFormBean {
    public String url;
    public boolean visitFlag;
}
