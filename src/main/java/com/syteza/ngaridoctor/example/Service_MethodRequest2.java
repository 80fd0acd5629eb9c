/*
 * Has the same fields, property order, service id, method, response class and null URL as
 * Service_MethodRequest. The difference is that this request object is itself an ArrayList of
 * AppointRecord lists, so it carries list contents alongside phone and role.
 */
package com.syteza.ngaridoctor.example;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import eh.entity.bus.AppointRecord;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 非以下划线开头，统一使用驼峰写法
 */

@JsonPropertyOrder({"phone", "role"})
public class Service_MethodRequest2 extends ArrayList<ArrayList<AppointRecord>> implements BaseRequest{

    public String phone;//参数

    public String role;

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return ExampleResponse1.class;
    }

    @Override
    public String getMethod() {
        return "methodname";
    }

    @Override
    public String getServiceId() {
        return "eh.servicename";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
