/*
 * Turns a push message given as a JSON string into navigation inside the app. Each public entry
 * point parses the action_type, activity and aty_attr fields, restores the doctor session from
 * AppSession if it looks logged out, and opens the login screen instead when that still fails. For
 * action_type 1, the activity name picks a screen, and aty_attr usually becomes a MessageBean
 * detail whose ids are passed on through an Intent, an ARouter route or a module service. Video
 * calls also use the shared SocketConnectionManager and VideoCallManager singletons. A
 * JSONException from a malformed payload is only printed, so nothing opens.
 */
package com.syteza.ngaridoctor.xg;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.home.PatientHomeActivity;
import com.syteza.ngaridoctor.http.model.WishCard;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.moduleservice.BussSettingService;
import com.syteza.ngaridoctor.moduleservice.VideoChatService;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.syteza.ngaridoctor.zlys.R;
import com.lidroid.xutils.util.LogUtils;
import com.selrozo.fm.doctor.api.util.UrlBuilder;
import com.selrozo.fm.doctor.ui.activity.FMWebActivity;
import com.normeno.nemo.NemoSessionInfo;
import com.normeno.nemo.SocketConnectionManager;
import com.normeno.nemo.module.EndPoint;
import com.normeno.videochat.VideoCallManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields; all state it reads lives in AppSession, LoginManager
 * and the video call singletons.
 */
public class XgActionHandler {

