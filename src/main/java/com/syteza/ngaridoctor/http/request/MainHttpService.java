/*
 * Declares Retrofit endpoints for the doctor app, each a POST to the relative path "*.jsonRequest"
 * and returning an RxJava Observable. Most calls name their remote method and service through
 * NgariJsonPost and pass their arguments as parameters marked ArrayItem, in declaration order. One
 * call instead sets the service by headers and takes a prebuilt body. Return types vary: several
 * give a raw String that the caller must parse, others give a Boolean, entity DTOs, lists, or a
 * ResponseWraper around a list. Retrofit generates the implementation from this interface, so
 * every call here is declared only through annotations.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.model.ActionItem;
import com.syteza.ngaridoctor.http.model.GetDoctorGroupAndDoctorByDoctorIdResp;
import com.syteza.ngaridoctor.http.model.GroupChatBean;
import com.syteza.ngaridoctor.http.model.UpdateInfoResp;
import com.syteza.ngaridoctor.http.response.ResponseWraper;

import eh.entity.base.Doctor;
import eh.entity.base.UserNotifyConfigDTO;

import io.reactivex.Observable;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.http.ArrayItem;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

public interface MainHttpService {

    @NgariJsonPost(method = "sendVcodeForChangeDoctorMobile", serviceId = "eh.remoteValidateCodeService")
    @POST("*.jsonRequest")
    Observable<String> sendVcodeForChangeDoctorMobile(
            @ArrayItem String newPhone
    );

    /**
     * Takes two arguments, newPone then vcode; swapping the declaration order would swap the
     * values sent.
     */
    @NgariJsonPost(method = "changeMobileForDoctorUser", serviceId = "basic.changeUserMobileService")
    @POST("*.jsonRequest")
    Observable<String> changeMobileForDoctorUser(
            @ArrayItem String newPone,
            @ArrayItem String vcode
    );

    @NgariJsonPost(method = "getUncheckRecipeFlag", serviceId = "eh.recipeCheckService")
    @POST("*.jsonRequest")
    Observable<Boolean> getUncheckRecipeFlag(
            @ArrayItem String doctorId
    );

    /**
     * Both moduleType and key are strings, and the result comes back as an unparsed String.
     */
    @NgariJsonPost(method = "queryConfig", serviceId = "eh.appConfigService")
    @POST("*.jsonRequest")
    Observable<String> queryConfig(
            @ArrayItem String moduleType,
            @ArrayItem String key
    );

    /**
     * setStatus, getUserNotifyConfig and saveOrUpdate all target basic.userNotifyConfigService and
     * return the same UserNotifyConfigDTO type.
     */
    @NgariJsonPost(method = "setStatus", serviceId = "basic.userNotifyConfigService")
    @POST("*.jsonRequest")
    Observable<UserNotifyConfigDTO> setStatus(
            @ArrayItem String userId,
            @ArrayItem String userType,
            @ArrayItem String status
    );

    @NgariJsonPost(method = "getNumInfoOfConsultSet", serviceId = "eh.consultSetService")
    @POST("*.jsonRequest")
    Observable<String> getNumInfoOfConsultSet(
            @ArrayItem String doctorId
    );

    @NgariJsonPost(method = "getUserNotifyConfig", serviceId = "basic.userNotifyConfigService")
    @POST("*.jsonRequest")
    Observable<UserNotifyConfigDTO> getUserNotifyConfig(
            @ArrayItem String userId,
            @ArrayItem String userType
    );

    /**
     * The only call here that takes an org.json JSONObject as its argument.
     */
    @NgariJsonPost(method = "checkOtherAccount", serviceId = "basic.changeUserMobileService")
    @POST("*.jsonRequest")
    Observable<String> checkOtherAccount(
            @ArrayItem JSONObject account
    );

    /**
     * This call takes doctorId as an int, while other calls in this interface pass doctor ids as
     * Strings.
     */
    @NgariJsonPost(method = "getByDoctorIdInUnLogin", serviceId = "eh.unLoginSevice")
    @POST("*.jsonRequest")
    Observable<Doctor> getByDoctorIdInUnLogin(
            @ArrayItem int doctorId
    );

    @NgariJsonPost(method = "saveOrUpdate", serviceId = "basic.userNotifyConfigService")
    @POST("*.jsonRequest")
    Observable<UserNotifyConfigDTO> saveOrUpdate(
            @ArrayItem UserNotifyConfigDTO config
    );
    /**
     * Same service, argument and result type as getMedicalRecordDiscussionData; only the remote
     * method name differs.
     */
    @NgariJsonPost(method = "getGroupsWithOutMRD", serviceId = "eh.meetClinicDiscussionService")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<ArrayList<GroupChatBean>>> getGroupsWithOutMRD(@ArrayItem int docId);

    @NgariJsonPost(method = "getMedicalRecordDiscussionData",serviceId = "eh.meetClinicDiscussionService")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<ArrayList<GroupChatBean>>> getMedicalRecordDiscussionData(@ArrayItem int docId);

    /**
     * Unlike the rest, service and method are set by headers, and the body is passed whole as a RequestBody
     * rather than built from ArrayItem parameters.
     */
    @Headers({
            "X-Service-Id:eh.scratchableService",
            "X-Service-Method:getScratchableOfDoctor"
    })
    @POST("*.jsonRequest")
    Observable<ArrayList<ActionItem>> getScratchableOfDoctor(@Body RequestBody type);

    /**
     * Three int arguments, sent in the order type, idx, curVer; the reply maps to UpdateInfoResp.
     */
    @NgariJsonPost(method = "checkVersion", serviceId = "eh.versionControlEx")
    @POST("*.jsonRequest")
    Observable<UpdateInfoResp> checkVersion(@ArrayItem int type, @ArrayItem int idx, @ArrayItem int curVer);

    /**
     * Four arguments in the order doctor, money, isHistory, start, with the doctor passed as a
     * String; the result is an unparsed String.
     */
    @NgariJsonPost(method = "findMassListWithPage", serviceId = "eh.massRoot")
    @POST("*.jsonRequest")
    Observable<String> findMassListWithPage(@ArrayItem String doctor, @ArrayItem int money, @ArrayItem int isHistory, @ArrayItem int start);

    /**
     * findSendInfoByRootId and repeatSendMassMsg both key on a uuid string under eh.massRoot; only
     * the second also passes a doctorId.
     */
    @NgariJsonPost(method = "findSendInfoByRootId", serviceId = "eh.massRoot")
    @POST("*.jsonRequest")
    Observable<String> findSendInfoByRootId(@ArrayItem String uuid);

    @NgariJsonPost(method = "repeatSendMassMsg", serviceId = "eh.massRoot")
    @POST("*.jsonRequest")
    Observable<String> repeatSendMassMsg(@ArrayItem  String uuid,@ArrayItem String doctorId);

    /**
     * Two int arguments, doctor then groupId, and the reply is a list of
     * GetDoctorGroupAndDoctorByDoctorIdResp.
     */
    @NgariJsonPost(method = "getDoctorGroupAndDoctorByDoctorId", serviceId = "eh.doctorGroup")
    @POST("*.jsonRequest")
    Observable<ArrayList<GetDoctorGroupAndDoctorByDoctorIdResp>> getDoctorGroupAndDoctorByDoctorId(@ArrayItem int doctor,@ArrayItem int groupId);
}
