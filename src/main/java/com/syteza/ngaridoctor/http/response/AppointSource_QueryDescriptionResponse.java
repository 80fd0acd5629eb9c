/*
 * Status code plus a list of BodyBean rows. Unlike most responses here, it is not Serializable.
 */
package com.syteza.ngaridoctor.http.response;

import java.util.List;

public class AppointSource_QueryDescriptionResponse {

    public int code;
    public List<BodyBean> body;

}
