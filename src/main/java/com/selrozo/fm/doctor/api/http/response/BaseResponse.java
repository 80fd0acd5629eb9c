/*
 * Shared reply shape with an int success value and an err string; it implements Serializable.
 */
package com.selrozo.fm.doctor.api.http.response;

import java.io.Serializable;

public class BaseResponse implements Serializable {
    public int success;
    public String err;

}
