package com.syteza.ngaridoctor.http;

import com.syteza.ngaridoctor.http.response.ResponseWraper;

import io.reactivex.Observable;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

/**
 * 会诊
 */
public interface MeetClinicApi {
    /**
     * 是否需要支付
     */
    @NgariJsonPost(serviceId = "mc.meetClinicPayService", method = "getPayFlag")
    @POST("*.jsonRequest")
    Observable<Integer> getPayFlag(@ArrayItem int meetClinicId);

    /**
     * 保存或更新 HwToken
     */
    @NgariJsonPost(serviceId = "eh.hwTokenService", method = "saveOrUpdateHwToken")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<Boolean>> saveOrUpdateHwToken(@ArrayItem Integer id, @ArrayItem String token, @ArrayItem Byte userType);

    /**
     * 获取会诊支付链接
     */
    @NgariJsonPost(serviceId = "eh.meetClinicFeeService", method = "getUrlByMeetclinicId")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<String>> getUrlByMeetclinicId(@ArrayItem String meetClinicId, @ArrayItem String openId, @ArrayItem double accessToken, @ArrayItem String sourceType);
}
