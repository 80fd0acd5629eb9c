/*
 * Drives a doctor's home screen: a paged, pull-to-refresh list of pending tasks, a header with
 * their count, a banner, and a grid of shortcut actions that route to other modules through
 * ARouter paths. Pages come from FindPendingTask requests built in createRequest and are turned
 * into HomeBussItem rows by parseResponse. refreshTaskCount fetches the total separately and
 * either clears the list or reloads it when the total changes. The action grid is rebuilt from an
 * ActionItemsBuilder received over EventBus and from an unchecked-recipe flag fetched from the
 * server. Scrolling the StickyNavLayout fades the action bar, shifts the list and toggles
 * pull-to-refresh, and several views that the callbacks use are assigned in onActivityCreated.
 */
package com.syteza.ngaridoctor.home;

import com.alibaba.android.arouter.launcher.ARouter;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.hintview.StickyNavLayout;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ConsultDetailRequest;
import com.syteza.ngaridoctor.callback.AppointSourceListener;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.event.ActionItemsBuilder;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.event.InformOrganChangeEvent;
import com.syteza.ngaridoctor.event.PageIndex;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.home.data.HomeBussItem;
import com.syteza.ngaridoctor.home.data.MainListAdapter;
import com.syteza.ngaridoctor.http.model.ActionItem;
import com.syteza.ngaridoctor.http.model.PendingTask;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.CanAcceptConsult;
import com.syteza.ngaridoctor.http.request.ConsultSetService_findDoctorConsultionStatusRequest;
import com.syteza.ngaridoctor.http.request.DoctorService_auditPrescriptionOrNotrRequest;
import com.syteza.ngaridoctor.http.request.FindBannerByDoctorId;
import com.syteza.ngaridoctor.http.request.FindPendingTask;
import com.syteza.ngaridoctor.http.request.HasBusOpen;
import com.syteza.ngaridoctor.http.request.MainGetTaskCount;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.response.ConsultInfo;
import com.syteza.ngaridoctor.http.response.ConsultSetService_findDoctorConsultionStatusResponse;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.moduleservice.AddRecipeService;
import com.syteza.ngaridoctor.moduleservice.BussSettingService;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.publicmodule.qrcode.AllQrCodeActivity;
import com.syteza.ngaridoctor.qrcode.CaptureActivity;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.utils.PermissionUtils;
import com.syteza.ngaridoctor.zlys.R;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.message.ConversationListManager;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;
import eh.entity.bus.Consult;
import eh.entity.msg.Banner;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each list row is a HomeBussItem. parseResponse builds the rows and createAdapter wires their
 * clicks, while the header, banner and grid sit outside the paged data.
 */
public class MainFragment extends SysListFragment<HomeBussItem> {

    /**
     * Sticky layout whose scroll and state callbacks drive the action bar alpha, the list
     * translation and pull-to-refresh. resetView disables it and onEmptyData enables it again.
     */
    StickyNavLayout navLayout;
    /**
     * Its background must stay a ColorDrawable, because onActivityCreated and onScroll both cast
     * it to change its alpha. Its measured height also sizes the spacer header added in
     * createAdapter.
     */
    View actionBar;

    TextView titleView;
    FrameLayout container;
    PtrFrameLayout refreshLayout;
    /**
     * A new MenuPopup is built on every tap of the start button, replacing the previous reference.
     * onBackBtnPressed dismisses it before anything else.
     */
    MenuPopup actionDialog;

    ImageView scanIcon;
    /**
     * Lives inside headerView rather than the fragment layout, so it only becomes visible once
     * createAdapter adds headerView to the list.
     */
    TextView bussCountView;
    /**
     * Inflated once, on the first HasBusOpen response. After that the same instance is added to or
     * removed from container.
     */
    ViewGroup settingView;
    /**
     * Total from the previous refreshTaskCount. It starts at 0 and is compared with each new total
     * to decide whether the list must reload.
     */
    int lastBussCount;
    private View headerView;
    GridLayout gridContainer;
    BGABanner banner;
    /**
     * The latest action configuration received from EventBus. It is null until the first event,
     * and while it is null checkUncheckedRecipe does nothing.
     */
    ActionItemsBuilder actionEvent;
    /**
     * Time in milliseconds of the back press that showed the exit hint. It starts at 0, so the
     * first press always shows the hint.
     */
    long lastBackTime;
    private MainListAdapter listAdapter;
    /**
     * Read by navigateWithDoctor. Only the value 4 selects the appointment-source route; menu item
     * 0 sets it to 1, and 0 is the default.
     */
    private int pendingSourceType;

