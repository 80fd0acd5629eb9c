/*
 * Holds one sign-in flag; as a boxed Boolean it may be null.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

/**
 * 描述：用在签到返回
 */

public class OnsiteSignResult implements Serializable {

    public Boolean isSigned;
}
