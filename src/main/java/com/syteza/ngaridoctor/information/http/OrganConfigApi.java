package com.syteza.ngaridoctor.information.http;

import com.syteza.ngaridoctor.information.http.response.ArticleConfig;

import io.reactivex.i;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit appends organid to the fixed ngaripro parameter already in the path.
 */
public interface OrganConfigApi {

    @GET("api.php/App/getOrganConfig?ngaripro=ngaridoctor")
    i<ArticleConfig> getOrganConfig(@Query("organid") int organid);
}
