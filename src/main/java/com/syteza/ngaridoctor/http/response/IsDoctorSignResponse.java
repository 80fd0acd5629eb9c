/*
 * Holds a sign flag and an int signImage value.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

public class IsDoctorSignResponse implements Serializable {

    public boolean flag;

    public int signImage;
}
