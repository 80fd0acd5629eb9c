package com.syteza.ngaridoctor.lightlive.bean;

import java.io.Serializable;

/**
 * A course cover or invitation card picture offered for choice, and whether it is the chosen one.
 */
public class CourseCoverBean implements Serializable {
    public String photo;
    public boolean isCheck;
}