    /**
     * Entry point for a push action; context is used to start every screen, so it must stay valid
     * until the chosen navigation call runs.
     */
    public static void handleAction(final Context context, String actionInfoString) {
        if (StringUtils.isEmpty(actionInfoString)) return;
        LogUtils.i("XG handleAction: " + actionInfoString);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(actionInfoString);
            // getInt and getString throw JSONException when action_type or activity is missing or
            // has the wrong type, which jumps to the catch and drops the action.
            int actionType = jsonObject.getInt("action_type");
            String activity = jsonObject.getString("activity");
            String atyAttr = "";
            // aty_attr is optional here and defaults to an empty string, so handlers that ignore
            // it, such as HOME or SIGN_LIST, still work without it.
            if (jsonObject.has("aty_attr")) atyAttr = jsonObject.getString("aty_attr");
            // A doctorId of "0" is treated as logged out; the session is restored once from
            // storage and checked again before giving up and opening login, so a cold start after
            // process death can still honour the push.
            if ("0".equals(AppSession.doctorId)) {
                AppSession.getInstance().restore();
                if ("0".equals(AppSession.doctorId)) {
                    LoginManager.getInstance().openLogin();
                    return;
                }
            }
            // Any action_type other than 1, 2 or 3 falls through and is ignored.
            if (actionType == 1) {
                resolveOpenAction(context, activity, atyAttr);
            } else if (actionType == 2) {
                resolveType2Action(context, activity, atyAttr);
            } else if (actionType == 3) {
                resolveType3Action(context, activity, atyAttr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Compares targetActivity against fixed names in order and runs only the first match; an
     * unknown name does nothing.
     */
    private static void resolveOpenAction(final Context context, String targetActivity, String atyAttr) {
        if (StringUtils.isEmpty(targetActivity)) return;
        LogUtils.i("XG resolveOpenAction targetActivity: " + targetActivity + " ,atyAttr：" + atyAttr);
        if (targetActivity.equals("HOME")) {//打开首页
            Intent i = new Intent(context, HomeActivity.class);
            // NEW_TASK lets startActivity work when context is not an Activity, and CLEAR_TOP
            // drops any screens stacked above an existing HomeActivity.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else if (targetActivity.equals("TEACH_DETAIL")) {//打开教学文章详情
            MessageBean.TeachDetail bean = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.TeachDetail.class);
            WebViewActivity.start(context, bean.url, "", Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (targetActivity.equals("TRANSFER_DETAIL")) {//打开转诊详情
            MessageBean.TransferDetail bean = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.TransferDetail.class);
            // requestMpi becomes the literal "requestMpi" when the patient made the request and an
            // empty string otherwise. type is 1 when bean.to is "REQUEST" and 2 for any other
            // value.
            ARouter.getInstance().build("/transfer/transferdetail")
                    .withInt("transferid", bean.busid)
                    .withBoolean("teams", bean.teams)
                    .withString("requestMpi", bean.patientRequest ? "requestMpi" : "")
                    .withInt("type", bean.to.equals("REQUEST") ? 1 : 2)
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation(context);
        } else if (targetActivity.equals("APPOINTINHSOP_DETAIL")) {
            MessageBean.HosAppointDetail bean = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.HosAppointDetail.class);
            // Same extras as the transfer detail route, including transferid, sent to the hospital
            // appointment detail route.
            ARouter.getInstance().build("/hosappoint/hosappointdetail")
                    .withInt("transferid", bean.busid)
                    .withBoolean("teams", bean.teams)
                    .withString("requestMpi", bean.patientRequest ? "requestMpi" : "")
                    .withInt("type", bean.to.equals("REQUEST") ? 1 : 2)
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation(context);
        } else if (targetActivity.equals("REVIEWTRANSFER_DETAIL")) {//打开审核详情
            MessageBean.TransferAudit bean = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.TransferAudit.class);
            // Audit detail always gets type 2, whatever bean.to holds.
            ARouter.getInstance().build("/audit/auditdetail")
                    .withInt("transferid", bean.busid)
                    .withBoolean("teams", bean.teams)
                    .withString("requestMpi", bean.patientRequest ? "requestMpi" : "")
                    .withInt("type", 2)
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation(context);

        } else if (targetActivity.equals("APPOINT_DETAIL")) {//预约详情
            MessageBean.AppointDetail bean = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.AppointDetail.class);
            // KEY_DATA_BOOLEN is true only when bean.to equals "REQUEST".
            ARouter.getInstance()
                    .build("/appoint/appointorder")
                    .withInt("KEY_DATA_INTEGER", bean.busid)
                    .withBoolean("KEY_DATA_BOOLEN", bean.to.equals("REQUEST"))
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation(context);
        } else if (targetActivity.equals("CONSULT_RECIPE_DETAIL")) {//打开会诊处方单详情页面
            MessageBean.ConsultDetail bean = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.ConsultDetail.class);
            // Uses the same route as CONSULT_DETAIL but also sets needButtonHide to true and adds
            // no launch flags.
            ARouter.getInstance()
                    .build("/inquire/detail")
                    .withSerializable("ConsultId", Integer.valueOf(bean.busid))
                    .withSerializable("needButtonHide", Boolean.valueOf(true))
                    .navigation(context);
        } else if (targetActivity.equals("CONSULT_DETAIL")) {//打开会诊详情页面
            MessageBean.ConsultDetail bean = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.ConsultDetail.class);
            ARouter.getInstance().build("/inquire/detail")
                    .withSerializable("ConsultId", Integer.valueOf(bean.busid))
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation(context);
        } else if (targetActivity.equals("MEETCLINIC_DETAIL")) {//打开会诊单详情
            MessageBean.MeetClinicDetail bean = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.MeetClinicDetail.class);
            // isCharge picks the route: 1 goes to /consult/pay_detail and any other value to
            // /consult/detail. For example, isCharge 1 with resultid 5 opens pay_detail with
            // meetclinicResultIdPassed 5.
            boolean isCharge = bean.isCharge == 1;

            if (isCharge) {
                // meetclinicResultIdPassed is added only for a positive resultid; 0 or a negative
                // value leaves that extra out.
                if (bean.resultid > 0) {
                    ARouter.getInstance().build("/consult/pay_detail")
                            .withInt("meetclinicId", bean.busid)
                            .withInt("meetclinicResultIdPassed", bean.resultid)
                            .withBoolean("passFromEaseUI", false)
                            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                            .navigation(context);
                } else {
                    ARouter.getInstance().build("/consult/pay_detail")
                            .withInt("meetclinicId", bean.busid)
                            .withBoolean("passFromEaseUI", false)
                            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                            .navigation(context);
                }
            } else {
                if (bean.resultid > 0) {
                    ARouter.getInstance().build("/consult/detail")
                            .withInt("meetclinicId", bean.busid)
                            .withInt("meetclinicResultIdPassed", bean.resultid)
                            .withBoolean("passFromEaseUI", false)
                            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                            .navigation(context);
                } else {
                    ARouter.getInstance().build("/consult/detail")
                            .withInt("meetclinicId", bean.busid)
                            .withBoolean("passFromEaseUI", false)
                            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                            .navigation(context);
                }
            }

        } else if (targetActivity.equals("CONSULTSET_DETAIL")) {//打开会诊设置页面
            MessageBean.ConsultSetDetail bean = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.ConsultSetDetail.class);
            // The settings service is looked up by interface class; if ARouter finds no provider
            // it returns null and nothing opens.
            BussSettingService bussSettingService = ARouter.getInstance().navigation(BussSettingService.class);
            if (bussSettingService != null) {
                bussSettingService.startActivity(context, bean.doctorId);
            }
        } else if (targetActivity.equals("SIGN_LIST")) {//打开签名信息列表
            // Ignores atyAttr and adds no launch flags.
            ARouter.getInstance().build("/patient/patientSignMessage").navigation(context);
        } else if (targetActivity.equals("PATIENT_EVALUATION_DETAIL")) {//打开患者评价详情
            try {
                JSONObject jsonObject = new JSONObject(atyAttr);
                // optInt returns 0 when busid is missing or not numeric, so a bad payload opens
                // the detail with feedbackId 0 rather than failing.
                int busid = jsonObject.optInt("busid");
                ARouter.getInstance().build("/settings/patientestimatedetail").withInt("feedbackId", busid).navigation();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (targetActivity.equals("TODAYCLINIC_LIST")) {//今日出诊
            // Today's and tomorrow's clinic lists share this route and differ only by type, 2 for
            // today and 3 for tomorrow.
            ARouter.getInstance().build("/transfer/clinicpatientfortransfer")
                    .withInt("type", 2)
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation(context);
        } else if (targetActivity.equals("TOMORROWCLINIC_LIST")) {//明日出诊
            ARouter.getInstance().build("/transfer/clinicpatientfortransfer")
                    .withInt("type", 3)
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation(context);
        } else if (targetActivity.equals("CHECK_DETAIL")) {//检查详情
            MessageBean.CheckDetail bean = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.CheckDetail.class);
            ARouter.getInstance().build("/exame/examedetail").withInt("checkRequestId", bean.busid).navigation(context);
        } else if (targetActivity.equals("RECIPE_DETAIL")) {//处方详情
            MessageBean.RecipeDetail bean = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.RecipeDetail.class);
            // Opens the recipe detail with the recipe's busid as id.
            ARouter.getInstance().build("/recipe/detail").withInt("id", bean.busid).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation(context);
        } else if (targetActivity.equals("PATIENT_DETAIL")) {
            //患者详情
            MessageBean.PatientDetail bean = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.PatientDetail.class);
            // Passes only the patient's mpiId; the loader builds and starts the patient info
            // screen itself.
            PatientAvatarLoader.startPatientInfo(context, bean.mpiId);
        } else if (targetActivity.equals("INFORMATION_DETAIL")) {
            //资讯文章详情类型
            MessageBean.InfomationDetail bean = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.InfomationDetail.class);

            // The article route receives the url from the payload unchanged.
            ARouter.getInstance()
                    .build("/article/articleDetaile")
                    .withString("articleUrl", bean.url)
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation(context);

        } else if (targetActivity.equals("RECIPE_CHECK_LIST")) {
            //处方单审核列表H5类型
            String pwd = LoginManager.getInstance().getPassword();
            // A null password is replaced with an empty string so Uri.encode below gets a non-null
            // value.
            if (pwd == null) {
                pwd = "";
            }
            MessageBean.RecipeCheckDetail bean = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.RecipeCheckDetail.class);
            // When PatientHomeActivity.isTrustedLink accepts bean.url, the mobile number, the
            // URI-encoded password and the access token are appended as the un, psd and
            // accessToken query parameters. Any other url opens as given. The page title comes
            // from the home_icon8_2 string resource.
            WebViewActivity.start(context, PatientHomeActivity.isTrustedLink(bean.url) ? bean.url + "?un=" + LoginManager.getInstance().getMobile() + "&psd=" + Uri.encode(pwd) + "&accessToken=" + LoginManager.getInstance().getAccessToken() : bean.url, context.getString(R.string.home_icon8_2), Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (targetActivity.equals("VIDEOCALL")) {
            //视频详情类型
            MessageBean.VideoCallDetail bean = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.VideoCallDetail.class);
            // The video chat service is fetched by route path and cast; a null result means no
            // provider and the call is skipped.
            VideoChatService VideoChatService = (VideoChatService) ARouter.getInstance().build("/video/videochatservice").navigation();
            if (VideoChatService != null) {
                VideoChatService.startActivity(context, bean.callName, bean.videoCallId, bean.password, bean.busid);
            }
        } else if (targetActivity.equals("HOME_MIND_DETAIL")) {
            //送心意详情类型
            MessageBean.MindDetail bean = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.MindDetail.class);
            // Opens the gift dialog route with type 1 and the payload busid, using ARouter's
            // navigation without a context.
            ARouter.getInstance().build("/main/mindgiftdialog")
                    .withInt("busid", bean.busid)
                    .withInt("type", 1)
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation();
        } else if (targetActivity.equals("CARDIAC_URL")) {
            // Reading the tree throws IOException for unparseable atyAttr; the catch only prints
            // it, so no web page opens.
            try {
                JsonParse.getInstance().jsonMapper().readTree(atyAttr).get("url").asText();
                Intent intent = new Intent(context, FMWebActivity.class);
                // The web page is given the URL built by UrlBuilder.buildWebUrl().
                intent.putExtra("url", UrlBuilder.buildWebUrl());
                context.startActivity(intent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (targetActivity.equals("FOLLOW_DETAIL")) {
            // Ignores atyAttr and reopens the home screen on the patient tab through the index
            // extra.
            ARouter.getInstance()
                    .build("/main/home")
                    .withInt("index", HomeActivity.TAB_PATIENT)
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation(context);
        } else if (targetActivity.equals("WISH_CARD")) {
            try {
                // The wishCard field holds JSON as text, so it is parsed twice: first as a tree to
                // read the nested string, then mapped into a WishCard object that is passed with
                // withObject.
                String due = JsonParse.getInstance().jsonMapper().readTree(atyAttr).get("wishCard").asText();
                WishCard bean = JsonParse.getInstance().getObjectFromJson(due, WishCard.class);
                ARouter.getInstance().build("/settings/patientbless").withObject("wishcard", bean).navigation(context);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (targetActivity.equals("TODAYMANAGE_LIST")) {
            // settingFlag is passed as a Serializable Boolean true; only NEW_TASK is set, so
            // existing screens are not cleared.
            ARouter.getInstance().build("/patient/todaymanagementpatient")
                    .withSerializable("settingFlag", Boolean.valueOf(true))
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation(context);
        } else if ("CLOUDVIDEOCALL".equals(targetActivity)) {
            //视频详情类型
            MessageBean.CloudVideoCallDetail bean = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.CloudVideoCallDetail.class);
            // The callee endpoint is identified by the caller's mobile number from the payload.
            EndPoint endPoint = new EndPoint();
            endPoint.userId = bean.fromMobile;
            // A signalling connection is opened only when no socket exists yet. The room name
            // comes from the doctor id, so doctorId 12 gives "nemo_12". The mobile, login user id
            // and urt are passed as strings.
            if (SocketConnectionManager.getInstance().socket == null) {
                NemoSessionInfo.roomName = "nemo_" + AppSession.doctor.doctorId;
                VideoCallManager.getInstance().openSignalConnection(AppSession.doctor.getMobile(), String.valueOf(AppSession.getInstance().getLoginUser().getBody().getId()), String.valueOf(AppSession.doctor.getUrt()));
            }
            // The call is placed on a new thread so the wait for the socket does not block the
            // thread that handled the push.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //稍等信令连接建立后再发起呼叫
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // If the socket is still null after the 300 ms wait, no call is placed and
                    // nothing reports it.
                    if (SocketConnectionManager.getInstance().socket != null) {
                        VideoCallManager.getInstance().callClient.callEndPoint(endPoint);
                    }
                }
            }).start();
        } else if ("PLANCHANGE_LIST".equals(targetActivity)) {
            // Ignores atyAttr and opens the changed follow-up plans list in a new task.
            ARouter.getInstance().build("/patient/followupchanged").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation(context);
        } else if ("EVAUATION_COMPLAINT_DETAIL".equals(targetActivity)) {
            MessageBean.EvaluatioDetail bean = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.EvaluatioDetail.class);
            // busid is passed as a string id to the complaint detail route.
            ARouter.getInstance().build("/settings/complaindetail").withString("id", bean.busid).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation(context);
        }

    }

    /**
     * type2的跳转处理
     */
    private static void resolveType2Action(Context context, String targetActivity, String atyAttr) {
    }

    //通知栏消息点击事件处理
    public static void handleNotificationAction(final Context context, String actionInfoString) {
        // Entry point for a tapped notification; it parses the same payload shape as handleAction
        // but only ever acts on action_type 1.
        if (StringUtils.isEmpty(actionInfoString)) return;
        LogUtils.i("XG handleAction: " + actionInfoString);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(actionInfoString);
            int actionType = jsonObject.getInt("action_type");
            String activity = jsonObject.getString("activity");
            // Unlike handleAction, aty_attr is required here; if it is missing, getString throws
            // and the tap does nothing.
            String atyAttr = jsonObject.getString("aty_attr");
            // Here a logged-out session is detected by an empty doctorId rather than by the value
            // "0"; otherwise restore and login follow the same order as handleAction.
            if (StringUtils.isEmpty(AppSession.doctorId)) {
                AppSession.getInstance().restore();
                if (StringUtils.isEmpty(AppSession.doctorId)) {
                    LoginManager.getInstance().openLogin();
                    return;
                }
            }
            if (actionType == 1) {
                resolveOpenNotification(context, activity, atyAttr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private static void resolveType3Action(Context context, String targetActivity, String atyAttr) {
    }

    private static void resolveOpenNotification(Context context, String targetActivity, String atyAttr) {
        if (StringUtils.isEmpty(targetActivity)) return;
        LogUtils.i("XG resolveOpenNotification targetActivity: " + targetActivity + " ,atyAttr：" + atyAttr);
        //视频详情类型
        if ("CLOUDVIDEOCALL".equals(targetActivity)) {
            // inKeyguardRestrictedInputMode reports whether the keyguard is currently restricting
            // input, that is, whether the screen is locked.
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            boolean isLocked = km.inKeyguardRestrictedInputMode();
            // Only a locked device gets a screen here. When unlocked, the tap opens nothing
            // through this path.
            if (isLocked) {
                // The payload is parsed only in the locked case. The lock screen route receives
                // the caller's mobile as userId, the doctor's name and a fixed type of 1.
                MessageBean.CloudVideoCallDetail bean = JsonParse.getInstance().getObjectFromJson(atyAttr, MessageBean.CloudVideoCallDetail.class);
                ARouter.getInstance().build("/videochat/lockscreen")
                        .withSerializable("userId", bean.fromMobile)
                        .withSerializable("doctorName", bean.doctorName)
                        .withSerializable("type", Integer.valueOf(1))
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation(context);
            }
        }

    }
}
