/*
 * Declares Retrofit endpoints for the doctor app's patient features: follow-up plans and
 * schedules, health indicators and forms, relation labels, rankings and thumbs-up, and bless
 * cards. Every method posts to the same relative path "*.jsonRequest". The remote operation is
 * chosen by the serviceId and method in @NgariJsonPost, except in addFollowPlan, which sets them
 * as X-Service-Id and X-Service-Method headers. Each parameter is marked @ArrayItem, so reordering
 * or retyping parameters changes what a call sends. The results are RxJava 2 Observables, and with
 * Retrofit's RxJava adapter the request is made only on subscription. Two Java methods map to the
 * same remote batchSaveLabelFullSupport with different parameter and return types.
 */
package com.syteza.ngaridoctor.patient.http;

import com.syteza.ngaridoctor.http.model.FindConcernPatientBean;
import com.syteza.ngaridoctor.http.model.VisitFormBean;
import com.syteza.ngaridoctor.http.response.FollowFindPlanListByMpidResponse;
import com.syteza.ngaridoctor.http.response.PatientIndicatorResponse;
import com.syteza.ngaridoctor.http.response_legency.SaveTagResponse;
import com.syteza.ngaridoctor.patient.http.model.DoctorLabel;
import com.syteza.ngaridoctor.patient.http.request.AddFollowupRequest;
import com.syteza.ngaridoctor.patient.http.request.CancelSignRecordVO;
import com.syteza.ngaridoctor.patient.http.request.QueryDoctortheme;
import com.syteza.ngaridoctor.patient.http.request.RankFeedbackRequest;
import com.syteza.ngaridoctor.patient.http.request.RankingQueryVO;
import com.syteza.ngaridoctor.patient.http.response.BlessCardList;
import com.syteza.ngaridoctor.patient.http.response.ChatMemberResponse;
import com.syteza.ngaridoctor.patient.http.response.DoctorTheme;
import com.syteza.ngaridoctor.patient.http.response.Feedback;
import com.syteza.ngaridoctor.patient.http.response.QueryHistoryAnswerResponse;
import com.syteza.ngaridoctor.patient.http.response.QueryTodayManagementResponse;
import com.syteza.ngaridoctor.patient.http.response.RankMessageResponse;
import com.syteza.ngaridoctor.patient.http.response.Rankbasics;
import com.syteza.ngaridoctor.patient.http.response.RankingInfo;
import com.syteza.ngaridoctor.patient.http.response.RankingMedal;
import com.syteza.ngaridoctor.patient.http.response.ResultWrapper;

import eh.entity.base.DatePatient;
import eh.entity.base.Doctor;
import eh.entity.bus.Advice;
import eh.entity.mpi.FollowupFormChanged;
import eh.entity.mpi.LabelGroup;
import eh.entity.mpi.ModelMap;
import eh.entity.mpi.PatientIndicator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.ArrayItem;
import retrofit2.http.Headers;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

/**
 * 新患者http接口
 * */
