/*
 * Request for uploadDocIndexs on eh.otherdocService whose body is the object itself, an ArrayList
 * of ArrayList of EMRAddBean. Jackson writes it as nested arrays, one inner array per added list;
 * no response type is named.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import eh.entity.cdr.EMRAddBean;

import java.io.Serializable;
import java.util.ArrayList;

@JsonPropertyOrder(value = {"phone", "role"})
public class UploadDocIndexsRequest extends ArrayList<ArrayList<EMRAddBean>> implements BaseRequest {


    @Override
    public String getMethod() {
        return "uploadDocIndexs";
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.otherdocService";
    }

    @Override
    public String getUrl() {
        return null;
    }

}
