/*
 * Declares one remote call that posts a live id to the getLiveUrl method of eh.liveInfoService and
 * emits the reply as a string.
 */
package com.syteza.ngaridoctor.live.api;

import io.reactivex.Observable;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

public interface LiveService {
    @NgariJsonPost(method = "getLiveUrl", serviceId = "eh.liveInfoService")
    @POST("*.jsonRequest")
    Observable<String> getLiveUrl(@ArrayItem String liveId);
}
