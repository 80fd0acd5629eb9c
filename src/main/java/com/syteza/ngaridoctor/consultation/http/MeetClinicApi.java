/*
 * Declares the remote calls for consultation meetings: payment details and channels, accepting,
 * cancelling, finishing and refunding, doctor search, patient lookup, discussion group management,
 * video-call checks and image records. Every method posts to the one relative path *.jsonRequest.
 * The remote service and method are named only in @NgariJsonPost, so a Java method name can differ
 * from the remote one, as fetchPayDetail calls getPayMeetClinicDetail. Each result comes back as
 * an RxJava Observable of the decoded type, and the interface holds no state.
 */
package com.syteza.ngaridoctor.consultation.http;

import com.syteza.ngaridoctor.consultation.http.model.DocDetail;
import com.syteza.ngaridoctor.consultation.http.model.PayMeetClinicAcceptRequestBean;
import com.syteza.ngaridoctor.consultation.http.model.PayMeetClinicRefuseRequestBean;
import com.syteza.ngaridoctor.consultation.http.response.MeetClinicPayDetailResponse;
import com.syteza.ngaridoctor.consultation.http.response.MeetingIsValid;
import com.syteza.ngaridoctor.consultation.http.response.PayChannelResponse;
import com.syteza.ngaridoctor.http.model.GroupChatBean;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.http.response.VideoCallMeetingValvirexResponse;

import eh.entity.base.Doctor;
import eh.entity.mpi.Patient;

import io.reactivex.Observable;

import java.util.ArrayList;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

public interface MeetClinicApi {
    /**
     * All three arguments are int (meeting id, operator id, pay-money type), so the compiler would
     * not catch two of them being swapped.
     */
    @NgariJsonPost(method = "getPayMeetClinicDetail", serviceId = "mc.meetClinicPayDetailService")
    @POST("*.jsonRequest")
    Observable<MeetClinicPayDetailResponse> fetchPayDetail(
        @ArrayItem int meetClinicId,
        @ArrayItem int operId,
        @ArrayItem int payMoneyType);

    /**
     * Sends only the meeting id to mc.meetClinicService; the reply is taken as a raw String, not a
     * parsed object.
     */
    @NgariJsonPost(method = "updateStatusToAccepted", serviceId = "mc.meetClinicService")
    @POST("*.jsonRequest")
    Observable<String> acceptMeetClinic(
        @ArrayItem int meetClinicId);

    /**
     * Beside the String name, three int arguments (organ id, doctor id, meeting type) narrow the
     * search, and full Doctor entities come back.
     */
    @NgariJsonPost(method = "findDoctorByNameLikeWithHistory", serviceId = "mc.meetClinicService")
    @POST("*.jsonRequest")
    Observable<ArrayList<Doctor>> searchDoctorsWithHistory(
        @ArrayItem int organId,
        @ArrayItem int doctorId,
        @ArrayItem String name,
        @ArrayItem int meetClinicType);

    /**
     * Cancels a paid meeting with a free-text cause on its own service, mc.cancelMeetClinic, not
     * on mc.meetClinicService.
     */
    @NgariJsonPost(method = "cancelPayMeetclinic", serviceId = "mc.cancelMeetClinic")
    @POST("*.jsonRequest")
    Observable<String> cancelPayMeetClinic(
        @ArrayItem int meetclinicId,
        @ArrayItem String cause);

    /**
     * Builds a discussion group for one meeting from a list of doctor ids and a name, and returns
     * the new group as a GroupChatBean.
     */
    @NgariJsonPost(method = "creatMedicalRecordDiscussionGroup", serviceId = "mc.meetClinicGroupService")
    @POST("*.jsonRequest")
    Observable<GroupChatBean> createDiscussionGroup(
        @ArrayItem int meetClinicId,
        @ArrayItem ArrayList<Integer> doctorIds,
        @ArrayItem String groupName);

    /**
     * Accepting and refusing a charged meeting both go to mc.refusePayMeetClinicService and each
     * send one bean; the refuse bean carries the same ids plus a cause.
     */
    @NgariJsonPost(method = "acceptByTargetDoc", serviceId = "mc.refusePayMeetClinicService")
    @POST("*.jsonRequest")
    Observable<Boolean> acceptPayment(@ArrayItem PayMeetClinicAcceptRequestBean request);

    /**
     * The refusal cause travels inside the bean rather than as a separate argument.
     */
    @NgariJsonPost(method = "refuseChargeMeetClinic", serviceId = "mc.refusePayMeetClinicService")
    @POST("*.jsonRequest")
    Observable<Boolean> refusePayment(@ArrayItem PayMeetClinicRefuseRequestBean request);

    /**
     * Goes to eh.patientService, outside the mc.* services, sending a whole Patient with an
     * operator id and a work type and receiving a Patient back.
     */
    @NgariJsonPost(method = "getOrUpdatePatient", serviceId = "eh.patientService")
    @POST("*.jsonRequest")
    Observable<Patient> fetchOrUpdatePatient(@ArrayItem Patient patient, @ArrayItem int operId, @ArrayItem int workType);

    /**
     * The group calls from here on are keyed by a String group id, whereas the meeting calls use
     * an int meeting id.
     */
    @NgariJsonPost(method = "getTitleByGroupId", serviceId = "mc.meetClinicGroupService")
    @POST("*.jsonRequest")
    Observable<String> getGroupTitle(@ArrayItem String groupId);

    @NgariJsonPost(method = "findDoctorsByGroupId", serviceId = "mc.meetClinicGroupMemberService")
    @POST("*.jsonRequest")
    Observable<ArrayList<Doctor>> findGroupDoctors(@ArrayItem String groupId);


