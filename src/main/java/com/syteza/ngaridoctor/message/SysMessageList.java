/*
 * Shows one system-message session as a pull-to-refresh list and turns a tap on a message into a
 * jump to the matching business screen. The activity is launched with a SessionAndMember. Its
 * session id and optional member fields drive a paged query. Each result page either replaces or
 * extends one shared list, which a single adapter keeps showing. Each row is drawn from the first
 * article of its message, whose business type picks both the row icon and the tap route. Consult
 * messages take a longer path: an acceptance check request, then a detail request whose consult
 * fields choose between a chat screen and a detail screen.
 */
package com.syteza.ngaridoctor.message;

import com.alibaba.android.arouter.launcher.ARouter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.DevelopmentEnvironment;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.hintview.RoundedCornerTransformation;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ConsultDetailRequest;
import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.http.model.CheckItem;
import com.syteza.ngaridoctor.http.model.CheckRequest;
import com.syteza.ngaridoctor.http.model.ExaminationDateSource;
import com.syteza.ngaridoctor.http.request.CanAcceptConsult;
import com.syteza.ngaridoctor.http.request.QuerySessionDetail;
import com.syteza.ngaridoctor.http.response.ConsultInfo;
import com.syteza.ngaridoctor.http.response.SessionDetailList;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.moduleservice.BussSettingService;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.utils.EnvironmentSwitcher;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.message.ConversationListManager;
import com.lidroid.xutils.http.ResponseInfo;
import com.selrozo.fm.doctor.api.util.UrlBuilder;
import com.selrozo.fm.doctor.ui.activity.FMWebActivity;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.bus.Consult;
import eh.entity.mpi.Patient;
import eh.entity.msg.Article;
import eh.entity.msg.SessionAndMember;
import eh.entity.msg.SessionDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 系统消息详情页
 */

public class SysMessageList extends SysFragmentActivity {
    /**
     * Taken from the refresh handler, not inflated from a layout. The divider and background are
     * set on it in onCreate.
     */
    RecyclerView recyclerView;
    /**
     * Owns the pull-to-refresh frame, the list view and the hint view. Its load-more switch is set
     * again after every page result.
     */
    RefreshHandler refreshHandler;
    /**
     * Backing list shared by reference with the adapter. It is cleared or appended in place, so
     * the adapter never needs a new list.
     */
    ArrayList<SessionDetail> sessionDetails;
    /**
     * Created on the first page result. Later results only notify it.
     */
    BaseRecyclerViewAdapter<SessionDetail> adapter;
    /**
     * Read from the launch intent. Its session id is needed for every query. The member part may
     * be null, and then the member fields, the custom title and the unread dots are left out.
     */
    SessionAndMember sessionAndMember;
    /**
     * A new instance is assigned on every refreshSessionList call.
     */
    RoundedCornerTransformation loadingDialog;
    /**
     * Next page number to request. loadSessionDetails sends it and then increments it, a failure
     * steps it back, and pull-to-refresh resets it to 1.
     */
    private int page = 1;
    /**
     * Latest CheckItem received on the event bus; each event replaces it.
     */
    private CheckItem checkItem;

    /**
     * Launches this screen with the session packed as a serializable extra. The key must match the
     * one onCreate reads, because onCreate uses the value without a null check.
     */
    public static void start(Context context, SessionAndMember sessionAndMember) {
        Intent intent = new Intent(context, SysMessageList.class);
        intent.putExtra("KEY_DATA_SERIALIZABLE", sessionAndMember);
        context.startActivity(intent);
    }

