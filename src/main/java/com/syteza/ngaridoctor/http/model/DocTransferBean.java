/*
 * Serializable carrier for one Otherdoc record with a picture path and plusFlag, all public.
 */
package com.syteza.ngaridoctor.http.model;

import eh.entity.cdr.Otherdoc;

import java.io.Serializable;

/**
 * 医生介绍
 */

public class DocTransferBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public Otherdoc otherDoc;

    public String picPath;

    public boolean plusFlag;
}