    /**
     * Last state reported by onStateChanged. State 1 is the only one that keeps pull-to-refresh
     * enabled.
     */
    int stickyState = 1;
    /**
     * Shared by every grid cell. renderActions stores each cell's ActionItem as the view tag.
     * linkType "2" opens boxLink as a web page; a null linkType or "3" treats boxLink as a numeric
     * action code; any other linkType does nothing.
     */
    private ClickListener actionClickListener = new ClickListener() {

        @Override
        public void onClickInternal(View v) {
            ActionItem item = (ActionItem) v.getTag();
            if ("2".equals(item.linkType)) {
                // 自定义业务跳转到web
                WebViewActivity.start(getActivity(), item.boxLink, item.title);
            } else if (item.linkType == null || "3".equals(item.linkType)) {
                // Here boxLink holds a numeric code. Codes -1 and 0 are handled before the
                // certification check; every other code goes through it and then the switch.
                Integer typeInt = Integer.valueOf(item.boxLink);
                if (typeInt == null) {
                    return;
                }
                // The "more" entry opens the full action list without requiring certification.
                if (typeInt == -1) {
                    MoreMainActionActivity.start(getActivity());
                    return;
                }
                // Code 0 always returns from this block. Doctor status 0 or 2 goes straight to the
                // guide, passing the status as type. Any other status asks the server for the
                // doctor's consult flags first.
                if (typeInt == 0) {
                    Doctor doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
                    if (doctor == null) {
                        return;
                    }
                    final int status = doctor.getStatus();
                    if (status == 0 || status == 2) {
                        ARouter.getInstance().build("/inquire/guide").withSerializable("type", Integer.valueOf(status)).navigation(getActivity());
                    } else {
                        // doctorId is parsed from the session's string id, so the session id must
                        // be numeric.
                        final ConsultSetService_findDoctorConsultionStatusRequest requestHttp = new ConsultSetService_findDoctorConsultionStatusRequest();
                        requestHttp.doctorId = Integer.parseInt(AppSession.doctorId);
                        JsonHttpUtil.postRequest(requestHttp, new JsonHttpUtil.SuccessCallback() {
                            @Override
                            public void onSuccess(Serializable response) {
                                ConsultSetService_findDoctorConsultionStatusResponse res = (ConsultSetService_findDoctorConsultionStatusResponse) response;
                                // Either flag being true opens the main page. When both are false,
                                // the guide opens only while the KEY_SHOW_INQUIRE_GUIDE preference
                                // is true, and that preference defaults to true when it was never
                                // stored.
                                if (res.consultionOpenFlag || res.consultionHaveFlag) {
                                    ARouter.getInstance().build("/inquire/main").navigation(getActivity());
                                } else {
                                    if (PreferenceHelper.getBooleanValue(AppConstants.PREF_NAME, AppConstants.KEY_SHOW_INQUIRE_GUIDE, true)) {
                                        ARouter.getInstance().build("/inquire/guide").withSerializable("type", Integer.valueOf(status)).navigation(getActivity());
                                    } else {
                                        ARouter.getInstance().build("/inquire/main").navigation(getActivity());
                                    }
                                }
                            }
                        }, new JsonHttpUtil.FailCallback() {
                            @Override
                            public void onFail(int code, String message) {
                                ToastHelper.showShort(message);
                            }
                        });
                    }

                    return;
                }
                // Certification gates every code below. When the check fails, the tap opens
                // nothing from here.
                if (!DoctorUtils.checkCertification(getActivity())) {
                    return;
                }
                // Each code maps to one route or action. Codes not listed, such as 17 or 22 to 26,
                // fall through and do nothing.
                switch (typeInt) {
                    case 0:
                        ARouter.getInstance().build("/inquire/main").navigation(getActivity());
                        break;
                    case 1:
                        ARouter.getInstance().build("/appoint/appointment").navigation(getActivity());//预约
                        break;
                    case 2:
                        ARouter.getInstance().build("/transfer/transfer").withInt("type", 0).navigation(getActivity());
                        break;
                    case 3:
                        ARouter.getInstance().build("/consult/main").withInt("type", 0).navigation(getActivity());
                        break;
                    case 4:
                        ARouter.getInstance().build("/remoteclinic/main").navigation();
                        break;
                    case 5:
                        ARouter.getInstance().build("/patient/calendar").navigation(MainFragment.this.getContext());
                        break;
                    case 6:
                        // Code 6 routes nowhere. It posts PageIndex(2) on EventBus for whichever
                        // subscriber handles page switching.
                        EventBus.getDefault().post(new PageIndex(2));
                        break;
                    case 7:
                        ARouter.getInstance().build("/examine/main").navigation(getActivity());
                        break;
                    case 8:
                        ARouter.getInstance().build("/recipe/eprescribing").navigation(getActivity());
                        break;
                    case 9:
                        openRecipeModule(getActivity());
                        break;
                    case 10:
                        ARouter.getInstance().build("/patient/patientSignMessage").navigation(getActivity());
                        break;
                    case 11:
                        ARouter.getInstance().build("/patient/myfollowup").navigation(getActivity());
                        break;
                    case 12:
                        String professionCode = AppSession.getInstance().getLoginUser().getBody().getProperties()
                                .getDoctor().profession;
                        ARouter.getInstance().build("/article/selectarticle")
                                .withSerializable("professionCode", professionCode)
                                .withSerializable("bottomeType", BottomType.Share).navigation(getContext());
                        break;
                    case 13:
                        // Code 13 needs Config.wsUrl to be loaded. Until then it only shows a wait
                        // toast. Otherwise the page opens at wsUrl plus "?doctorID=" and the
                        // session doctor id.
                        if (TextUtils.isEmpty(Config.wsUrl)) {
                            ToastHelper.showShort("正在加载，请稍后");
                            return;
                        }
                        WebViewActivity.start(getActivity(), Config.wsUrl + "?doctorID=" + AppSession.doctorId, "胎心判读");
                        break;
                    case 14:
                        WebViewActivity.start(getActivity(), Config.imageUrl, getString(R.string.func_shipinjiaoxue_head_title));
                        break;
                    case 15:
                        //TPN计算器
                        if (Config.tpnUrl == null) {//只获取一次
                            String password = null;
                            if (LoginManager.getInstance().getPassword() != null) {
                                password = LoginManager.getInstance().getPassword();
                            }
                            String mobile = LoginManager.getInstance().getMobile();
                            if (StringUtils.isEmpty(password) || StringUtils.isEmpty(mobile)) {//密码或手机号为空时不生成链接
                                return;
                            }
                            StringBuffer sb = new StringBuffer(Config.h5BaseUrl);
                            sb.append("tpnindex.html?");
                            sb.append("un=").append(mobile);
                            if (null != password) {
                                sb.append("&psd=").append(Uri.encode(password));
                            }
                            Config.tpnUrl = sb.append("&accessToken=").append(LoginManager.getInstance().getAccessToken()).toString();
                        }
                        if (Config.tpnUrl != null) {
                            WebViewActivity.start(getActivity(), Config.tpnUrl, "TPN计算器");
                        }
                        break;
                    case 16:
                        ARouter.getInstance().build("/live/main").navigation(getActivity());
                        break;
                    case 18:
                        ARouter.getInstance().build("/patient/doctorchars").navigation(getActivity());// 医生图表
                        break;
                    case 19:
                        ARouter.getInstance().build("/patient/departmentpatientlist").navigation(getActivity());
                        break;
                    case 20:
                        //医院预约
                        ARouter.getInstance().build("/hosappoint/hosappoint").navigation(getActivity());
                        break;
                    case 21:
                        //审核
                        ARouter.getInstance().build("/audit/audit").navigation(getActivity());
                        break;
                    case 27:
                        ARouter.getInstance().build("/lightlive/main").navigation(getActivity());
                        break;
                }
            }


        }
    };
    /**
     * Handles the start-button menu. Every selection is logged as one statistics event before it
     * is routed by position; unknown positions do nothing.
     */
    MenuPopup.ItemClickListener homeClickListener = new MenuPopup.ItemClickListener() {
        @Override
        public void select(int position) {
            EventStatistics.onEvent(getActivity(), "NRD_HomePage_ClickStart");
            switch (position) {
                case 0:
                    // 记录选择医生后的跳转类型
                    pendingSourceType = 1;
                    // The selector receives 1 in KEY_DATA_INTEGER, matching pendingSourceType.
                    // navigateWithDoctor reads that field when a DoctorListener event arrives.
                    ARouter.getInstance().build("/select/main").withSerializable("KEY_DATA_INTEGER", Integer.valueOf(1)).navigation(getActivity());
                    break;
                case 1:
                    ARouter.getInstance().build("/consult/request").navigation(getActivity());
                    break;
                case 2:
                    // Patient and check request are passed explicitly as null, so the hospital
                    // list opens with no preselected patient.
                    ARouter.getInstance().build("/examine/hospitallist").withSerializable("patient", null).withSerializable("checkRequest", null).navigation(getActivity());
                    break;
                case 3:
                    // Uses the same permission-checked recipe flow as grid code 9.
                    openRecipeModule(getActivity());
                    break;

                default:
                    break;
            }
        }

    };