    /**
     * Asks whether the given doctor owns the group.
     */
    @NgariJsonPost(method = "isOwner", serviceId = "mc.meetClinicGroupMemberService")
    @POST("*.jsonRequest")
    Observable<Boolean> isGroupOwner(@ArrayItem String groupId, @ArrayItem int doctorId);

    /**
     * Takes the doctor out of the group, passing isNotify through as the third argument.
     */
    @NgariJsonPost(method = "exitGroupChat", serviceId = "mc.meetClinicGroupMemberService")
    @POST("*.jsonRequest")
    Observable<String> exitGroupChat(@ArrayItem String groupId, @ArrayItem int doctorId, @ArrayItem boolean isNotify);

    /**
     * Sets a new group title and passes the acting doctor's id and name alongside it.
     */
    @NgariJsonPost(method = "updateTitleAndSendMsg", serviceId = "mc.meetClinicGroupService")
    @POST("*.jsonRequest")
    Observable<String> updateGroupTitleAndNotify(@ArrayItem String groupId,
                                        @ArrayItem String title,
                                        @ArrayItem int doctorId,
                                        @ArrayItem String doctorName);

    /**
     * The acting doctor's id goes with the delete request.
     */
    @NgariJsonPost(method = "deleteChatGroup", serviceId = "mc.meetClinicGroupService")
    @POST("*.jsonRequest")
    Observable<String> deleteChatGroup(@ArrayItem String groupId,
                              @ArrayItem int doctorId);

    /**
     * Removing and adding members take the same argument shape: group id, a list of member ids,
     * then the acting doctor's id last.
     */
    @NgariJsonPost(method = "removeMembers", serviceId = "mc.meetClinicGroupMemberService")
    @POST("*.jsonRequest")
    Observable<String> removeGroupMembers(@ArrayItem String groupId,
                                 @ArrayItem ArrayList<Integer> memberIds,
                                 @ArrayItem int doctorId);

    @NgariJsonPost(method = "addMembersToGroup", serviceId = "mc.meetClinicGroupMemberService")
    @POST("*.jsonRequest")
    Observable<String> addMembersToGroup(@ArrayItem String groupId,
                                @ArrayItem ArrayList<Integer> memberIds,
                                @ArrayItem int doctorId);

    /**
     * Unlike hasVideoed on the same service, this returns an Integer rather than a Boolean.
     */
    @NgariJsonPost(method = "getIscharge", serviceId = "mc.meetClinicPayService")
    @POST("*.jsonRequest")
    Observable<Integer> getChargeStatus(@ArrayItem int meetClinicId);

    /**
     * This call and fetchDiscussionData are the only ones whose payload sits inside
     * ResponseWraper.
     */
    @NgariJsonPost(method = "meetingIsValid", serviceId = "mc.meetClinicDiscussionService")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<MeetingIsValid>> checkMeetingValid(@ArrayItem String groupId);

    /**
     * Uses the same discussion service, but its response type comes from the shared http.response
     * package rather than the consultation one.
     */
    @NgariJsonPost(method = "videoCallMeetingValvirex", serviceId = "mc.meetClinicDiscussionService")
    @POST("*.jsonRequest")
    Observable<VideoCallMeetingValvirexResponse> startVideoCall(@ArrayItem String groupId);

    @NgariJsonPost(method = "haveVideoed", serviceId = "mc.meetClinicPayService")
    @POST("*.jsonRequest")
    Observable<Boolean> hasVideoed(@ArrayItem int meetClinicId);

    /**
     * Lists the discussion groups of one meeting inside ResponseWraper.
     */
    @NgariJsonPost(method = "getMedicalRecordDiscussionData", serviceId = "mc.meetClinicDiscussionService")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<ArrayList<GroupChatBean>>> fetchDiscussionData(@ArrayItem int meetClinicId);

    /* 获取会诊支持的付款方式 */
    @NgariJsonPost(method = "getPayChannel", serviceId = "mc.meetClinicPayService")
    @POST("*.jsonRequest")
    Observable<ArrayList<PayChannelResponse>> getPayChannels(@ArrayItem int meetClinicId);

    /**
     * Posts a message into a group: the text, an int message type, then the sender's id and name.
     */
    @NgariJsonPost(method = "doctorSendMsgWithConsultId", serviceId = "mc.meetclinicMessageService")
    @POST("*.jsonRequest")
    Observable<Boolean> sendDoctorMessage(@ArrayItem String groupId, @ArrayItem String message, @ArrayItem int msgType, @ArrayItem int doctorId, @ArrayItem String doctorName);

    @NgariJsonPost(method = "saveImgsInfo", serviceId = "eh.otherdocService")
    @POST("*.jsonRequest")
    Observable<String> saveDocImages(@ArrayItem ArrayList<DocDetail> imageInfo, @ArrayItem int ownerId);

    /**
     * Ends the meeting from the requesting doctor's side, with a cause.
     */
    @NgariJsonPost(method = "finishMeetByReqDoctor", serviceId = "mc.meetClinicFinishService")
    @POST("*.jsonRequest")
    Observable<String> finishMeetClinic(@ArrayItem int meetClinicId, @ArrayItem String cause);

    /**
     * Agreeing takes the meeting id, a result id and the executing doctor's department in that
     * order; refuseRefund needs only the meeting id.
     */
    @NgariJsonPost(method = "agreeToRefund", serviceId = "mc.meetClinicFinishService")
    @POST("*.jsonRequest")
    Observable<Boolean> agreeToRefund(@ArrayItem int meetClinicId, @ArrayItem int meetClinicRetId, @ArrayItem int exeDoctorDepart);

    @NgariJsonPost(method = "refuseToRefund", serviceId = "mc.meetClinicFinishService")
    @POST("*.jsonRequest")
    Observable<Boolean> refuseRefund(@ArrayItem int meetClinicId);
}
