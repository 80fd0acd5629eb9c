/*
 * Retrofit interface for the login endpoints: password and third-party login returning user info,
 * client id registration, logout, and two calls sent through the shared jsonRequest endpoint with
 * positional arguments.
 */
package com.syteza.ngaridoctor.loginsdk;

import com.syteza.ngaridoctor.http.request_legency.UserLoginRequest;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.loginsdk.entry.ClientInfo;
import com.syteza.ngaridoctor.loginsdk.entry.LoginParams;

import io.reactivex.Observable;

import retrofit2.http.ArrayItem;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

public interface LoginService {

    @POST("logon/login")
    Observable<UserInfoResponse> login(@Body UserLoginRequest request);

    @POST("logon/tlogin")
    Observable<UserInfoResponse> thirdPartLogin(@Body LoginParams params);

    /**
     * LoginManager.initClientId sends a freshly constructed ClientInfo here and stores the
     * returned string as the client id.
     */
    @POST("logon/client")
    Observable<String> requestClientId(@Body ClientInfo data);

    @GET("logon/logout")
    Observable<Object> logout();

    @NgariJsonPost(serviceId = "basic.userAgreementService", method = "updateAgreeStatus")
    @POST("*.jsonRequest")
    Observable<String> updateAgreeStatus(@ArrayItem String userId, @ArrayItem String rid, @ArrayItem String status);

    /**
     * LoginManager.fetchSdkConfig passes the app type, group and third-party app key; it parses
     * the reply as JSON holding a props object.
     */
    @NgariJsonPost(serviceId = "eh.appConfigService", method = "queryConfigForSDK")
    @POST("*.jsonRequest")
    Observable<String> queryConfigForSDK(@ArrayItem String appType,@ArrayItem String groupId, @ArrayItem String appKey);
}
