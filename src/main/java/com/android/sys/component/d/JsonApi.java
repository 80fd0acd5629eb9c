/*
 * Retrofit service that posts a prepared JSON body to the "*.jsonRequest" path and emits the reply
 * as a Jackson tree.
 */
package com.android.sys.component.d;

import com.fasterxml.jackson.databind.JsonNode;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface JsonApi {

    @POST("*.jsonRequest")
    Observable<JsonNode> postJson(@Body RequestBody body);

}
