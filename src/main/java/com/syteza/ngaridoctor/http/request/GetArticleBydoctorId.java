/*
 * Carries a doctor id and a paging window for the getArticleBydoctorId method of
 * eh.informationService, with no URL, and declares a list of ArticleEntry as the expected result.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;

@JsonPropertyOrder({"doctorId", "start", "limit"})
public class GetArticleBydoctorId implements BaseRequest {
    public String doctorId;
    public int start;
    // start defaults to 0 and limit to 10, so an untouched request sends start 0 and limit 10.
    public int limit = 10;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public Type getResponseClass() {
        // Builds the generic type ArrayList<ArticleEntry> through Jackson's TypeFactory, since a
        // class literal alone cannot carry the element type.
        return TypeFactory.defaultInstance().constructParametrizedType(ArrayList.class, ArrayList.class, ArticleEntry.class);
    }

    @Override
    public String getMethod() {
        return "getArticleBydoctorId";
    }

    @Override
    public String getServiceId() {
        return "eh.informationService";
    }

}
