package com.syteza.ngaridoctor.lightlive.bean;

import java.io.Serializable;

/**
 * A course tag being edited, and whether it is the selected one.
 */
public class Label implements Serializable {
    public String content;
    public boolean isCheck;
}