public interface PatientExtraHttpApi {
    /**
     * The Java name differs from the remote method findModuleInfoById, as with
     * findPossibleKnownPatient and findNewPatientIndicators. Search by the annotation string when
     * tracing a server call. One int moduleId is sent, and a single ModelMap is emitted.
     */
    @NgariJsonPost(method = "findModuleInfoById", serviceId = "eh.followQueryService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<ModelMap>findModuleInfo(@ArrayItem int  moduleId);


    /**
     * 根据分组标志和机构id查询医生信息
     */
    @NgariJsonPost(method = "findDoctorInfoByGroupFlag", serviceId = "eh.doctorGroup")
    @POST("*.jsonRequest")
    io.reactivex.Observable<ArrayList<Doctor>> findDoctorsByGroupFlag(@ArrayItem int groupFlag, @ArrayItem int organId);

    /**
     * 添加随访计划
     */
    @Headers({"X-Service-Id:eh.followAddService", "X-Service-Method:addFollowPlanExt"})
    @POST("*.jsonRequest")
    io.reactivex.Observable<Boolean> addFollowPlan(@ArrayItem AddFollowupRequest request);

    /**
     * 取消签约记录
     */
    @NgariJsonPost(method = "cancelSignRecord", serviceId = "eh.signRecordService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<String> cancelSignRecord(@ArrayItem CancelSignRecordVO request);

    /**
     * 查询主题
     */
    @NgariJsonPost(method = "queryDoctortheme", serviceId = "eh.doctorthemeService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<ResultWrapper<ArrayList<DoctorTheme>>> queryDoctorTheme(@ArrayItem QueryDoctortheme request);

    /**
     * 查询排名详情
     */
    @NgariJsonPost(method = "queryRankIngInfo", serviceId = "eh.rankingInfoService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<ResultWrapper<ArrayList<RankingInfo>>> queryRankingInfo(@ArrayItem RankingQueryVO request);

    /**
     * 排名获取点赞总数
     */
    @NgariJsonPost(method = "getDocThumbsUpNum", serviceId = "eh.rankingInfoService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<ResultWrapper<Integer>> getDocThumbsUpNum(@ArrayItem int requestDoctor, @ArrayItem String responseDoctor);

    /**
     * 排名点赞
     */
    @NgariJsonPost(method = "rankThumbsUp", serviceId = "eh.rankingInfoService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<String> rankThumbsUp(@ArrayItem RankFeedbackRequest request);

    /**
     * 保存意见反馈
     */
    @NgariJsonPost(method = "saveAdvice", serviceId = "eh.advice")
    @POST("*.jsonRequest")
    io.reactivex.Observable<String> saveAdvice(@ArrayItem Advice advice);

    /**
     * Paged by int start and limit after doctorId. It emits one BlessCardList object rather than
     * an ArrayList, unlike most list queries here.
     */
    @NgariJsonPost(method = "findBlessCardListByDoctorId", serviceId = "eh.mindGiftService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<BlessCardList> findBlessCardList(@ArrayItem int doctorId, @ArrayItem int start, @ArrayItem int limit);

    /**
     * 查询排名会话详情
     */
    @NgariJsonPost(method = "queryRankSessionDetail", serviceId = "eh.sessionDetailService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<RankMessageResponse> queryRankSessionDetail(@ArrayItem int mpiId, @ArrayItem int start, @ArrayItem int limit, @ArrayItem int doctorId, @ArrayItem String label);

    /**
     * 获取疑似经识别患者
     */
    @NgariJsonPost(method = "findPossibleKnowPatient", serviceId = "eh.patientService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<FindConcernPatientBean> findPossibleKnownPatient(@ArrayItem int doctorId, @ArrayItem int organId, @ArrayItem int patientCard, @ArrayItem int relationDoctor);

    /***
     * 查询今日管理
     */
    @NgariJsonPost(method = "findFollowPatientByDate", serviceId = "eh.followQueryService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<QueryTodayManagementResponse> findFollowPatientByDate(@ArrayItem int day, @ArrayItem String orderField, @ArrayItem int requestDoctorId,
                                                                         @ArrayItem int requestOrgan, @ArrayItem int start, @ArrayItem int limit);


    //保存医生标签
    @NgariJsonPost(method = "saveDoctorLabel", serviceId = "eh.doctorLabelService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<String> saveDoctorLabel(@ArrayItem DoctorLabel label, @ArrayItem String doctor);

    //查询患者指标集合
    @NgariJsonPost(method = "findSpePatientIndicators", serviceId = "eh.healthIndicatorService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<ArrayList<PatientIndicator>> findSpePatientIndicators(@ArrayItem int doctorId, @ArrayItem String mpiId, @ArrayItem int days, @ArrayItem String startDate, @ArrayItem String endDate);

    //查询医生标签
    @NgariJsonPost(method = "findLabelByDoctorId", serviceId = "eh.doctorLabelService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<ArrayList<String>> findLabelByDoctorId(@ArrayItem String doctor);

    //获取随访群组成员
    @NgariJsonPost(method = "getFollowGroupMembers", serviceId = "eh.followChatService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<ChatMemberResponse> getFollowGroupMembers(@ArrayItem String requestMpiId, @ArrayItem int followPlanId);

    /**
     * 通过follow name查找followplan表
     */
    @NgariJsonPost(method = "findPlanListWithName", serviceId = "eh.followQueryService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<FollowFindPlanListByMpidResponse> findPlanListWithName(@ArrayItem String searchString, @ArrayItem int requestDoctor, @ArrayItem int startIndex, @ArrayItem int Limit);

    /**
     * chatStatus is a boxed Boolean, so a null can be passed, unlike primitive flags such as
     * recordAnswer in deleteAbnormalPlan. The mpiId is sent as a String.
     */
    @NgariJsonPost(method = "changeChatStatus", serviceId = "eh.followChatService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<Boolean> changeChatStatus(@ArrayItem String mpiId, @ArrayItem Boolean chatStatus);

    /**
     * doctorId is a String here, while calls such as visitAssessEntrance take it as an int, so
     * callers convert it before calling. The month string is sent unchanged.
     */
    @NgariJsonPost(method = "findMyScheduleWithMonth", serviceId = "eh.followQueryService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<ArrayList<String>> findMyScheduleWithMonth(@ArrayItem String doctorId, @ArrayItem String month);

    /**
     * Shares followQueryService with findModuleInfo and getModuleIds. It sends mpiId and
     * functionName as Strings and doctorId as an int, and it emits a list of Integers.
     */
    @NgariJsonPost(method = "queryModuleList", serviceId = "eh.followQueryService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<ArrayList<Integer>> queryModuleList(@ArrayItem String mpiId, @ArrayItem String functionName, @ArrayItem int doctorId);

    //查询指标记录
    @NgariJsonPost(method = "findNewPatientIndicatorsWithRedDot", serviceId = "eh.healthIndicatorService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<ArrayList<PatientIndicatorResponse>> findNewPatientIndicators(@ArrayItem String mpiId, @ArrayItem String algorithmType, @ArrayItem int start, @ArrayItem int limit);

    /**
     * 患者首页某天某个tab（随访、就诊、预诊…）下有患者的管理模块id，按顺序
     */
    @NgariJsonPost(method = "getModuleIds", serviceId = "eh.followQueryService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<ArrayList<Integer>> getModuleIds(@ArrayItem String doctorId, @ArrayItem String date, @ArrayItem int tab);

    /**
     * 患者首页某天某个tab下的患者，从lastModuleId所在模块起分页
     */
    @NgariJsonPost(method = "getDatePatients", serviceId = "eh.followQueryService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<ArrayList<DatePatient>> getDatePatients(@ArrayItem String doctorId, @ArrayItem String date, @ArrayItem Integer lastModuleId, @ArrayItem List<Integer> moduleIds, @ArrayItem int tab, @ArrayItem int start, @ArrayItem int limit);

    //自定义管理计划
    @NgariJsonPost(method = "findDatePatientWithType", serviceId = "eh.followQueryService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<ArrayList<DatePatient>> findDatePatientWithType(@ArrayItem String date, @ArrayItem String doctorId, @ArrayItem Integer noticeType, @ArrayItem List<Integer> templateTypeList, @ArrayItem int offset, @ArrayItem int pageNumber, @ArrayItem int queryType);

    /**
     * Sends only the int doctorId; the reply is parsed into a single VisitFormBean.
     */
    @NgariJsonPost(method = "visitAssessEntrance", serviceId = "eh.healthAssessService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<VisitFormBean> visitAssessEntrance(@ArrayItem int doctorId);


    /**
     * Takes six positional arguments: three Strings and then three ints. Swapping startDate with
     * endDate, or any two of the ints, still compiles but sends different values.
     */
    @NgariJsonPost(method = "queryBySpecifyTime", serviceId = "eh.abnormalPlanService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<FollowupFormChanged> queryBySpecifyTime(@ArrayItem String startDate, @ArrayItem String endDate, @ArrayItem String orderField, @ArrayItem int followChartType, @ArrayItem int origin, @ArrayItem int doctorId);

    /**
     * Removes several abnormal plans in one request, together with the recordAnswer flag and
     * doctorId. The list is sent as given; no client-side check rejects an empty list.
     */
    @NgariJsonPost(method = "deleteAbnormalPlan", serviceId = "eh.abnormalPlanService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<Boolean> deleteAbnormalPlan(@ArrayItem ArrayList<String> abnormalPlanIdList, @ArrayItem boolean recordAnswer, @ArrayItem int doctorId);

    /**
     * 为一批mpi添加同一个标签
     */
    @NgariJsonPost(method = "batchSaveLabelFullSupport", serviceId = "eh.relationLabel")
    @POST("*.jsonRequest")
    io.reactivex.Observable<SaveTagResponse.BodyBean> batchSaveLabelFullSupport(@ArrayItem boolean isServicePack, @ArrayItem int doctorId, @ArrayItem int organId, @ArrayItem ArrayList<String> mpiIds, @ArrayItem ArrayList<String> body);

    //查询相同标签
    @NgariJsonPost(method = "querySameLabel", serviceId = "eh.relationLabel")
    @POST("*.jsonRequest")
    io.reactivex.Observable<ArrayList<String>> querySameLabel(@ArrayItem boolean isServicePack, @ArrayItem String servicePackId, @ArrayItem int labelId, @ArrayItem String mpiId, @ArrayItem List<Integer> labelCategories);

    //批量更新标签
    @NgariJsonPost(method = "batchUpdateLabel", serviceId = "eh.relationLabel")
    @POST("*.jsonRequest")
    io.reactivex.Observable<String> batchUpdateLabel(@ArrayItem boolean isServicePack, @ArrayItem String operationServicePackId, @ArrayItem int organId, @ArrayItem String operationRelationTagName, @ArrayItem List<String> mpiIds, @ArrayItem List<String> SelectedIds, @ArrayItem List<Integer> labelCategories);


    /**
     * 为一批mpi添加同一个标签
     */
    @NgariJsonPost(method = "batchSaveLabelFullSupport", serviceId = "eh.relationLabel")
    @POST("*.jsonRequest")
    io.reactivex.Observable<String> batchSaveLabelFullSupportByList(@ArrayItem boolean isServicePack, @ArrayItem String servicePackId, @ArrayItem int organId, @ArrayItem List<String> mpiIds, @ArrayItem List<String> relationLabelQueryResult);


    /**
     * 查询 随访问卷答案
     */
    @NgariJsonPost(method = "queryHistoryAnswer", serviceId = "eh.abnormalPlanService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<QueryHistoryAnswerResponse> queryHistoryAnswer(@ArrayItem int doctorId, @ArrayItem String followPlanId);

    /**
     * 查询当前用户是否点赞
     */
    @NgariJsonPost(method = "checkThumbsUp", serviceId = "eh.rankingInfoService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<ResultWrapper<Boolean>> checkThumbsUp(@ArrayItem RankFeedbackRequest request);

    /**
     * 排名获取点赞列表
     */
    @NgariJsonPost(method = "queryDocThumbsUp", serviceId = "eh.rankingInfoService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<ResultWrapper<ArrayList<Feedback>>> queryDocThumbsUp(@ArrayItem RankingQueryVO request);

    /**
     * 查询患者标签列表
     */
    @NgariJsonPost(method = "getLabelListForPatient", serviceId = "eh.relationDoctor")
    @POST("*.jsonRequest")
    io.reactivex.Observable<LabelGroup> getLabelListForPatient(@ArrayItem String mpiId, @ArrayItem int mode, @ArrayItem int doctorId, @ArrayItem int organId);

    /**
     * Both ids are Strings, and the reply is a raw String that the caller must interpret itself.
     */
    @NgariJsonPost(method = "queryDeleted", serviceId = "eh.healthAssessService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<String> queryDeleted(@ArrayItem String doctorId, @ArrayItem String mpiId);

    /**
     * Returns the doctor-wide LabelGroup for an int doctorId. getLabelListForPatient returns the
     * same type but also takes mpiId, mode and organId.
     */
    @NgariJsonPost(method = "getLabelGroup", serviceId = "eh.relationDoctor")
    @POST("*.jsonRequest")
    io.reactivex.Observable<LabelGroup> getLabelGroup(@ArrayItem int doctorId);

    /**
     * Uses the same RankingQueryVO request type as queryRankingInfo, queryDocThumbsUp and
     * queryRankbasics. The list arrives inside ResultWrapper, so callers unwrap it before reading
     * the medals.
     */
    @NgariJsonPost(method = "getMedalItemByQuery", serviceId = "eh.rankingMedalitemService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<ResultWrapper<ArrayList<RankingMedal>>> getMedalItemByQuery(@ArrayItem RankingQueryVO request);

    /***
     * 删除表单答案
     * @param doctorId 医生ID
     */
    @NgariJsonPost(method = "deleteFormAnswer", serviceId = "eh.healthAssessService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<Boolean> deleteFormAnswer(@ArrayItem String doctorId, @ArrayItem String pagePlaceholder);

    /**
     * Goes to rankingbasicsService instead of rankingInfoService, but takes the same
     * RankingQueryVO and returns the same ResultWrapper shape around a list.
     */
    @NgariJsonPost(method = "queryRankbasics", serviceId = "eh.rankingbasicsService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<ResultWrapper<ArrayList<Rankbasics>>> queryRankbasics(@ArrayItem RankingQueryVO request);

    /**
     * 删除现有标签
     */
    @NgariJsonPost(method = "deleteRelationLabelById", serviceId = "eh.relationLabel")
    @POST("*.jsonRequest")
    io.reactivex.Observable<String> deleteRelationLabelById(@ArrayItem String relationLabelId, @ArrayItem String organId);

    /**
     * 查询各类型的随访数量
     * @param doctorId 医生id
     */
    @NgariJsonPost(method = "getTypeCount", serviceId = "eh.followQueryService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<String> getTypeCount(@ArrayItem String doctorId, @ArrayItem String date);
}
