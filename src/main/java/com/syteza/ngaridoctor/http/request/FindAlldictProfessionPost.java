/*
 * Fetches a dictionary item list from eh.unLoginSevice's getAllProfessionTeam, parsed as
 * DictItemList, using a key and a dictionary flag.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.DictItemList;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"key","flag"})
public class FindAlldictProfessionPost implements BaseRequest {

    public String key;
    // Left at 0, the request asks for the doctor dictionary; set it before sending to get another
    // category.
    public int flag=0; //字典类别，1：医院，0：医生,2:医院等级

    @Override
    public Type getResponseClass() {
        return DictItemList.class;
    }

    @Override
    public String getMethod() {
        return "getAllProfessionTeam";
    }

    @Override
    public String getServiceId() {
        return "eh.unLoginSevice";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
