package com.syteza.ngaridoctor.remoteclinic.http;

import com.syteza.ngaridoctor.http.request.VirtualAccept;
import com.syteza.ngaridoctor.http.response.AppointDateCloudResponse;
import com.syteza.ngaridoctor.http.response.AppointGroupResourcelist;
import com.syteza.ngaridoctor.http.response.AppointRecordResponse;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.http.response.FindReceiveClinicRecordResponse;
import com.syteza.ngaridoctor.http.response.FindRequestClinicRecordResponse;
import com.syteza.ngaridoctor.http.response.QueryOrganByDetailTypeResponse;
import com.syteza.ngaridoctor.remoteclinic.http.response.FindPatientRecordsResponse;

import io.reactivex.Observable;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

/**
 * Server calls of the cloud clinic screens: sources, doctors and hospitals to pick from, the
 * clinic records of the doctor, and taking a clinic on. The same serviceId and method as the
 * request classes in http.request where one exists for the call.
 */
public interface AppointSourceApi {

    /**
     * 云门诊号源日期
     */
    @NgariJsonPost(serviceId = "mc.cloudAppointSourceService", method = "totalByDoctorDateCloud")
    @POST("*.jsonRequest")
    Observable<AppointDateCloudResponse> query(@ArrayItem String doctorId, @ArrayItem int type);

    /**
     * 医生号源(按日期分组),includeCloudSource 1:包含云门诊
     */
    @NgariJsonPost(serviceId = "eh.appointSourceService", method = "searchDoctorDateSourcesWithFlag")
    @POST("*.jsonRequest")
    Observable<AppointGroupResourcelist> getGroupResources(@ArrayItem int doctorId, @ArrayItem int sourceType, @ArrayItem int includeCloudSource);

    /**
     * 搜索可远程门诊的医生
     */
    @NgariJsonPost(serviceId = "eh.queryDoctorListService", method = "searchDoctorsForClinic")
    @POST("*.jsonRequest")
    Observable<DoctorListResponse> queryDoctors(@ArrayItem String doctorName, @ArrayItem int organId, @ArrayItem int depId,
                                                @ArrayItem String date, @ArrayItem int start, @ArrayItem int limit);

    /**
     * 删除一条搜索记录
     */
    @NgariJsonPost(serviceId = "eh.searchContent", method = "deleteOneSearchContent")
    @POST("*.jsonRequest")
    Observable<String> deleteSearchContent(@ArrayItem int doctorId, @ArrayItem String searchContent, @ArrayItem int bussType);

    /**
     * 清空搜索记录
     */
    @NgariJsonPost(serviceId = "eh.searchContent", method = "deleteAllSearchContents")
    @POST("*.jsonRequest")
    Observable<String> clearSearchContent(@ArrayItem int doctorId, @ArrayItem int bussType);

    /**
     * 按类型查询机构
     */
    @NgariJsonPost(serviceId = "eh.queryOrganService", method = "queryOrganByDetailType")
    @POST("*.jsonRequest")
    Observable<QueryOrganByDetailTypeResponse> queryOrganByDetailType(@ArrayItem String searchContent, @ArrayItem String searchArea, @ArrayItem int type);

    /**
     * 分享给我的云门诊记录
     */
    @NgariJsonPost(serviceId = "mc.cloudAppointRecordService", method = "findPatientRecords")
    @POST("*.jsonRequest")
    Observable<FindPatientRecordsResponse> findPatientRecords(@ArrayItem int doctorId, @ArrayItem int organId);

    /**
     * 我申请的云门诊记录(按状态)
     */
    @NgariJsonPost(serviceId = "mc.cloudAppointRecordService", method = "findRequestClinicRecord")
    @POST("*.jsonRequest")
    Observable<FindRequestClinicRecordResponse> findClinicRecords(@ArrayItem int doctorId, @ArrayItem int status, @ArrayItem int start, @ArrayItem int limit);

    /**
     * 我接诊的云门诊记录(按状态)
     */
    @NgariJsonPost(serviceId = "mc.cloudAppointRecordService", method = "findReceiveClinicRecord")
    @POST("*.jsonRequest")
    Observable<FindReceiveClinicRecordResponse> findReceiveRecordsByStatus(@ArrayItem int doctorId, @ArrayItem int status, @ArrayItem int start, @ArrayItem int limit);

    /**
     * 预约单详情
     */
    @NgariJsonPost(serviceId = "eh.appointRecord", method = "getAppointRecordInfoById")
    @POST("*.jsonRequest")
    Observable<AppointRecordResponse> getAppointRecord(@ArrayItem int appointRecordId, @ArrayItem int doctorId);

    /**
     * 该时段是否已有我的预约(能否接诊)
     */
    @NgariJsonPost(serviceId = "eh.cloudRecordService", method = "haveAppointsForMeWithStartTime")
    @POST("*.jsonRequest")
    Observable<Boolean> canReceive(@ArrayItem String telClinicId, @ArrayItem int doctorId);

    /**
     * 执业点受理预约
     */
    @NgariJsonPost(serviceId = "eh.cloudRecordService", method = "receiveVirtualCloud")
    @POST("*.jsonRequest")
    Observable<String> virtualAccept(@ArrayItem VirtualAccept virtualAccept);

    /**
     * 门诊小结
     */
    @NgariJsonPost(serviceId = "eh.appointRecord", method = "addSummary")
    @POST("*.jsonRequest")
    Observable<String> submitSummary(@ArrayItem String clinicId, @ArrayItem int doctorId, @ArrayItem String summary);
}
