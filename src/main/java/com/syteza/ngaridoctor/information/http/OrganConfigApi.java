/*
 * Retrofit call that fetches one organisation's configuration, keyed by the organid query
 * parameter, as an RxJava Observable of ArticleConfig.
 */
package com.syteza.ngaridoctor.information.http;

import com.syteza.ngaridoctor.information.http.response.ArticleConfig;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface OrganConfigApi {

    @GET("api.php/App/getOrganConfig?ngaripro=ngaridoctor")
    Observable<ArticleConfig> getOrganConfig(@Query("organid") int organid);
}
