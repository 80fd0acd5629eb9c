/*
 * Contract that each request implements, with getters for response type, method, service id and
 * URL, all marked @JsonIgnore so Jackson leaves them out of the serialized body.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.lang.reflect.Type;

public interface BaseRequest extends Serializable
    {
        @JsonIgnore
        Type getResponseClass();
        @JsonIgnore
        String getMethod();
        @JsonIgnore
        String getServiceId();
        @JsonIgnore
        String getUrl();
    }