    /**
     * Builds the screen around the refresh handler, reads the session from the intent, sets the
     * title and sends the first page request. Load more starts disabled and is turned on only when
     * a page comes back with rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler creates the list view itself, so recyclerView is read from it rather than
        // looked up by id.
        refreshHandler = new RefreshHandler(this, RefreshHandler.ContentType.RecylerView);
        recyclerView = refreshHandler.getRecyclerView();
        // Kept off until the first non-empty page arrives, so scrolling to the end cannot ask for
        // page 2 before page 1 has loaded.
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the request ask for the first page again, and its success
                // then replaces the list instead of appending to it.
                page = 1;
                loadSessionDetails();
            }
        });
        // No reset here: page already points at the next page, because loadSessionDetails
        // increments it after each send.
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadSessionDetails();
            }
        });
        // The refresh frame becomes the content view under a hint action bar, which provides the
        // mHintView used for the title below.
        setContentViewWithHintActionBar(refreshHandler.getPtrFrame());
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        // The extra must be present. The member null checks that follow only cover the member
        // part, not the session itself.
        sessionAndMember = (SessionAndMember) getIntent().getSerializableExtra("KEY_DATA_SERIALIZABLE");
        mHintView.getActionBar().setTitle("系统消息");
        // The fixed title stays when there is no session member; otherwise the session name
        // replaces it.
        if (sessionAndMember.getSessionMember() != null) {
            mHintView.getActionBar().setTitle(sessionAndMember.getSessionMember().getSessionName());
        }
        // The list view is not in a layout file, so its background colour is set here in code.
        recyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.ngr_windowBackground));
        // The first request uses page 1 and leaves page at 2.
        loadSessionDetails();
        // Subscribes the two onEventMainThread handlers, which only store the events in fields.
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters from the event bus and drops the sticky Patient and CheckRequest events, so
     * those events are not delivered to subscribers that register later.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeStickyEvent(Patient.class);
        EventBus.getDefault().removeStickyEvent(CheckRequest.class);
    }

    /**
     * Builds the session-detail query from the session and the optional member, posts it, and
     * advances page right away. Both callbacks read page after that step: success sees a value one
     * higher than the page requested, and failure undoes the step.
     */
    private void loadSessionDetails() {
        QuerySessionDetail querySessionDetail = new QuerySessionDetail();
        querySessionDetail.sessionId = sessionAndMember.getSession().getSessionId();
        // Member id and type are sent only when a member exists. Otherwise the query carries only
        // the session id and the page.
        if (sessionAndMember.getSessionMember() != null) {
            querySessionDetail.memberId = sessionAndMember.getSessionMember().getMemberId();
            querySessionDetail.memberType = sessionAndMember.getSessionMember().getMemberType();
        }
        querySessionDetail.page = page;
        JsonHttpUtil.postRequest(querySessionDetail, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable model) {
                SessionDetailList list = (SessionDetailList) model;
                // A non-empty page keeps load more on and an empty one turns it off, so paging
                // stops at the first empty page.
                if (CollectionUtils.isNotEmpty(list)) {
                    refreshHandler.setLoadMoreEnabled(true);
                } else {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                // page has already been incremented, so page==2 means page 1 was requested. In
                // that case isLoadMore is false and the list is replaced. For a page-2 request
                // page is 3, isLoadMore is true, and the rows are appended.
                refreshSessionList(page==2?false:true, list);
                // Ends the refresh animation and updates the handler's view whatever the page
                // held.
                refreshHandler.resetHeader();
                refreshHandler.refresh();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                //如果失败则把page -- 后续加载更多相同页码数据
                page--;
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                // Load more stays on after a failure so the user can try again. The retry asks for
                // the same page because of the decrement above.
                refreshHandler.setLoadMoreEnabled(true);
            }
        });
        // Both callbacks are written for page already being incremented when they run: success
        // compares it with 2 and failure subtracts one.
        page++;
    }

    /**
     * The event bus calls handlers with this method name on the main thread. This one keeps only
     * the most recent CheckItem.
     */
    public void onEventMainThread(CheckItem event) {
        checkItem = event;
    }

    /**
     * Same pattern for ExaminationDateSource; the field it writes is declared just below.
     */
    public void onEventMainThread(ExaminationDateSource event) {
        this.examinationDateSource = event;
    }
    private ExaminationDateSource examinationDateSource;

    /**
     * Merges one result page into sessionDetails and makes the list show it. Only the first call
     * builds the adapter with its row binding and tap routing. Every later call only notifies that
     * adapter, so the row and click code below is set up once per activity.
     */
    private void refreshSessionList(boolean isLoadMore, List<SessionDetail> details) {
        loadingDialog = new RoundedCornerTransformation(this, 9);
        // Created on the first result; the adapter keeps this same instance.
        if (sessionDetails == null) {
            sessionDetails = new ArrayList<>();
        }
        // isLoadMore is false for a page-1 result, from the initial load or a pull-to-refresh, so
        // the old rows are dropped before the new ones go in.
        if (!isLoadMore) {
            sessionDetails.clear();
        }
        // An empty page adds nothing, so a load more that returns no rows leaves the list as it
        // was.
        sessionDetails.addAll(details);

        // After the first build the adapter already holds sessionDetails, so a data-changed
        // notification is enough. Returning here skips rebuilding the adapter and its listeners.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            return;
        }

        // When the first result is empty, the hint view's click listener is removed, so tapping
        // the empty-state hint does nothing.
        if (!CollectionUtils.isNotEmpty(sessionDetails)) {
            refreshHandler.getHintViewFrame().setOnClickListener((View.OnClickListener) null);
        }

        // Rows use the item_sys_message layout. Each bind looks the row's views up by id through
        // the holder.
        adapter = new BaseRecyclerViewAdapter<SessionDetail>(sessionDetails, com.syteza.ngaridoctor.zlys.R.layout.item_sys_message) {
            @Override
            public ArrayList bindDataToView(VH vh, int position, SessionDetail data) {
                // Hands the work to bindItemView. Every path there returns null.
                return bindItemView(vh, position, data);
            }

            // Fills one row from the first article of its message: title, content, icon, unread
            // dot, post time and expert badge. A row without a message or without articles returns
            // before touching any view, so it keeps whatever it showed before.
            public ArrayList<Integer> bindItemView(VH vh, int position, SessionDetail data) {
                TextView tv_title = (TextView) vh.findView(R.id.tv_title);
                final TextView tv_date = (TextView) vh.findView(com.syteza.ngaridoctor.zlys.R.id.tv_date);
                final TextView tv_content = (TextView) vh.findView(com.syteza.ngaridoctor.zlys.R.id.tv_content);
                final ImageView iv_famous = (ImageView) vh.findView(com.syteza.ngaridoctor.zlys.R.id.iv_famous);
                if (data.sessionMessage == null || data.sessionMessage.getArticles() == null
                        || data.sessionMessage.getArticles().isEmpty()) {
                    return null;
                }
                // Only the first article is used, here and in the tap routing below.
                Article article = data.sessionMessage.getArticles().get(0);
                String title = article.getTitle();

                ImageView iv_img = (ImageView) vh.findView(com.syteza.ngaridoctor.zlys.R.id.iv_img);
                tv_title.setText(title);

                // Content that mentions patient check-in loses its trailing note.
                if (article.getContent().contains("患者报到")) {
                    // 去掉“注”之后的说明文字
                    String content = article.getContent();
                    // lastIndexOf finds the final "注". For content "A注B注C" the row shows "A注B";
                    // with no "注" the whole content is kept.
                    int noteIndex = content.lastIndexOf("注");
                    tv_content.setText(noteIndex >= 0 ? content.substring(0, noteIndex) : content);
                } else {
                    tv_content.setText(article.getContent());
                }
                // Starting value only; every branch of the switch below overwrites it.
                int sourceRes = com.syteza.ngaridoctor.zlys.R.drawable.icon_transfer;
                // The business type picks the icon. Types without a case get the generic system
                // icon.
                switch (article.getBussType()) {
                    //问诊
                    case 3:
                        // An empty consult subtype is treated as "2" and written back into the
                        // article. The badge check below, and later binds of the same object,
                        // therefore also see "2".
                        if (TextUtils.isEmpty(article.getSubBussType())){
                            article.setSubBussType("2");
                        }
                        // Subtype 1 selects the phone icon, 2 the plain consult icon, and 4 and 5
                        // their own icons. Any other number gets the system icon. The subtype text
                        // has to parse as an integer here.
                        switch (Integer.parseInt(article.getSubBussType())) {
                            case 1:
                                //电话
                                sourceRes = com.syteza.ngaridoctor.zlys.R.drawable.ic_main_item_callinquire;
                                break;
                            case 2:
                                sourceRes = com.syteza.ngaridoctor.zlys.R.drawable.icon_inquire;
                                break;
                            case 4:
                                sourceRes = com.syteza.ngaridoctor.zlys.R.drawable.ic_main_item_onlinerenewalparty;
                                break;
                            case 5:
                                //专家一对一
                                sourceRes = com.syteza.ngaridoctor.zlys.R.drawable.ic_main_item_chatexpert;
                                break;
                            default:
                                sourceRes = com.syteza.ngaridoctor.zlys.R.drawable.icon_sys;
                                break;
                        }
                        break;
                    //转诊
                    case 1:
                    case 8:
                        sourceRes = com.syteza.ngaridoctor.zlys.R.drawable.icon_transfer;
                        break;
                    //会诊申请
                    case 2:
                        sourceRes = R.drawable.icon_consultation;
                        break;
                    //预约制
                    case 4:
                        sourceRes = com.syteza.ngaridoctor.zlys.R.drawable.icon_appoint;
                        break;
                    case 7:
                        sourceRes = com.syteza.ngaridoctor.zlys.R.drawable.icon_appoint_check;
                        break;
                    case 5:
                    case 6:
                        sourceRes = com.syteza.ngaridoctor.zlys.R.drawable.icon_sys;
                        break;
                    case 11:
                        sourceRes = com.syteza.ngaridoctor.zlys.R.drawable.qianyueicon;
                        break;
                    case 20:
                        sourceRes = com.syteza.ngaridoctor.zlys.R.drawable.mind_icon;
                        break;
                    case 22:
                        sourceRes = com.syteza.ngaridoctor.zlys.R.drawable.ic_message_cardiac;
                        break;
                    case 29:
                        sourceRes = com.syteza.ngaridoctor.zlys.R.drawable.icon_message_list_critical;
                        break;
                    case 32:
                        sourceRes = com.syteza.ngaridoctor.zlys.R.drawable.ngr_main_icon_form;
                        break;
                    case 37:
                        sourceRes = com.syteza.ngaridoctor.zlys.R.drawable.icon_audit;
                        break;
                    case 36:
                        sourceRes = com.syteza.ngaridoctor.zlys.R.drawable.icon_hos_appoint;
                        break;
                    case 39:
                        sourceRes = com.syteza.ngaridoctor.zlys.R.drawable.icon_pjsx;
                        break;
                    default:
                        sourceRes = com.syteza.ngaridoctor.zlys.R.drawable.icon_sys;
                        break;
                }
                // The icon is set on every bind that gets this far, so a recycled row never keeps
                // the previous row's icon.
                iv_img.setImageResource(sourceRes);
                View view_hint_dot = vh.findView(com.syteza.ngaridoctor.zlys.R.id.view_hint_dot);
                // A row gets the dot when its index, counted after the header rows, is below the
                // member's unread count. With unRead 3 and no headers, rows 0, 1 and 2 show it and
                // row 3 does not. Without a member no dot is shown.
                if (sessionAndMember.getSessionMember() != null && sessionAndMember.getSessionMember().getUnRead() > (position - adapter.getHeaderCount())) {
                    view_hint_dot.setVisibility(View.VISIBLE);
                } else {
                    view_hint_dot.setVisibility(View.GONE);
                }
                tv_date.setText(DateUtils.formatDateTime(data.getPostTime(), null));
                // The expert badge shows only for consult messages whose article has expert == 1
                // and subtype 1, 2 or 4. Subtype 5 and every other business type hide it. The
                // explicit GONE in each other case matters because rows are recycled.
                if (article.getBussType() == 3){
                if (TextUtils.isEmpty(article.getSubBussType())){
                    article.setSubBussType("2");
                }
                int type = Integer.parseInt(article.getSubBussType());
                if (article.getExpert() == 1 &&(type == 1 ||type == 2 || type == 4)) {
                    iv_famous.setVisibility(View.VISIBLE);
                } else {
                    iv_famous.setVisibility(View.GONE);
                }
            } else {
                    iv_famous.setVisibility(View.GONE);
                }
                return null;
            }

        };
        // Reads the first article of the tapped message and opens a screen by its business type.
        // Messages without a message body or an article list are ignored. Types with no case here,
        // such as 8, do nothing on tap.
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<SessionDetail>() {

            @Override
            public void onItemClick(View view, int pos, SessionDetail data) {
                if (data.sessionMessage == null || data.sessionMessage.getArticles() == null) {
                    return;
                }

                List<Article> articles = data.sessionMessage.getArticles();
                Article article = articles.get(0);
                // Most types pass bussId as the target id. Types 12 and 32 use mpiId, types 5 and
                // 6 use the doctor id or login data, and type 3 goes through a server check first.
                switch (article.getBussType()) {
                    case 1://转诊申请
                        // Flags 2 and 3 open the patient list for transfer, passing the flag as
                        // type along with num, and skip every title check below.
                        if (article.flag == 2||article.flag == 3){
                            ARouter.getInstance().build("/transfer/clinicpatientfortransfer")
                                    .withInt("type",article.flag)
                                    .withInt("num",article.num)
                                    .navigation(getActivity());
                            break;
                        }
                        // The other transfer messages are told apart by their title or content
                        // text. The first branch passes the literal "requestMpi" as requestMpi.
                        // The next three pass an empty string and type 2, and the final else
                        // passes type 1. All of them use transfer type 1.
                        if (article.getTitle().contains("待处理特需预约申请提醒")||article.getTitle().contains("特需预约")||article.getTitle().contains("个性化门诊")) {
                            //特需预约or个性化门诊待处理消息推送
                            ARouter.getInstance().build("/transfer/transferdetail")
                                    .withInt("transferid", article.getBussId()).withBoolean("isAppoitDetail", false).withString("requestMpi", "requestMpi").withSerializable("transferandpatient", null).withInt("type", 2).withBoolean("isteams", false).withInt("transfertype", 1)
                                    .navigation(getActivity());
                        } else if(article.getTitle().contains("转诊申请消息")||article.getContent().contains("转诊提醒")){
                            ARouter.getInstance().build("/transfer/transferdetail")
                                    .withInt("transferid", article.getBussId()).withBoolean("isAppoitDetail", false).withString("requestMpi", "").withSerializable("transferandpatient", null).withInt("type", 2).withBoolean("isteams", false).withInt("transfertype", 1)
                                    .navigation(getActivity());
                        }else if(article.getTitle().contains("转诊审核消息提醒")){
                            ARouter.getInstance().build("/transfer/transferdetail")
                                .withInt("transferid", article.getBussId())
                                .withBoolean("isAppoitDetail", false)
                                .withString("requestMpi", "")
                                .withSerializable("transferandpatient", null)
                                .withInt("type", 2)
                                .withBoolean("isteams", false)
                                .withInt("transfertype", 1)
                                .navigation(getActivity());
                        }else if(article.getTitle().contains("转诊取消提醒")){
                            ARouter.getInstance().build("/transfer/transferdetail")
                                    .withInt("transferid", article.getBussId())
                                    .withBoolean("isAppoitDetail", false)
                                    .withString("requestMpi", "")
                                    .withSerializable("transferandpatient", null)
                                    .withInt("type", 2)
                                    .withBoolean("isteams", false)
                                    .withInt("transfertype", 1)
                                    .navigation(getActivity());
                        }else {
                            ARouter.getInstance().build("/transfer/transferdetail")
                                    .withInt("transferid", article.getBussId()).withBoolean("isAppoitDetail", false).withString("requestMpi", "").withSerializable("transferandpatient", null).withInt("type", 1).withBoolean("isteams", false).withInt("transfertype", 1)
                                    .navigation(getActivity());
                        }
                        break;
                    case 2://会诊
                        // A positive meetResultId is passed on as meetclinicResultIdPassed.
                        // Otherwise the detail screen gets only the meeting id and the teams flag.
                        if (article.meetResultId > 0)
                            ARouter.getInstance().build("/consult/detail")
                                    .withInt("meetclinicId", article.getBussId()).withInt("meetclinicResultIdPassed", article.meetResultId).withBoolean("isTeams", article.teams).withBoolean("passFromEaseUI", false)
                                    .navigation(SysMessageList.this);
                        else
                            ARouter.getInstance().build("/consult/detail")
                                    .withInt("meetclinicId", article.getBussId())
                                    .withBoolean("isTeams", article.teams).withBoolean("passFromEaseUI", false)
                                    .navigation(SysMessageList.this);
                        break;
                    case 3://问诊
                        // Consult messages go through checkConsult, which asks the server before
                        // any screen is chosen.
                        checkConsult(article.getBussId());
                        break;
                    case 4://预约制
                        // bussId goes in as the order id under KEY_DATA_INTEGER. The boolean is
                        // true here, while remote clinic orders (type 14) pass false.
                        ARouter.getInstance().build("/appoint/appointorder").withInt("KEY_DATA_INTEGER", article.getBussId()).withBoolean("KEY_DATA_BOOLEN", true).navigation(getActivity());
                        break;
                    case 7:
                        // The article's bussId is passed as the check request id.
                        ARouter.getInstance().build("/exame/examedetail").withInt("checkRequestId", article.getBussId()).navigation(getActivity());
                        break;
                    case 11:
                        ARouter.getInstance().build("/patient/patientSignMessage").navigation(getActivity());
                        break;
                    case 10:
                        ARouter.getInstance().build("/recipe/detail").withInt("id", article.getBussId()).navigation(SysMessageList.this);
                        break;
                    case 12:
                        // Uses the article's mpiId rather than bussId.
                        PatientAvatarLoader.startAddPatient(getActivity(), article.mpiId);
                        break;
                    case 14:
                        ARouter.getInstance().build("/remoteclinic/appointorder").withInt("KEY_DATA_INTEGER", article.getBussId()).withBoolean("KEY_DATA_BOOLEN", false).navigation(getActivity());
                        break;
                    case 19:
                        // Opens the home screen on its patient tab.
                        ARouter.getInstance().build("/main/home").withInt("index", HomeActivity.TAB_PATIENT).navigation(getActivity());
                        break;
                    case 20:
                        // Opens the gift dialog route with bussId as busid and a fixed type of 1.
                        ARouter.getInstance().build("/main/mindgiftdialog").withInt("busid", article.getBussId()).withInt("type", 1).navigation(getActivity());
                        break;
                    case 5:
                    case 6:
                        // Types 5 and 6 act on only two kinds of message. A patient check-in
                        // notice opens a web page, and a title containing "推荐开通" opens business
                        // settings. Any other message of these types does nothing.
                        if (article.getContent().contains("患者报到")) {
                            StringBuffer url = null;
                            // The URL is built only when Config.chatUrl is set. Otherwise url
                            // stays null and nothing opens.
                            if (Config.chatUrl != null) {
                                String userName = null;
                                String passWord = null;
                                String doctorId = null;
                                if (LoginManager.getInstance().getPassword() != null) {
                                    passWord = LoginManager.getInstance().getPassword();
                                }
                                userName = LoginManager.getInstance().getMobile();
                                doctorId = AppSession.doctorId;
                                // This break leaves the whole switch, so without a mobile number
                                // or a doctor id the tap does nothing.
                                if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(doctorId)) {
                                    break;
                                }
                                // Result: chatUrl + "patientreport.html?un=<mobile>", then
                                // "&psd=<password>" when one exists, then
                                // "&accessToken=<token>&doctorId=<id>", and an optional
                                // "&prmtCode=<code>". Only the password goes through Uri.encode;
                                // the other values are appended as they are.
                                url = new StringBuffer(Config.chatUrl);
                                url.append("patientreport.html?");
                                url.append("un=");
                                url.append(userName);
                                if (passWord != null) {
                                    url.append("&psd=");
                                    url.append(Uri.encode(passWord));
                                }
                                url.append("&accessToken=");
                                url.append(LoginManager.getInstance().getAccessToken());
                                url.append("&doctorId=");
                                url.append(doctorId);
                                // The prmtCode value depends on the current environment.
                                // Environments not listed here get no prmtCode parameter.
                                if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Release)) {
                                    url.append("&prmtCode=");
                                    url.append("0001");
                                } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Test)) {
                                    url.append("&prmtCode=");
                                    url.append("00015");
                                } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.PreRelease)) {
                                    url.append("&prmtCode=");
                                    url.append("0001");
                                } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Nnzhys)) {
                                    url.append("&prmtCode=");
                                    url.append("0001");
                                }
                            }
                            if (url != null) {
                                WebViewActivity.start(getActivity(), url.toString(), getString(com.syteza.ngaridoctor.zlys.R.string.ngr_patient_no_management_plan_register));
                            }
                        } else if (article.getTitle().contains("推荐开通")) {
                            // The settings service is looked up through the router and may be
                            // null. In that case each branch below opens nothing.
                            BussSettingService settingService = ARouter.getInstance().navigation(BussSettingService.class);
                            // For type 6 the subtype selects a page: "1" opens text, "2" phone and
                            // "3" recipe. Any other value, including null, opens the general
                            // settings page. Type 5 always opens the general page.
                            if (article.getBussType()==6){
                                int type = -1;
                                // A switch on a null String throws NullPointerException, so null
                                // is first mapped to "". That value matches no case and leaves
                                // type at -1.
                                switch (article.getSubBussType() == null ? "" : article.getSubBussType()) {
                                    case "1":
                                        type = 0;
                                        break;
                                    case "2":
                                        type = 1;
                                        break;
                                    case "3":
                                        type = 2;
                                        break;
                                }
                                switch (type) {
                                    case 0:
                                        if (settingService != null) {
                                            settingService.jumpToText(getActivity(), article.doctorId);
                                        }
                                        break;
                                    case 1:
                                        if (settingService != null) {
                                            settingService.jumpToPhone(getActivity(), article.doctorId);
                                        }
                                        break;
                                    case 2:
                                        if (settingService != null) {
                                            settingService.jumpToRecipe(getActivity(), article.doctorId);
                                        }
                                        break;
                                    default:
                                        if (settingService != null) {
                                            settingService.startActivity(getActivity(), article.doctorId);
                                        }
                                        break;
                                }
                            }else{
                                if (settingService != null) {
                                    settingService.startActivity(getActivity(), article.doctorId);
                                }
                            }
                        }
                        break;
                    case 22:
                        // Starts the web activity directly with the URL from UrlBuilder instead of
                        // going through the router.
                        startActivity(new Intent(SysMessageList.this, FMWebActivity.class)
                                .putExtra("url", UrlBuilder.buildWebUrl()));
                        break;
                    case 27:
                        ARouter.getInstance().build("/lightlive/coursedetail").withInt("courseId", article.getBussId()).navigation(SysMessageList.this);
                        break;
                    case 29:
                        // Uses the URL and title carried by the article itself.
                        WebViewActivity.start(getActivity(), article.getUrl(), article.getTitle());
                        break;
                    case 32:
                        // Passes the article's mpiId as the patient id.
                        ARouter.getInstance().build("/patient/healthindicator").withString("mpiId", article.mpiId).navigation(getActivity());
                        break;
                    case 35:
                        // The id is passed as a string built from bussId.
                        MessageDetailActivity.openSendDetail(SysMessageList.this, "" + article.getBussId());
                        break;
                    case 36:
                        // Inpatient appointment request titles, or titles containing "取消提醒", open
                        // the detail with type 2. All others use type 1.
                        if (article.getTitle().contains("住院预约申请消息")||article.getTitle().contains("取消提醒")) {
                            ARouter.getInstance().build("/hosappoint/hosappointdetail")
                                    .withInt("transferid", article.getBussId()).withBoolean("isAppoitDetail", false).withString("requestMpi", "").withSerializable("transferandpatient", null).withInt("type", 2).withBoolean("isteams", false)
                                    .navigation(getActivity());
                        } else {
                            ARouter.getInstance().build("/hosappoint/hosappointdetail")
                                    .withInt("transferid", article.getBussId()).withBoolean("isAppoitDetail", false).withString("requestMpi", "").withSerializable("transferandpatient", null).withInt("type", 1).withBoolean("isteams", false)
                                    .navigation(getActivity());
                        }
                        break;
                    case 37:
                        //审核预约申请消息

                        ARouter.getInstance().build("/audit/auditdetail")
                                .withInt("transferid", article.getBussId()).withBoolean("isAppoitDetail", false).withString("requestMpi", "").withSerializable("transferandpatient", null).withInt("type", 2).withBoolean("isteams", false)
                                .navigation(getActivity());

                       break;
                    case 38:
                        // Same choice as type 2, but routed to the paid consultation detail
                        // screen.
                        if (article.meetResultId > 0)
                            ARouter.getInstance().build("/consult/pay_detail")
                                    .withInt("meetclinicId", article.getBussId())
                                    .withInt("meetclinicResultIdPassed", article.meetResultId).withBoolean("isTeams", article.teams).withBoolean("passFromEaseUI", false)
                                    .navigation(SysMessageList.this);
                        else
                            ARouter.getInstance().build("/consult/pay_detail")
                                    .withInt("meetclinicId", article.getBussId())
                                    .withBoolean("isTeams", article.teams).withBoolean("passFromEaseUI", false)
                                    .navigation(SysMessageList.this);
                        break;
                    case 39:
                        // The id is passed as a string, and the new-task flag is added to the
                        // navigation intent.
                        ARouter.getInstance().build("/settings/complaindetail")
                                .withString("id", "" + article.getBussId())
                                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .navigation(SysMessageList.this);
                        break;
                }

            }
        });
        // Attached once; later pages reuse this adapter and its listeners.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Asks the server whether the current doctor can accept the consult with this id, then opens
     * it. On success the answer becomes the isForced argument of openConsultDetail, with isMember
     * fixed to true. Failure code 608, and code 609 when the message contains "取消", open the
     * consult detail page directly. Any other failure only shows the server message.
     */
    private void checkConsult(final int consultId) {

        CanAcceptConsult canAcceptConsult = new CanAcceptConsult();
        canAcceptConsult.doctorID = AppSession.doctorId;
        canAcceptConsult.inquireId = consultId;
        JsonHttpUtil.postRequest(canAcceptConsult, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable model) {
                // When isActive() reports false the reply is ignored, so no screen is opened from
                // an activity that is no longer active.
                if (!isActive()) return;
                ConsultInfo consultInfo = (ConsultInfo) model;
                openConsultDetail(getActivity(),consultId,true,consultInfo.canAcceptConsult);

            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
                if (!isActive()) return;
                if (errorCode == 608) {
                    ARouter.getInstance().build("/inquire/detail")
                            .withSerializable("ConsultId", Integer.valueOf(consultId))
                            .navigation(SysMessageList.this);
                }else if (errorCode == 609) {
                    if(msg.contains("取消")){
                        ARouter.getInstance().build("/inquire/detail")
                                    .withSerializable("ConsultId", Integer.valueOf(consultId))
                                    .navigation(SysMessageList.this);
                    }else{
                        ToastHelper.showLong(msg);
                    }
                } else {
                    ToastHelper.showLong(msg);
                }
            }
        });
    }

    /**
     * Loads the full consult, then routes it. Closed or mode-1 consults go to a detail page. Team
     * consults are routed by executing doctor and chat state. Others go to chat when a local
     * conversation has messages. The team branches apply only when !isMember || isForced. Because
     * checkConsult always passes isMember true, from there they depend on isForced alone.
     */
    public void openConsultDetail(final Activity activity, final int consultId,final boolean isMember,final boolean isForced) {
        // The dialog is dismissed in both listeners, so it closes whichever way the request ends.
        LoadingDialog.show(activity);
        ConsultDetailRequest action = new ConsultDetailRequest(activity, consultId);
        action.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String msg) {
                ToastHelper.showLong(msg);
                LoadingDialog.dismiss();
            }
        });
        action.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                // Success is read from the raw reply text. Only a reply containing the exact
                // sequence "code":200 is parsed; any other reply ends here with nothing opened.
                if (responseInfo.result.indexOf("\"code\":200")!=-1) {
                    Consult consult = null;
                    Doctor doctor = null;
                    try {
                        // Both consult and exeDoctor are read from the body object. org.json's get
                        // throws when a key is missing, which sends control to the catch.
                        JSONObject jsonObject = new JSONObject(responseInfo.result).getJSONObject("body");
                        consult = JsonUtils.fromJson(jsonObject.get("consult").toString(), Consult.class);
                        doctor = JsonUtils.fromJson(jsonObject.get("exeDoctor").toString(), Doctor.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // When the full mapping fails, a second parse keeps only exeDoctor's
                        // doctor id in a bare Doctor. This matters only when consult was mapped
                        // before the failure, since a null consult ends the method just below.
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result).getJSONObject("body");
                            if (jsonObject.get("exeDoctor") != null) {
                                doctor = new Doctor();
                                doctor.doctorId = ((JSONObject) jsonObject.get("exeDoctor")).optInt("doctorId");
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    // Without a consult nothing is opened; the loading dialog has already been
                    // closed.
                    if (consult == null) {
                        return;
                    }
                    // Request mode 1, or status 3, 9 or 10, opens the detail page with isInquireTo
                    // false and requestMode 1, whatever the team settings.
                    if(consult.getRequestMode()==1||consult.getConsultStatus()==3||consult.getConsultStatus()==9||consult.getConsultStatus()==10){
                        ARouter.getInstance().build("/inquire/detail")
                                .withSerializable("ConsultId", Integer.valueOf(consultId))
                                .withSerializable("isInquireTo", Boolean.valueOf(false))
                                .withSerializable("requestMode", Integer.valueOf(1)).navigation(activity);
                        return;
                    }


                    // Team consults in group mode 1 enter here when !isMember || isForced.
                    // Example: from checkConsult with canAcceptConsult false, isMember is true and
                    // isForced is false, so this condition and the next one fail, and the final
                    // else handles the consult.
                    if(consult.getTeams()&&consult.getGroupMode()==1&&(!isMember||isForced)){
                        // The executing doctor is the one whose id, turned into text, equals
                        // AppSession.doctorId. A missing doctor counts as not executing.
                        if (doctor != null && AppSession.doctorId.equals(doctor.doctorId+"")) {
                            //是执行医生
                            EMConversation conversation = ConversationListManager.getInstance(AppBootstrap.getInstance().getContext()).getConversation(consult.getSessionID());
                            if(conversation!=null&&conversation.getLastMessage()!=null){
                                if (consult.getRequestMode()== 2)
                                    ARouter.getInstance().build("/inquire/inquirechat").withSerializable("userId", consult.getSessionID()).withSerializable("inquireId", Integer.valueOf(consultId)).navigation(activity);
                                if (consult.getRequestMode()== 5)
                                    ARouter.getInstance().build("/inquire/expertchat").withSerializable("userId", consult.getSessionID()).withSerializable("inquireId", Integer.valueOf(consultId)).navigation(activity);
                                if(consult.getRequestMode()==4)
                                    ARouter.getInstance().build("/recipe/chatforrecipe").withSerializable("userId", consult.getSessionID()).withInt("chatType", 2).withString("bussType","3").withSerializable("inquireId", Integer.valueOf(consultId)).navigation(activity);
                            }else{
                                ARouter.getInstance().build("/inquire/detail")
                                        .withSerializable("ConsultId", Integer.valueOf(consultId))
                                        .navigation(activity);
                            }
                        } else {
                            //非执行医生
                            if(consult.docHasChat){
                                //有聊天
                                EMConversation conversation = ConversationListManager.getInstance(AppBootstrap.getInstance().getContext()).getConversation(consult.getSessionID());
                                if(conversation!=null&&conversation.getLastMessage()!=null){
                                    if (consult.getRequestMode()== 2)
                                        ARouter.getInstance().build("/inquire/inquirechat").withSerializable("userId", consult.getSessionID()).withSerializable("inquireId", Integer.valueOf(consultId)).navigation(activity);
                                    if (consult.getRequestMode()== 5)
                                        ARouter.getInstance().build("/inquire/expertchat").withSerializable("userId", consult.getSessionID()).withSerializable("inquireId", Integer.valueOf(consultId)).navigation(activity);
                                    if(consult.getRequestMode()==4)
                                        ARouter.getInstance().build("/recipe/chatforrecipe").withSerializable("userId", consult.getSessionID()).withInt("chatType", 2).withString("bussType","3").withSerializable("inquireId", Integer.valueOf(consultId)).navigation(activity);
                                }else{
                                    ARouter.getInstance().build("/inquire/detail")
                                            .withSerializable("ConsultId", Integer.valueOf(consultId))
                                            .navigation(activity);
                                }
                            }else{
                                ARouter.getInstance().build("/inquire/detail")
                                        .withSerializable("ConsultId", Integer.valueOf(consultId))
                                        .navigation(activity);
                            }
                        }
                    }else
                    if (consult.getTeams()&&(!isMember||isForced)) {
                        ARouter.getInstance().build("/inquire/detail")
                                .withSerializable("ConsultId", Integer.valueOf(consultId))
                                .navigation(activity);
                    } else {
                        // Non-team consults, and team consults when the condition fails, open chat
                        // when the local conversation has messages. Otherwise they open the detail
                        // page with the consult's own requestMode.
                        EMConversation conversation = ConversationListManager.getInstance(AppBootstrap.getInstance().getContext()).getConversation(consult.getSessionID());
                        if (conversation != null && conversation.getLastMessage() != null) {
                            if (consult.getRequestMode()== 2)
                                ARouter.getInstance().build("/inquire/inquirechat").withSerializable("userId", consult.getSessionID()).withSerializable("inquireId", Integer.valueOf(consultId)).navigation(activity);
                            if (consult.getRequestMode()== 5)
                                ARouter.getInstance().build("/inquire/expertchat").withSerializable("userId", consult.getSessionID()).withSerializable("inquireId", Integer.valueOf(consultId)).navigation(activity);
                            if(consult.getRequestMode()==4)
                                ARouter.getInstance().build("/recipe/chatforrecipe").withSerializable("userId", consult.getSessionID()).withInt("chatType", 2).withString("bussType","3").withSerializable("inquireId", Integer.valueOf(consultId)).navigation(activity);
                        } else {
                            ARouter.getInstance().build("/inquire/detail")
                                    .withSerializable("ConsultId", Integer.valueOf(consultId))
                                    .withSerializable("isInquireTo", Boolean.valueOf(false))
                                    .withSerializable("requestMode", consult.getRequestMode()).navigation(activity);
                        }
                    }
                }
            }
        });
        // The request starts only after both listeners are attached, so every reply reaches one of
        // them.
        action.loadConsultDetail();
    }


}
