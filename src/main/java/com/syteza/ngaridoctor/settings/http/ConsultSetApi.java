/*
 * Declares remote calls made through Retrofit as JSON POSTs to the relative path *.jsonRequest.
 * Each call is routed by the service id and method named in its @NgariJsonPost annotation, and
 * each returns an RxJava Observable of the result.
 */
package com.syteza.ngaridoctor.settings.http;

import com.syteza.ngaridoctor.http.response_legency.GetComplaintDetailByEvaluationIdResponse;

import eh.entity.bus.ConsultSet;

import io.reactivex.Observable;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

/**
 * Two calls, the consult-set add/update and the global property lookup, yield String results; the
 * other two map the reply to typed objects, ConsultSet and
 * GetComplaintDetailByEvaluationIdResponse.
 */
public interface ConsultSetApi {
    /**
     * 新增或更新业务配置
     */
    @NgariJsonPost(method = "addOrupdateConsultSet", serviceId = "eh.consultSet")
    @POST("*.jsonRequest")
    Observable<String> addOrUpdateConsultSet(@ArrayItem ConsultSet consultSet);

    /**
     * 查询业务配置信息
     */
    @NgariJsonPost(method = "getByIdForApp", serviceId = "eh.consultSetService")
    @POST("*.jsonRequest")
    Observable<ConsultSet> getConsultSetById(@ArrayItem int id);

    /**
     * 根据评价id获取投诉详情
     */
    @NgariJsonPost(method = "getComplaintDetailByEvaluationId", serviceId = "ev.evaComplaintRecordService")
    @POST("*.jsonRequest")
    Observable<GetComplaintDetailByEvaluationIdResponse> getComplaintDetailByEvaluationId(@ArrayItem String id);


    /**
     * 获取全局配置项
     */
    @NgariJsonPost(method = "getProperty", serviceId = "eh.globalConfigurationRedis")
    @POST("*.jsonRequest")
    Observable<String> getProperty(@ArrayItem String configKey);


}
