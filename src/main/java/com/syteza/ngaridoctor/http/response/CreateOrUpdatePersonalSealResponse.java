/*
 * Serializable result flag plus the integer file id of the saved seal.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

public class CreateOrUpdatePersonalSealResponse implements Serializable {

    public boolean resultFlag;
    public int fileId;
}
