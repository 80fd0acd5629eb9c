/*
 * A request template. Its public phone and role fields are the parameters, and JsonPropertyOrder
 * fixes their JSON order as phone then role. The overrides give the service id, the method name
 * and ExampleResponse1 as the response class, and getUrl returns null.
 */
package com.syteza.ngaridoctor.example;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * 非以下划线开头，统一使用驼峰写法，首字母小写
 */

@JsonPropertyOrder({"phone", "role"})
public class Service_MethodRequest implements BaseRequest{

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