    /**
     * Page 0 means a fresh load. It also refreshes the header count with refreshOnChanged false,
     * so a changed total only updates the text and does not start another refresh.
     */
    @Override
    protected BaseRequest createRequest(int pageNo) {
        if (pageNo == 0) {
            refreshTaskCount(false);//顺便刷新数量
        }
        FindPendingTask requestHttp = new FindPendingTask();
        requestHttp.doctorId = AppSession.doctorId;
        // 翻页时以当前最后一条待办的id为起点
        requestHttp.id = pageNo == 0 || listAdapter == null || listAdapter.getListDataCount() == 0 ? 0 : ((HomeBussItem) listAdapter.getDataItem(listAdapter.getListDataCount() - 1)).id;
        return requestHttp;
    }

    /**
     * Re-enables pull-to-refresh, which resetPageOffset switched off. It then copies each
     * PendingTask into a new HomeBussItem, keeping the server order.
     */
    @Override
    public List<HomeBussItem> parseResponse(final Object response) {
        refreshLayout.setEnabled(true);

        List<PendingTask> list = (ArrayList<PendingTask>) response;
        List<HomeBussItem> datalist = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            HomeBussItem data = new HomeBussItem();
            datalist.add(data);
            PendingTask task = list.get(i);
            data.bussId = task.bussId;
            data.id = task.id;
            // pageBussType must exactly match a constant name of HomeBussItem.Type. Enum valueOf
            // throws for any other text, including null.
            data.mType = HomeBussItem.Type.valueOf(task.pageBussType);
            data.bussType = task.bussType;
            data.mpiId = task.mpiId;
            // Only the value 1 marks a team task; every other value is false.
            data.teamFlag = task.teamFlag == 1 ? true : false;

            data.patientSex = task.patientSex;
            data.patientName = task.patientName;
            data.patientBirthday = task.patientBirthday;
            data.title = task.pageBussTypeText;
            data.requestTime = task.requestTime;
            data.patientTypeText = task.patientType;
            data.requestDate = task.showDate;
            // These types carry a JSON info string holding desc, appointDate, meetClinicId and
            // expert. Missing keys become "" or 0. SignApply reads only label, and other types
            // leave content unset.
            switch (data.mType) {
                case Audit:
                case HosAppoint:
                case Transfer:
                case SpecialAppoint:
                case ChatInquire:
                case Expert:
                case Consult:
                case OnlineRenewalParty:
                case CallInquire:
                case PaymentConsult:

                    // An empty info string skips parsing, so the row keeps its defaults.
                    if (!StringUtils.isEmpty(task.info)) {
                        try {
                            JSONObject info = new JSONObject(task.info);
                            data.content = info.optString("desc", "");
                            data.workDate = info.optString("appointDate", "");
                            data.meetClinicId = info.optInt("meetClinicId", 0);
                            data.expert = info.optString("expert", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    break;

                case SignApply:
                    if (!StringUtils.isEmpty(task.info)) {
                        try {
                            JSONObject info = new JSONObject(task.info);
                            data.content = info.optString("label", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }

        }
        return datalist;
    }

    /**
     * Besides reloading the list, user type 5 re-reads the unchecked-recipe flag so the grid's
     * check mark follows the server.
     */
    @Override
    public void refresh() {
        super.refresh();
        if (AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getUserType() == 5) {
            checkUncheckedRecipe();
        }
    }

    /**
     * Does nothing until an ActionItemsBuilder has arrived. The request is bound to the fragment
     * lifecycle until DESTROY. Its Boolean result is stored as moreFlag, every item with code "9"
     * (the recipe action) is checked or unchecked to match, and the grid is redrawn. Errors are
     * ignored and leave the grid unchanged.
     */
    private void checkUncheckedRecipe() {
        if (actionEvent != null) {
            ApiClient.getInstance().create(MainHttpService.class).getUncheckRecipeFlag(AppSession.doctorId).compose(RxSchedulers.<Boolean>bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                    .subscribe(new RxObserver<Boolean>() {
                        @Override
                        public void onNext(Boolean moreFlag) {
                            actionEvent.moreFlag = moreFlag;
                            if (actionEvent.moreFlag) {
                                for (ActionItem item : actionEvent.activeItems) {
                                    if ("9".equals(item.boxLink)) {
                                        item.isChecked = true;
                                    }
                                }
                            } else {
                                for (ActionItem item : actionEvent.activeItems) {
                                    if ("9".equals(item.boxLink)) {
                                        item.isChecked = false;
                                    }
                                }
                            }
                            renderActions(actionEvent.activeItems);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    }

    /**
     * Builds the list adapter and routes row clicks by task type. It then adds two headers, in
     * order: a spacer and headerView. headerView must already be inflated, which onActivityCreated
     * does.
     */
    @Override
    public BaseRecyclerViewAdapter<HomeBussItem> createAdapter(List<HomeBussItem> dataList) {
        listAdapter = (new MainListAdapter(dataList));
        listAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<HomeBussItem>() {
            @Override
            public void onItemClick(View view, int position, HomeBussItem data) {

                handlePendingClick(view, position, data);
            }

            private void handlePendingClick(View view, int position, HomeBussItem data) {
                EventStatistics.onEvent(getActivity(), "NRD_HomePage_ClickPending");

                // Every type uses bussId as the business id. Types missing from the switch are
                // ignored.
                switch (data.mType) {
                    case Audit:
                        //审核
                        ARouter.getInstance().build("/audit/auditdetail").withInt("transferid", data.bussId)
                                .withBoolean("isAppoitDetail", false)
                                .withString("requestMpi", "")
                                .withSerializable("transferandpatient", null)
                                .withInt("type", 2)
                                .navigation(getActivity());
                        break;
                    case HosAppoint:
                        ARouter.getInstance().build("/hosappoint/hosappointdetail").withInt("transferid", data.bussId)
                                .withBoolean("isAppoitDetail", false)
                                .withString("requestMpi", "")
                                .withSerializable("transferandpatient", null)
                                .withInt("type", 2)
                                .withBoolean("isteams", false)
                                .withInt("transfertype", 1)
                                .navigation(getActivity());
                        break;
                    case Transfer:
                        ARouter.getInstance().build("/transfer/transferdetail").withInt("transferid", data.bussId)
                                .withBoolean("isAppoitDetail", false)
                                .withString("requestMpi", "")
                                .withSerializable("transferandpatient", null)
                                .withInt("type", 2)
                                .withBoolean("isteams", false)
                                .withInt("transfertype", 1)
                                .navigation(getActivity());
                        break;
                    case SpecialAppoint:
                        ARouter.getInstance().build("/transfer/transferdetail").withInt("transferid", data.bussId).withString("requestMpi", data.mpiId).navigation(getActivity());
                        break;
                    case ChatInquire:
                    case Expert:
                    case OnlineRenewalParty:
                    case CallInquire:
                        // These four types do not open a page directly. checkConsultAccept asks
                        // the server first and picks the page from its answer.
                        checkConsultAccept(data.bussId);
                        break;
                    case Consult:

                        //会诊
                        if (data.bussId > 0) {
                            ARouter.getInstance().build("/consult/detail").withInt("meetclinicId", data.meetClinicId).withInt("meetclinicResultIdPassed", data.bussId).withBoolean("isTeams", data.teamFlag).withBoolean("passFromEaseUI", false).navigation(getActivity());

                        } else {
                            ARouter.getInstance().build("/consult/detail").withInt("meetclinicId", data.meetClinicId).withSerializable("meetclinicResult", null).withBoolean("isTeams", data.teamFlag).withBoolean("passFromEaseUI", false).navigation(getActivity());

                        }
                        break;
                    // Same split as Consult, but without the team flag.
                    case PaymentConsult:
                        if (data.bussId > 0) {
                            ARouter.getInstance().build("/consult/pay_detail").withInt("meetclinicId", data.meetClinicId).withInt("meetclinicResultIdPassed", data.bussId).withBoolean("passFromEaseUI", false).navigation(getActivity());
                        } else {

                            ARouter.getInstance().build("/consult/pay_detail").withInt("meetclinicId", data.meetClinicId).withSerializable("meetclinicResult", null).withBoolean("passFromEaseUI", false).navigation(getActivity());
                        }
                        break;
                    case SignApply:
                        //签约申请
                        ARouter.getInstance().build("/patient/patientSignMessage").navigation(getActivity());

                        break;
                }


            }
        });


        // The spacer starts at the top bar dimension. After layout, the posted runnable resizes it
        // to the action bar's measured height, which includes the status bar padding on Lollipop
        // and later. The list is then shifted up by that same height, matching the translation
        // onScroll applies once scrolling passes the bar.
        int height = this.getResources().getDimensionPixelOffset(com.hyphenate.easeui.R.dimen.top_bar_height);
        final RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        final View spacer = new View(getContext());
        spacer.setLayoutParams(params);
        listAdapter.addHeader(spacer);
        listAdapter.addHeader(headerView);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                params.height = actionBar.getMeasuredHeight();
                spacer.setLayoutParams(params);
                recyclerView.setTranslationY(-actionBar.getMeasuredHeight());
            }
        });


        return listAdapter;
    }

    /**
     * Each time the hint view is set up, the screen goes back to its reset state.
     */
    @Override
    public void setupHintView(HintViewFramelayout hintViewFramelayout) {
        resetView();
    }

    /**
     * 重置视图控件
     */
    private void resetView() {
        refreshLayout.setEnabled(true);
        setHeaderVisible(false);
        loadBussOpenState();
        navLayout.setEnabled(false);
        navLayout.toggle();
    }

    /**
     * 更新业务数量
     *
     * @param refreshOnChanged 是否在数量发生变化时刷新列表
     */
    private void refreshTaskCount(final boolean refreshOnChanged) {
        MainGetTaskCount requestHttp = new MainGetTaskCount();
        requestHttp.doctorId = AppSession.doctorId;
        JsonHttpUtil.getRequest(requestHttp, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String response) {
                // The callback can arrive after the fragment has lost its context, so stale
                // results are dropped.
                if (!isContextEnable()) {
                    return;
                }
                try {
                    int count = Integer.parseInt(response);

                    if (count == 0) {
                        resetPageOffset();
                        if (listAdapter != null) {//刷新列表时，如果返回的数量为0，就马上清空当前列表。
                            listAdapter.setDataList(Collections.EMPTY_LIST);
                            listAdapter.notifyDataSetChanged();
                        }
                        resetView();
                    } else {
                        // lastBussCount is updated after both branches, so the same change never
                        // triggers a second reload.
                        if (lastBussCount != count && refreshOnChanged) {//待办数量变动会自动刷新整页。
                            refresh();
                        }
                        String countString = String.valueOf(count);
                        if (count > 99) {
                            countString = "99+";
                        }
                        // Uses the application context's resources rather than the fragment's. The
                        // format string receives a single argument, the count text.
                        bussCountView.setText(String.format(AppBootstrap.getInstance().getContext().getResources().getString(R.string.main_hint_buss_count), countString));
                    }

                    lastBussCount = count;
                } catch (NumberFormatException e1) {
                }

            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String message) {

            }
        });
    }

    /**
     * Ensures the setting view is in container. A response of exactly "false" hides its first
     * child, and any other text shows it. Failures leave the view untouched.
     */
    private void loadBussOpenState() {
        HasBusOpen hasBusOpen = new HasBusOpen();
        hasBusOpen.doctorId = AppSession.doctorId;
        JsonHttpUtil.getRequest(hasBusOpen, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String response) {
                if (!isContextEnable()) {
                    return;
                }
                if (settingView == null) {
                    settingView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.view_mainfragment_setting, container, false);
                    setClickableItems(settingView.findViewById(R.id.tv_BussSetting));
                    container.addView(settingView);
                }
                // On first inflation the view was just added above, so this only re-attaches it
                // after removeSettingView took it out.
                if (settingView.getParent() == null) {
                    container.addView(settingView);
                }

                //业务管理
                if ("false".equals(response))//false代表管理下所有业务全关闭了
                {
                    settingView.getChildAt(0).setVisibility(View.GONE);

                } else {
                    settingView.getChildAt(0).setVisibility(View.VISIBLE);

                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String message) {

            }
        });
    }

    /**
     * Removes the view only while container is its parent, so calling this repeatedly is harmless.
     */
    private void removeSettingView() {
        if (settingView != null && settingView.getParent() == container) {
            container.removeView(settingView);
        }
    }

    /**
     * Mirrors resetView the other way: shows the header, drops the setting view, and enables both
     * pull-to-refresh and the sticky layout.
     */
    @Override
    protected void onEmptyData() {
        setHeaderVisible(true);
        removeSettingView();

        refreshLayout.setEnabled(true);
        navLayout.setEnabled(true);
    }

    /**
     * Needs refreshLayout and recyclerView, which onViewCreated assigns.
     */
    @Override
    public RefreshHandler createRefreshHandler() {
        return new RefreshHandler(getActivity(), refreshLayout, recyclerView);
    }

    /**
     * Pull-to-refresh stays off after a paging reset until parseResponse turns it back on with the
     * next page.
     */
    @Override
    public void resetPageOffset() {
        super.resetPageOffset();
        refreshLayout.setEnabled(false);
    }


    /**
     * refreshLayout and recyclerView are assigned before initListView runs.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (PtrFrameLayout) findView(com.hyphenate.easeui.R.id.material_style_ptr_frame);
        recyclerView = (RecyclerView) findView(R.id.mRecyclerview);
        initListView();
    }

    /**
     * Registers onClick for the start, scan and QR views. headerView is inflated with no parent,
     * so it appears only when createAdapter adds it. The action bar and title start fully
     * transparent and fade in through onScroll.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setClickableItems(R.id.action_start_buss, R.id.iv_scan, R.id.iv_Show_Qr);

        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main_recyclerview_header, null);

        container = (FrameLayout) findView(R.id.recyclerview_container);
        banner = (BGABanner) findView(R.id.banner_layout);
        actionBar = findView(R.id.actionbar);
        scanIcon = (ImageView) findViewById(R.id.iv_scan);
        navLayout = (StickyNavLayout) findView(R.id.mStickyNavLayout);
        navLayout.setMaxTopTranslationYRate(0);
        titleView = (TextView) findView(com.hyphenate.easeui.R.id.tv_title);
        bussCountView = (TextView) headerView.findViewById(R.id.tv_header_buss_count);

        actionBar.setBackgroundColor(getResources().getColor(com.hyphenate.easeui.R.color.ngr_titlebarColor));
        ((ColorDrawable) actionBar.getBackground()).setAlpha(0);
        titleView.setAlpha(0);
        actionBar.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                navLayout.toggle();

            }
        });
        // From Lollipop on, the bar grows by the status bar height and is padded at the top by the
        // same amount, so its contents sit below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getStatusBarHeight(mActivity) + (int) getResources().getDimension(com.hyphenate.easeui.R.dimen.top_bar_height)));
            actionBar.setPadding(0, DisplayUtils.getStatusBarHeight(mActivity), 0, 0);
        }

        // Background alpha is 255 × fraction × 0.9, so fraction 0.5 gives 114 and fraction 1 gives
        // 229, never fully opaque. With bar height 200 and minTopY 0, navScrollY 80 shifts the
        // list by -80, and 250 clamps the shift to -200. Pull-to-refresh is allowed only while
        // minTopY is 0.
        navLayout.setOnScollListener(new StickyNavLayout.ScrollListener() {
            @Override
            public void onScroll(float fraction, int minTopY, int navScrollY) {
                ColorDrawable drawable = (ColorDrawable) actionBar.getBackground();
                float alpha = fraction;
                drawable.setAlpha((int) (255f * alpha * 0.9f));
                actionBar.setBackground(drawable);
                titleView.setAlpha(fraction);
                if (navScrollY > actionBar.getHeight() + minTopY) {
                    recyclerView.setTranslationY(-actionBar.getHeight());
                } else {
                    float actionY = -navScrollY + minTopY;
                    if (actionY > 0) {
                        actionY = 0;
                    }
                    recyclerView.setTranslationY(actionY);
                }
                if (minTopY == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }

            }

            // State 1 enables refresh through refreshHandler; every other state disables it.
            @Override
            public void onStateChanged(int state) {

                stickyState = state;
                if (stickyState == 1) {
                    refreshHandler.setRefreshEnabled(true);
                } else {
                    refreshHandler.setRefreshEnabled(false);
                }
                LogUtils.e(state + "  onStateChanged " + state);
            }
        });
        initGridContainer();
        initData();
    }

    /**
     * registerSticky delivers the most recent sticky events, such as an ActionItemsBuilder posted
     * before this fragment existed. A failed registration is only logged. The two ModuleDispatcher
     * subscriptions last until the fragment detaches.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            EventBus.getDefault().registerSticky(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ModuleDispatcher.getInstance().subscribe(DoctorListener.class, new DoctorListener() {
            @Override
            public void onDoctor(Doctor doctor) {
                navigateWithDoctor(doctor);
            }
        }, bindUntilEvent(FragmentEvent.DETACH));
        ModuleDispatcher.getInstance().subscribe(AppointSourceListener.class, new AppointSourceListener() {
            @Override
            public void onAppointSourceEvent(AppointSourceEvent appointSourceResponse) {
                openAppointSubmit(appointSourceResponse);
            }
        }, bindUntilEvent(FragmentEvent.DETACH));

    }


    /**
     * Value 4 opens appointment-source selection for the chosen doctor. Any other value opens the
     * transfer date picker, with HomeActivity named as the clear-top target.
     */
    private void navigateWithDoctor(Doctor doctor) {
        if (pendingSourceType == 4) {
            ARouter.getInstance().build("/select/appointsource").withSerializable("KEY_DATA_SERIALIZABLE", doctor)
                    .withSerializable("KEY_DATA_INTEGER", Integer.valueOf(4)).navigation(getActivity());
        } else {
            ARouter.getInstance().build("/transfer/choosetransferdate").withSerializable("doctor", doctor)
                    .withString("clearTopClassName", HomeActivity.class.getName()).navigation(getActivity());
        }

    }

    /**
     * Unregisters from EventBus; any failure there is only logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Banner auto-play runs only while the fragment is resumed. The count is refreshed with
     * refreshOnChanged true, so a total that changed elsewhere reloads the list on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        banner.startAutoPlay();
        refreshTaskCount(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        banner.stopAutoPlay();
    }

    private void initGridContainer() {


        gridContainer = (GridLayout) findView(R.id.mGridContainer);
    }

    /**
     * Order: banners, title, first page, then the recipe flag. The last call is a no-op unless an
     * ActionItemsBuilder has already been received.
     */
    private void initData() {
        loadBanners();
        refreshTitle();
        loadPage();
        checkUncheckedRecipe();

    }

    /**
     * A null response, a fragment without context or a failed request all leave the banner as it
     * was.
     */
    private void loadBanners() {
        FindBannerByDoctorId req = new FindBannerByDoctorId();
        req.doctorId = AppSession.doctorId;
        JsonHttpUtil.postRequest(req, new JsonHttpUtil.SuccessCallback() {

            @Override
            public void onSuccess(Serializable response) {
                if (response == null || !isContextEnable()) {
                    return;
                }
                showBanners((List<Banner>) response);
            }
        }, new JsonHttpUtil.FailCallback() {

            @Override
            public void onFail(int code, String message) {

            }
        });
    }

    /**
     * Auto-play is enabled only for more than one banner. Each image loads from Config.apiUrl plus
     * the banner's photo path, with the same drawable as placeholder and error. A click opens the
     * banner link in a WebView and does nothing for an empty link.
     */
    private void showBanners(List<Banner> response) {
        if (response != null && response.size() > 1) {
            banner.setAutoPlayAble(true);
        } else {
            banner.setAutoPlayAble(false);
        }
        banner.setAdapter(new BGABanner.Adapter<ImageView, Banner>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, Banner model, int position) {
                Glide.with(getActivity()).load(Config.apiUrl + model.getPhoto()).placeholder(R.drawable.back_main_banner_empty).error(R.drawable.back_main_banner_empty).centerCrop().dontAnimate().into(itemView);

            }
        });
        banner.setDelegate(new BGABanner.Delegate<ImageView, Banner>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, Banner model, int position) {
                if (StringUtils.isEmpty(model.getLink())) {
                    return;
                }
                EventStatistics.onEvent(getActivity(), "NRD_HomePage_ClickBanner");
                WebViewActivity.start(getActivity(), model.getLink(), model.getBannerName());

            }
        });
        banner.setData(response, null);
    }

    /**
     * Delivered on the main thread when the organisation changes, so the title is rebuilt.
     */
    public void onEventMainThread(InformOrganChangeEvent event) {
        refreshTitle();
    }

    /**
     * Builds "<organisation cloud name> | <doctor name>". When there is no organisation or its
     * cloud name is empty, the naliyisheng string is used instead.
     */
    private void refreshTitle() {
        String titleText;
        String organName = "";
        if (AppSession.getInstance().organ != null && !StringUtils.isEmpty(AppSession.getInstance().organ.getCloudName())) {
            organName = AppSession.getInstance().organ.getCloudName();
        } else {
            organName = getString(R.string.naliyisheng);
        }
        titleText = organName + " | " + AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getName();

        titleView.setText(titleText);
    }

    /**
     * Static so other screens can reuse it. The activity must be a SysFragmentActivity because of
     * the cast. A null or inactive activity does nothing. User type 5 first asks the server for
     * prescription rights; other types open AddRecipeService when ARouter provides one.
     */
    public static void openRecipeModule(final Activity activity) {

        if (activity == null) {
            return;
        }
        if (!((SysFragmentActivity) activity).isActive()) {
            return;
        }

        final int userType = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getUserType();
        if (userType == 5) {
            //检查有没有处方权限
            DoctorService_auditPrescriptionOrNotrRequest requestHttp = new DoctorService_auditPrescriptionOrNotrRequest();
            requestHttp.doctorid = Integer.parseInt(AppSession.doctorId);
            JsonHttpUtil.getRequest(requestHttp, new JsonHttpUtil.StringCallback() {
                @Override
                public void onResult(String response) {
                    // The activity may have become inactive while the request was in flight.
                    if (activity == null || !((SysFragmentActivity) activity).isActive()) {
                        return;
                    }
                    try {
                        JSONObject obj = new JSONObject(response);
                        // getBoolean throws when "result" is missing or not a boolean. The catch
                        // below only logs that, so nothing is shown. When true, the medicine page
                        // gets h5BaseUrl plus un, the encoded password (empty when null) and the
                        // access token.
                        if (obj.getBoolean("result")) {
                            ARouter.getInstance().build("/recipe/medicine").withString("url", Config.h5BaseUrl + "?un=" + LoginManager.getInstance().getMobile() + "&psd=" + Uri.encode(LoginManager.getInstance().getPassword() == null ? "" : LoginManager.getInstance().getPassword()) + "&accessToken=" + LoginManager.getInstance().getAccessToken()).withString("title", activity.getResources().getString(R.string.home_icon8_2)).navigation(activity);
                        } else {
                            ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(activity);
                            String noAuthorityText = activity.getResources().getString(R.string.addrecipe_no_authority) + "\n" + Config.servicePhone;
                            SpannableStringBuilder style = new SpannableStringBuilder(noAuthorityText);
                            // The span starts one character past the message text, skipping the
                            // newline. For example, a 10-character message puts the span from 11
                            // to the end, covering only the phone number.
                            style.setSpan(new LinkClickSpan(activity), activity.getResources().getString(R.string.addrecipe_no_authority).length() + 1, noAuthorityText.length(), 0);
                            builder.setMessage(style);
                            builder.setPositiveButton(activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            // Not cancelable, so only the confirm button closes the dialog.
                            builder.setCancelable(false);
                            builder.create().show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int code, String message) {

                    ToastHelper.showShort(message);
                }
            });
        } else {
            AddRecipeService addRecipeService = ARouter.getInstance().navigation(AddRecipeService.class);
            if (addRecipeService != null) {
                addRecipeService.startActivity(activity, false);
            }
        }
    }

    /**
     * Makes the phone number in the no-authority dialog tappable. A tap dials Config.servicePhone,
     * and the number is drawn in blue on a white background.
     */
    public static class LinkClickSpan extends ClickableSpan {

        private final Activity activity;

        public LinkClickSpan(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View widget) {
            LogUtils.e("adaffdasfa");
            SystemUtils.callPhone(activity, Config.servicePhone);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ContextCompat.getColor(activity, com.hyphenate.easeui.R.color.textColorBlue));
            ds.bgColor = ContextCompat.getColor(activity, R.color.white);
        }
    }

    /**
     * Stores the builder, then posts rendering to the main looper instead of drawing inline. When
     * the sticky event is delivered during onAttach, gridContainer is not assigned until
     * onActivityCreated.
     */
    public void onEventMainThread(ActionItemsBuilder actionItems) {
        actionEvent = actionItems;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The grid is redrawn only for more than one item; with 0 or 1 items it is left as
                // it was. A true moreFlag checks code "9" items, but a false one clears nothing
                // here. Rows: 4 or fewer items give 1 row, more give 2. For example, 6 items gives
                // 4 columns and 2 rows, and 9 items gives 5 columns.
                if (CollectionUtils.isNotEmpty(actionEvent.activeItems) && actionEvent.activeItems.size() > 1) {
                    gridContainer.removeAllViews();
                    if(actionEvent.moreFlag){
                        for(ActionItem item : actionEvent.activeItems){
                            if("9".equals(item.boxLink)){
                                item.isChecked= true;
                            }
                        }
                    }
                    renderActions(actionEvent.activeItems);
                    if (actionEvent.activeItems.size() <= 7) {
                        gridContainer.setColumnCount(4);
                    } else {
                        gridContainer.setColumnCount(5);
                    }
                    if (actionEvent.activeItems.size() <= 4) {
                        gridContainer.setRowCount(1);
                    } else {
                        gridContainer.setRowCount(2);
                    }
                }
            }
        });

    }

    /**
     * Cell width is screen width divided by the column count, minus 6 px. For example, 1080 px
     * across 4 columns gives 264. Remote icons are bounded to the intrinsic size of
     * ic_main_action_inquire so they match the local ones. Loading with the application context
     * keeps those requests independent of the fragment's lifecycle.
     */
    private void renderActions(ArrayList<ActionItem> activeItems) {
        gridContainer.removeAllViews();
        if (activeItems.size() <= 7) {
            gridContainer.setColumnCount(4);
        } else {
            gridContainer.setColumnCount(5);
        }
        int width = DisplayUtils.getScreenWidth() / gridContainer.getColumnCount() - 6;
        Drawable drawable = getActivity().getResources().getDrawable(R.drawable.ic_main_action_inquire);
        final int iconWidth = drawable.getIntrinsicWidth();
        final int iconHeight = drawable.getIntrinsicHeight();
        int count = activeItems.size();

        final View.OnClickListener onclick = actionClickListener;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < count; i++) {
            View itemView = inflater.inflate(R.layout.item_main_action, gridContainer, false);
            final TextView actionText = (TextView) itemView.findViewById(R.id.tv_action);
            // The cast requires the text view's parent in item_main_action to be a FrameLayout.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) actionText.getLayoutParams();
            actionText.setCompoundDrawablePadding(0);
            actionText.setMinWidth(width);
            lp.width = width;
            ActionItem item = activeItems.get(i);
            actionText.setText(item.title);
            actionText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, item.icon, 0, 0);
            // The tag is what actionClickListener reads to find the tapped item.
            actionText.setTag(item);
            if (!TextUtils.isEmpty(item.iconUrl)) {
                Glide.with(AppBootstrap.getInstance().getContext())
                        .load(item.iconUrl)
                        .error(item.icon)
                        .placeholder(item.icon)
                        .centerCrop()
                        .into(new SimpleTarget() {
                            @Override
                            public void onResourceReady(Object resource, GlideAnimation animation) {
                                setIconDrawable((GlideDrawable) resource, animation);
                            }

                            private void setIconDrawable(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> animation) {
                                drawable.setBounds(0, 0, iconWidth, iconHeight);
                                actionText.setCompoundDrawables(null, drawable, null, null);
                            }
                        });
            }
            actionText.setOnClickListener(onclick);
            ImageView checkIcon = (ImageView) itemView.findViewById(R.id.iv_check);
            // The check icon reflects isChecked, which the recipe flag sets for code "9".
            if (item.isChecked) {
                checkIcon.setVisibility(View.VISIBLE);
            } else {
                checkIcon.setVisibility(View.GONE);
            }
            gridContainer.addView(itemView);
        }
    }

    /**
     * Forwards the appointment-source event to the submit page, naming this class as the clear-top
     * target.
     */
    private void openAppointSubmit(AppointSourceEvent appointSourceResponse) {
        ARouter.getInstance().build("/appoint/appointsubmit")
                .withString("clearTopAcitivity", MainFragment.class.getName()).withSerializable("KEY_DATA_SERIALIZABLE", appointSourceResponse).navigation(getActivity());
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return true;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    /**
     * Certification is checked for every id before dispatch. The QR branch checks it again before
     * logging and opening. tv_BussSetting belongs to the inflated setting view, and
     * setClickableItems in loadBussOpenState routes it here.
     */
    @Override
    public void onClick(View v) {
        if (!DoctorUtils.checkCertification(getActivity())) {
            return;
        }
        int id = v.getId();
        if (id == R.id.action_start_buss) {
            actionDialog = new MenuPopup(getActivity(), AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getUserType());
            actionDialog.setListener(homeClickListener);
            actionDialog.show();
        } else if (id == R.id.iv_scan) {
            openScanner();
        } else if (id == R.id.tv_BussSetting) {//待办业务管理
            BussSettingService bussSettingService = ARouter.getInstance().navigation(BussSettingService.class); //调用service
            if (bussSettingService != null) {
                bussSettingService.startActivity(getActivity(), Integer.parseInt(AppSession.doctorId));
            }
        } else if (id == R.id.iv_Show_Qr) {
            if (!DoctorUtils.checkCertification(getActivity())) {
                return;
            }
            EventStatistics.onEvent(getActivity(), "NRD_HomePage_ClickCode");
            AllQrCodeActivity.start(getActivity());
        }

    }

    /**
     * Without camera permission it requests it. On grant it calls itself again, which now passes
     * the check and opens the scanner; on denial it shows a toast.
     */
    private void openScanner() {
        if (!DoctorUtils.checkCertification(getActivity())) {
            return;
        }
        if (!com.yanzhenjie.permission.AndPermission.hasPermission(getActivity(), new String[]{Manifest.permission.CAMERA})) {
            PermissionUtils.forPermission(Manifest.permission.CAMERA)
                    .setActivity(this.getActivity())
                    .setCallback(new PermissionUtils.PermissionCallback() {
                        @Override
                        public void call(Boolean granted) {
                            if (granted) {
                                openScanner();
                            } else {
                                ToastHelper.showShort("拍照权限未获取，拍照功能无法使用");
                            }
                        }
                    })
                    .request();

        } else {
            EventStatistics.onEvent(getActivity(), "NRD_HomePage_ClickScan");
            CaptureActivity.start(getActivity());
        }
    }


    /**
     * Returns false in both branches. An open menu is dismissed first; otherwise the two-press
     * exit check runs.
     */
    @Override
    public boolean onBackBtnPressed() {
        LogUtils.e("onBackBtnPressed");
        if (actionDialog != null && actionDialog.isShowing()) {
            actionDialog.dismiss();
            return false;
        }
        confirmExit();

        return false;
    }

    /**
     * Two presses within 2000 ms finish all activities. A press at t shows the hint; a second at
     * t+1500 exits, while one at t+2500 shows the hint again and restarts the window.
     */
    public void confirmExit() {
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            ToastHelper.showResourceInContext(getActivity(), com.hyphenate.easeui.R.string.try_again_to_exit_process, Config.toastDuration);
            lastBackTime = System.currentTimeMillis();
        } else {
            ActivityStack.finishAll();
        }
    }

    /**
     * Success opens the detail flow with canChat true and the server's canAcceptConsult flag. On
     * failure, code 608, or 609 with a message containing 取消 (cancel), opens the detail page. Any
     * other failure shows the message and refreshes the count with a reload.
     */
    private void checkConsultAccept(final int inquireId) {
        CanAcceptConsult requestHttp = new CanAcceptConsult();
        requestHttp.doctorID = AppSession.doctorId;
        requestHttp.inquireId = inquireId;
        JsonHttpUtil.postRequest(requestHttp, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                if (!isContextEnable()) {
                    return;
                }
                ConsultInfo consultInfo = (ConsultInfo) response;
                openConsultDetail(getActivity(), inquireId, true, consultInfo.canAcceptConsult);

            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String message) {
                if (!isContextEnable()) {
                    return;
                }
                if (code == 608) {
                    ARouter.getInstance().build("/inquire/detail").withSerializable("ConsultId", Integer.valueOf(inquireId)).navigation(getActivity());
                } else if (code == 609) {
                    if (message.contains("取消")) {
                        ARouter.getInstance().build("/inquire/detail").withSerializable("ConsultId", Integer.valueOf(inquireId)).navigation(getActivity());
                    } else {
                        ToastHelper.showShort(message);
                        refreshTaskCount(true);
                    }

                } else {
                    ToastHelper.showShort(message);
                    refreshTaskCount(true);//顺便刷新数量
                }
            }
        });

    }

    /**
     * The loading dialog is dismissed on both success and failure. Success requires the raw text
     * to contain "\"code\":200". If parsing fails, only exeDoctor's id is recovered, and a missing
     * consult stops navigation. Called from checkConsultAccept, canChat is true, so the team
     * branches depend only on docHasChat.
     */
    public void openConsultDetail(final Activity activity, final int consultId, final boolean canChat, final boolean docHasChat) {
        LoadingDialog.show(activity);
        ConsultDetailRequest request = new ConsultDetailRequest(activity, consultId);
        request.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String message) {
                ToastHelper.showShort(message);
                LoadingDialog.dismiss();
            }
        });
        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> result) {
                LoadingDialog.dismiss();
                if (result.result.indexOf("\"code\":200") != -1) {
                    Consult consult = null;
                    Doctor exeDoctor = null;
                    try {
                        JSONObject bodyContent = new JSONObject(result.result).getJSONObject("body");
                        consult = JsonUtils.fromJson(bodyContent.get("consult").toString(), Consult.class);
                        exeDoctor = JsonUtils.fromJson(bodyContent.get("exeDoctor").toString(), Doctor.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            JSONObject bodyContent = new JSONObject(result.result).getJSONObject("body");
                            if (bodyContent.get("exeDoctor") != null) {
                                exeDoctor = new Doctor();
                                exeDoctor.doctorId = ((JSONObject) bodyContent.get("exeDoctor")).optInt("doctorId");
                            }
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                    if (consult == null) {
                        return;
                    }
                    //会诊状态已接受，未关闭，会诊分组模式开启
                    if ((consult.getRequestMode() == 1)
                            || (consult.getConsultStatus() == 3)
                            || (consult.getConsultStatus() == 9)
                            || (consult.getConsultStatus() == 10)) {
                        // Request mode 1 or consult status 3, 9 or 10 always opens the detail page
                        // with requestMode forced to 1.
                        ARouter.getInstance().build("/inquire/detail").withSerializable("ConsultId", Integer.valueOf(consultId)).withSerializable("isInquireTo", Boolean.valueOf(false)).withSerializable("requestMode", Integer.valueOf(1)).navigation(activity);
                    } else if (consult.getTeams() && consult.getGroupMode() == 1 && (!canChat || docHasChat)) {
                        // The ids are compared as strings, so the session id must match the
                        // number's decimal text.
                        if (exeDoctor != null && (AppSession.doctorId.equals("" + exeDoctor.doctorId))) {//执行医生是自己
                            EMConversation emConversation = ConversationListManager.getInstance(AppBootstrap.getInstance().getContext()).getConversation(consult.getSessionID());
                            // With no conversation or no last message, the detail page opens
                            // instead of a chat. Otherwise request modes 2, 5 and 4 pick the chat
                            // page, and other modes open nothing.
                            if (emConversation == null || emConversation.getLastMessage() == null) {//还未进入过聊天页面
                                ARouter.getInstance().build("/inquire/detail").withSerializable("ConsultId", Integer.valueOf(consultId)).navigation(activity);
                            } else {//聊天界面
                                if (consult.getRequestMode() == 2) {
                                    ARouter.getInstance().build("/inquire/inquirechat").withSerializable("userId", consult.getSessionID()).withSerializable("inquireId", Integer.valueOf(consultId)).navigation(activity);
                                }
                                if (consult.getRequestMode() == 5) {
                                    ARouter.getInstance().build("/inquire/expertchat").withSerializable("userId", consult.getSessionID()).withSerializable("inquireId", Integer.valueOf(consultId)).navigation(activity);
                                }
                                if (consult.getRequestMode() == 4) {
                                    ARouter.getInstance().build("/recipe/chatforrecipe").withSerializable("userId", consult.getSessionID()).withInt("chatType", 2).withString("bussType", "3").withSerializable("inquireId", Integer.valueOf(consultId)).navigation(activity);
                                }
                            }
                        } else if (consult.docHasChat) {//会诊已参与，进入聊天页
                            EMConversation emConversation = ConversationListManager.getInstance(AppBootstrap.getInstance().getContext()).getConversation(consult.getSessionID());
                            if (emConversation == null || emConversation.getLastMessage() == null) {//还未进入过聊天页面
                                ARouter.getInstance().build("/inquire/detail").withSerializable("ConsultId", Integer.valueOf(consultId)).navigation(activity);
                            } else {
                                if (consult.getRequestMode() == 2) {
                                    ARouter.getInstance().build("/inquire/inquirechat").withSerializable("userId", consult.getSessionID()).withSerializable("inquireId", Integer.valueOf(consultId)).navigation(activity);
                                }
                                if (consult.getRequestMode() == 5) {
                                    ARouter.getInstance().build("/inquire/expertchat").withSerializable("userId", consult.getSessionID()).withSerializable("inquireId", Integer.valueOf(consultId)).navigation(activity);
                                }
                                if (consult.getRequestMode() == 4) {
                                    ARouter.getInstance().build("/recipe/chatforrecipe").withSerializable("userId", consult.getSessionID()).withInt("chatType", 2).withString("bussType", "3").withSerializable("inquireId", Integer.valueOf(consultId)).navigation(activity);
                                }
                            }
                        } else {
                            ARouter.getInstance().build("/inquire/detail").withSerializable("ConsultId", Integer.valueOf(consultId)).navigation(activity);
                        }
                    } else if (consult.getTeams() && (!canChat || docHasChat)) {
                        //未接受（已接受、已指定、已转诊、已就诊）
                        ARouter.getInstance().build("/inquire/detail").withSerializable("ConsultId", Integer.valueOf(consultId)).navigation(activity);
                    } else {
                        // Non-team consults, or team consults that skip the earlier conditions,
                        // reach here. With no message history the detail page gets the consult's
                        // own requestMode; otherwise the chat follows mode 2, 5 or 4.
                        EMConversation emConversation = ConversationListManager.getInstance(AppBootstrap.getInstance().getContext()).getConversation(consult.getSessionID());
                        if (emConversation == null || emConversation.getLastMessage() == null) {//还未进入过聊天页面
                            ARouter.getInstance().build("/inquire/detail").withSerializable("ConsultId", Integer.valueOf(consultId)).withSerializable("isInquireTo", Boolean.valueOf(false)).withSerializable("requestMode", consult.getRequestMode()).navigation(activity);
                        } else {//聊天界面
                            if (consult.getRequestMode() == 2) {
                                ARouter.getInstance().build("/inquire/inquirechat").withSerializable("userId", consult.getSessionID()).withSerializable("inquireId", Integer.valueOf(consultId)).navigation(activity);
                            }
                            if (consult.getRequestMode() == 5) {
                                ARouter.getInstance().build("/inquire/expertchat").withSerializable("userId", consult.getSessionID()).withSerializable("inquireId", Integer.valueOf(consultId)).navigation(activity);
                            }
                            if (consult.getRequestMode() == 4) {
                                ARouter.getInstance().build("/recipe/chatforrecipe").withSerializable("userId", consult.getSessionID()).withInt("chatType", 2).withString("bussType", "3").withSerializable("inquireId", Integer.valueOf(consultId)).navigation(activity);
                            }
                        }
                    }
                }
            }
        });
        request.loadConsultDetail();
    }

    /**
     * INVISIBLE keeps the header's height in the list, so the rows below do not move when it
     * hides.
     */
    private void setHeaderVisible(boolean isVisible) {
        if (isVisible) {
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public boolean showDivider() {
        return false;
    }

    @Override
    public View getLayout() {
        return null;
    }

    /**
     * fragment_main must contain the ids looked up in onViewCreated and onActivityCreated, such as
     * mRecyclerview, actionbar, mStickyNavLayout and mGridContainer.
     */
    @Override
    public int getLayoutResource() {
        return R.layout.fragment_main;
    }

}
