/*
 * Declares Retrofit endpoints that each POST to the same "*.jsonRequest" path and return an RxJava
 * Observable of the parsed response. The remote service and method are chosen per call by
 * annotation rather than by URL. Four calls use NgariJsonPost with ArrayItem-marked parameters.
 * getHotCourseTab instead names its service and method through X-Service-Id and X-Service-Method
 * headers and takes a caller-built RequestBody.
 */
package com.syteza.ngaridoctor.lightlive.https;

import com.syteza.ngaridoctor.lightlive.bean.CourseBean;
import com.syteza.ngaridoctor.lightlive.https.response.AllCourseList;
import com.syteza.ngaridoctor.lightlive.https.response.DraftList;
import com.syteza.ngaridoctor.lightlive.https.response.Live_createOrUpdateCourseResponse;

import io.reactivex.Observable;

import java.util.ArrayList;

import okhttp3.RequestBody;

import retrofit2.http.ArrayItem;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

/**
 * The two draft-list queries take the same doctorId, status and hailFellowId arguments and return
 * DraftList. The course search pages with start and limit integers.
 */
public interface CourseDraftApi {
    /**
     * 草稿箱列表
     */
    @NgariJsonPost(serviceId = "live.doctorLiveCourseService", method = "findCourseDraftList")
    @POST("*.jsonRequest")
    Observable<DraftList> findCourseDraftList
            (@ArrayItem int doctorId, @ArrayItem int status, @ArrayItem int hailFellowId);

    /**
     * 创建或更新课程草稿
     */
    @NgariJsonPost(serviceId = "live.requestCourseService", method = "createOrUpdateCourseDraft")
    @POST("*.jsonRequest")
    Observable<Live_createOrUpdateCourseResponse> createOrUpdateCourseDraft
            (@ArrayItem CourseBean courseBean);

    /**
     * 搜索课程列表
     */
    @NgariJsonPost(serviceId = "live.doctorLiveCourseService", method = "searchAllCourseList")
    @POST("*.jsonRequest")
    Observable<AllCourseList> searchAllCourseList
            (@ArrayItem String courseName, @ArrayItem int start, @ArrayItem int limit);

    /**
     * 课程热门标签列表
     */
    @Headers({"X-Service-Id:live.unLoginCourseService", "X-Service-Method:getHotCourseTab"})
    @POST("*.jsonRequest")
    Observable<ArrayList<String>> getHotCourseTab
            (@Body RequestBody requestBody);

    /**
     * 离线课程草稿列表
     */
    @NgariJsonPost(serviceId = "live.doctorLiveCourseService", method = "findOffLineCourseDraftListByDoctorId")
    @POST("*.jsonRequest")
    Observable<DraftList> findOffLineCourseDraftListByDoctorId
            (@ArrayItem int doctorId, @ArrayItem int status, @ArrayItem int hailFellowId);
}
