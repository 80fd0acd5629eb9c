/*
 * Shows the doctor's conversations (consultations, inquiries, prescriptions, system notices and
 * more) in a RecyclerView and sends each tap to the matching screen. onActivityCreated registers
 * three callbacks on a shared ConversationListManager. One refills the list through
 * setupConversationList. The other two pass group ids to removeDeletedMrdGroups and
 * removeDeletedGroups, which delete local conversations for groups the server no longer returns
 * and then ask the manager to reload. Tapping a follow-up chat runs fetchPatientAndJoin and then
 * joinFollowChat, which falls back to showInviteDialog and its SMS invite when no session id comes
 * back. onDetach unregisters all three callbacks.
 */
package com.syteza.ngaridoctor.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragment;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.hintview.RoundedCornerTransformation;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.SmsSender;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.GetPatientRelation;
import com.syteza.ngaridoctor.http.model.GroupChatBean;
import com.syteza.ngaridoctor.http.request.JoinFollowChat;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.response.JoinFollowChatResponse;
import com.syteza.ngaridoctor.message.GroupChatListActivity;
import com.syteza.ngaridoctor.message.SendMessageRecordListActivity;
import com.syteza.ngaridoctor.message.SysMessageList;
import com.syteza.ngaridoctor.publicmodule.qrcode.AllQrCodeActivity;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.rx.SimpleObserver;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.message.ConversationListManager;
import com.hyphenate.easeui.model.Conversation;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.ytjojo.http.ApiClient;

import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends SysFragment{
    RecyclerView recyclerView;
    /**
     * Created once and afterwards only cleared and refilled, never reassigned, so the object
     * handed to the adapter constructor is the same list that setupConversationList keeps
     * updating.
     */
    ArrayList<Conversation> conversations;
    BaseRecyclerViewAdapter<Conversation> adapter;
    /**
     * Rounded-corner transform built with 9 and used for rows that show only their default
     * drawable; setupConversationList replaces it on every call, and the bind code reads the field
     * at bind time.
     */
    RoundedCornerTransformation loadingHint;
    /**
     * Built lazily by getEmptyHint with 7 and shared by every row whose avatar is loaded from a
     * URL.
     */
    private RoundedCornerTransformation emptyHint;
    /**
     * Obtained in onActivityCreated with the application context from AppBootstrap; this fragment
     * registers its list and group-id callbacks on it and calls onResume on it to reload.
     */
    private ConversationListManager conversationListManager;
    private PtrFrameLayout refreshLayout;
    /**
     * Links the refresh layout with the recycler view; its hint view frame shows or hides the
     * empty-list picture and text.
     */
    RefreshHandler refreshHandler;
    /**
     * Written from each join-follow-chat response and only tested for emptiness inside that
     * callback.
     */
    String sessionId;
    /**
     * Stays null until the first invite is sent; it is then created, enabled and initialised once
     * and reused for later invites.
     */
    SmsSender smsSender;

    @Override
    public int getLayoutResource() {
        return com.syteza.ngaridoctor.zlys.R.layout.activity_messagelist;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Logs one view event each time the fragment's activity is created.
        EventStatistics.onEvent(getActivity(),"NRD_Message_View");
        refreshLayout = (PtrFrameLayout) mRootView.findViewById(R.id.material_style_ptr_frame);
        refreshLayout.setEnabled(true);
        recyclerView = (RecyclerView) mRootView.findViewById(com.syteza.ngaridoctor.zlys.R.id.mRecyclerview);

        // The handler is built before any list arrives, because setupConversationList calls
        // getHintViewFrame on it even during the first, empty setup.
        refreshHandler = new RefreshHandler(getActivity(), refreshLayout, recyclerView);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // Both pull gestures are switched off on the handler, and the list changes only through
        // the manager callbacks registered below.
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                conversationListManager.refresh();
            }
        });
        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ngr_windowBackground));
        // Fetched with the application context rather than the activity.
        conversationListManager = ConversationListManager.getInstance(AppBootstrap.getInstance().getContext());
        // Each list the manager delivers is passed with isInitWithOldData false, so the shown rows
        // are cleared and replaced by exactly that list.
        conversationListManager.setOnGetConversationList(new ConversationListManager.OnGetConversationList() {
            @Override
            public void onGetConversationList(List<Conversation> realList) {
                setupConversationList(false, realList);
            }
        });
        // Ids from this callback are checked against the server's medical record discussion
        // groups, and any that are missing are deleted locally.
        conversationListManager.setOnTalkMessageGet(new ConversationListManager.OnTalkMessageGet() {
            @Override
            public void onTalkMessageGet(ArrayList<String> ids) {
                MessageListActivity.this.removeDeletedMrdGroups(ids);
            }
        });
        // Ids from this callback are checked against the server's groups from getGroupsWithOutMRD,
        // and any that are missing are deleted locally.
        conversationListManager.setOnGetGroupChatIdsListener(new ConversationListManager.OnGetGroupChatIdsListener() {
            @Override
            public void onGetGroupChatIds(ArrayList<String> ids) {
                MessageListActivity.this.removeDeletedGroups(ids);

            }
        });
        // The adapter is built before loadListImediately runs. The conversation list callback
        // above refills it through setupConversationList, which also sets the empty hint.
        setupConversationList(true, null);
        // Starts the first load; the result comes back through the list callback registered above,
        // not as a return value.
        conversationListManager.loadListImediately();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The manager writes its own state into the same bundle after the fragment's state.
        conversationListManager.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e("---------------resume");
        // Every resume asks the manager to reload. The delete paths below call the same method to
        // refresh the list after removing conversations.
        conversationListManager.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears all three callbacks set in onActivityCreated, so loads that finish after detach
        // no longer reach this fragment's views or network calls.
        conversationListManager.clearOnGetConversationList();
        conversationListManager.setOnTalkMessageGet(null);
        conversationListManager.setOnGetGroupChatIdsListener(null);
    }

    /**
     * With isInitWithOldData true, ConversationList is appended to whatever conversations already
     * holds. With false, the list is cleared first, so the result equals ConversationList. A null
     * ConversationList counts as empty, so the first call with (true, null) gives an empty list,
     * an adapter with no rows and the empty hint. Only the first call builds the adapter and its
     * click and long-click listeners. Later calls just notify the adapter and update the hint.
     */
    private void setupConversationList(boolean isInitWithOldData, List<Conversation> ConversationList) {
        loadingHint = new RoundedCornerTransformation(getActivity(), 9);
        if (ConversationList == null)
            ConversationList = new ArrayList<Conversation>();
        if (conversations==null)
        {
            conversations = new ArrayList<Conversation>();
        }
        if (!isInitWithOldData) {
            conversations.clear();
        }
        conversations.addAll(ConversationList);
        if (adapter == null) {
            // This shows the "no messages" hint when the list is empty and hides it when the
            // list has entries. The else branch of setupConversationList repeats the same test, so
            // both paths must be changed together.
            if (!CollectionUtils.isNotEmpty(conversations))
            {
                refreshHandler.getHintViewFrame().showEmpty(com.syteza.ngaridoctor.zlys.R.drawable.nomessage, "没有消息哦", null);
            }
            else
            {
                refreshHandler.getHintViewFrame().hide();
            }
            // The adapter is built once around the conversations list with item_main_message as
            // the row layout; bindDataToView fills one row from one Conversation.
            adapter = new BaseRecyclerViewAdapter<Conversation>(conversations, com.syteza.ngaridoctor.zlys.R.layout.item_main_message) {
                @Override
                public ArrayList bindDataToView(VH holder, final int position, final Conversation conversation) {
                    TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
                    TextView tvDate = (TextView) holder.getView(com.syteza.ngaridoctor.zlys.R.id.tv_date);
                    TextView tvContent = (TextView) holder.getView(com.syteza.ngaridoctor.zlys.R.id.tv_content);
                    ImageView ivImg = (ImageView) holder.getView(com.syteza.ngaridoctor.zlys.R.id.iv_img);
                    TextView badgeStateMain = (TextView) holder.getView(com.syteza.ngaridoctor.zlys.R.id.tv_badgerview);
                    View dotView = holder.getView(com.syteza.ngaridoctor.zlys.R.id.view_hint_dot);
                    ImageView ivFamous = (ImageView) holder.getView(com.syteza.ngaridoctor.zlys.R.id.iv_famous);

                    //消息时间

                    Calendar calendar = Calendar.getInstance();
                    // msgTime is read as epoch milliseconds. It is formatted to "yyyy-MM-dd HH:mm"
                    // and that text is then turned into relative time for display.
                    calendar.setTimeInMillis(conversation.msgTime);
                    String dateString = DateUtils.formatWithPattern(calendar.getTime(), "yyyy-MM-dd HH:mm");
                    tvDate.setText(DateUtils.formatRelativeTime(dateString, null));
                    // A msgTime of zero means no time. It would format as the 1970 epoch date, so
                    // the text set above is replaced with an empty string.
                    if (0 == conversation.msgTime) {
                        tvDate.setText("");
                    }
                    tvTitle.setText(conversation.title);

                    // A URL avatar is used only when avatarUrl is non-empty and the type is
                    // neither SYS nor INFORMATION. The URL is Config.apiUrl, then avatarUrl, then
                    // SysImageSizeConfig.PatientAvatar, and defaultDrawable serves as both
                    // placeholder and error image.
                    if (!(TextUtils.isEmpty(conversation.avatarUrl))// 头像
                            && conversation.type != Conversation.ConversationType.SYS
                            && conversation.type != Conversation.ConversationType.INFORMATION) {
                        // The row's default drawable is set straight away, before Glide starts
                        // loading the remote avatar.
                        ivImg.setImageResource(conversation.defaultDrawable);
                        Glide.with(getActivity())
                                .load(Config.apiUrl +conversation.avatarUrl + SysImageSizeConfig.PatientAvatar)
                                .transform(getEmptyHint())
                                .placeholder(conversation.defaultDrawable)
                                .error(conversation.defaultDrawable)
                                .into(ivImg);
                    } else {
                        // Every other row loads its bundled defaultDrawable through loadingHint,
                        // so its icon gets the same rounded treatment.
                        Glide.with(getActivity())
                                .load(conversation.defaultDrawable)
                                .transform(loadingHint)
                                .placeholder(conversation.defaultDrawable)
                                .error(conversation.defaultDrawable)
                                .into(ivImg);
                    }

                    // Three branches set content, dot and badge. Consultation and inquiry rows run
                    // their text through the smiley converter. INFORMATION rows show a dot instead
                    // of a count. All other types share the default branch.
                    switch (conversation.type) {
                        case CONSULTATION:// 会诊
                        case INQUIRE:// 询诊
                            // The text is shown as SPANNABLE so the smiley spans made by
                            // EaseSmileUtils stay in place.
                            tvContent.setText(EaseSmileUtils.getSmiledText(getActivity(),
                                    conversation.content), TextView.BufferType.SPANNABLE);
                            // Rows are recycled, so each branch sets the dot and badge visibility
                            // explicitly; otherwise a view could keep the state from an earlier
                            // row.
                            dotView.setVisibility(View.GONE);
                            // Unread badge rule: a count of 5 shows "5" and 99 shows "99". A count
                            // of 100 or more shows "...". Zero or a negative count hides the
                            // badge.
                            if (conversation.unReadmsgCount > 0
                                    && conversation.unReadmsgCount < 100) {
                                badgeStateMain.setText(""
                                        + conversation.unReadmsgCount);
                                badgeStateMain.setVisibility(View.VISIBLE);
                            } else if (conversation.unReadmsgCount > 99) {
                                badgeStateMain.setText("...");
                                badgeStateMain.setVisibility(View.VISIBLE);
                            } else {
                                badgeStateMain.setVisibility(View.GONE);
                            }
                            break;
                        // Information rows never show a count. Any positive unread count only
                        // turns on the dot, and a count of 0 hides it.
                        case INFORMATION://科普信息,显示时间和“未读”
                            badgeStateMain.setVisibility(View.GONE);
                            if (conversation.unReadmsgCount > 0) {
                                dotView.setVisibility(View.VISIBLE);
                            } else {
                                dotView.setVisibility(View.GONE);
                            }
                            // A prepared contentSpan takes priority over the plain content text
                            // when it is present.
                            if (conversation.contentSpan != null) {
                                tvContent.setText(conversation.contentSpan);
                            } else {
                                tvContent.setText(conversation.content);
                            }
                            break;
                        // Covers every type not named above and uses the same badge rule as
                        // consultations, but without smiley conversion.
                        default:
                            if (conversation.contentSpan != null) {
                                tvContent.setText(conversation.contentSpan);
                            } else {
                                tvContent.setText(conversation.content);
                            }
                            dotView.setVisibility(View.GONE);
                            if (conversation.unReadmsgCount > 0
                                    && conversation.unReadmsgCount < 100) {
                                badgeStateMain.setText(""
                                        + conversation.unReadmsgCount);
                                badgeStateMain.setVisibility(View.VISIBLE);
                            } else if (conversation.unReadmsgCount > 99) {
                                badgeStateMain.setText("...");
                                badgeStateMain.setVisibility(View.VISIBLE);
                            } else {
                                badgeStateMain.setVisibility(View.GONE);
                            }
                            break;
                    }

                    // 询诊、处方、系统消息显示名医标识
                    if (conversation.type == Conversation.ConversationType.INQUIRE
                            || conversation.type == Conversation.ConversationType.ERPESCRIB
                            || conversation.type == Conversation.ConversationType.SYS) {
                        if (conversation.expert == 1) {
                            ivFamous.setVisibility(View.VISIBLE);
                        } else {
                            ivFamous.setVisibility(View.GONE);
                        }
                    } else {
                        ivFamous.setVisibility(View.GONE);
                    }
                    // The returned list is null, since all row views are set directly above.
                    return null;
                }
            };

            // Each conversation type opens its own screen. Types with no case here, and any listed
            // type whose parsing fails, do nothing on tap.
            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Conversation>() {
                @Override
                public void onItemClick(View view, int position, final Conversation s) {
                    EventStatistics.onEvent(getActivity(),"NRD_Message_DetailView");
                    switch (s.type) {
                        case CONSULTATION:// 点击会诊
                            try {
                                // busId is read as a string from the last message, with "0" when
                                // it is missing. A missing attribute therefore opens the screen
                                // with id 0, while a non-numeric value throws
                                // NumberFormatException and the empty catch turns the tap into a
                                // no-op.
                                final int clinicId = Integer.valueOf(s.emConversation
                                        .getLastMessage().getStringAttribute(
                                                "busId",
                                                "0"));
                                String emId = s.emConversation.conversationId();
                                // An empty conversation id stops navigation after logging, so the
                                // consultation chat never opens without a user id.
                                if (TextUtils.isEmpty(emId)) {
                                    LogUtils.i("环信id为空");
                                    return;
                                }
                                LogUtils.e("环信 ================" + emId);
                                // 进入会诊
                                ARouter.getInstance().build("/consult/chat").
                                        withString("userId", emId).
                                        withInt("mMeetClinicId", clinicId).
                                        withInt("chatType",2).
                                        withString("bussType", "1").
                                        navigation(getActivity());
                            } catch (NumberFormatException e) {
                            }
                            break;
                        case INQUIRE:// 点击询诊
                            try {
                                // 询诊id
                                final int inquireId = Integer.valueOf(s.emConversation
                                        .getLastMessage().getStringAttribute(
                                                "busId",
                                                "0"));
                                // 进入询诊
                                ARouter.getInstance().build("/inquire/inquirechat").
                                        withSerializable("userId", s.emConversation.conversationId()).
                                        withSerializable("inquireId", Integer.valueOf(inquireId)).
                                        navigation(getActivity());

                            } catch (NumberFormatException e) {
                            }
                            break;
						case EXPERT:// 点击专家
							try {
								// 询诊id
								final int inquireId = Integer.valueOf(s.emConversation
										.getLastMessage().getStringAttribute(
												"busId",
												"0"));
                                ARouter.getInstance().build("/inquire/expertchat").
                                        withSerializable("userId", s.emConversation.conversationId()).
                                        withSerializable("inquireId", Integer.valueOf(inquireId)).
                                        navigation(getActivity());
							} catch (NumberFormatException e) {
							}
							break;
                        case ERPESCRIB://处方
                            try {
                                // The prescription's busId is parsed like the others but is sent
                                // under the key inquireId, together with chatType 2 and bussType
                                // "3".
                                final int prescriptionId = Integer.valueOf(s.emConversation
                                        .getLastMessage().getStringAttribute(
                                                "busId",
                                                "0"));
                                ARouter.getInstance().build("/recipe/chatforrecipe").
                                        withSerializable("userId", s.emConversation.conversationId()).
                                        withInt("chatType", 2).
                                        withString("bussType", "3").
                                        withSerializable("inquireId", Integer.valueOf(prescriptionId)).
                                        navigation(getActivity());
                            } catch (NumberFormatException e) {
                            }
                            break;
                        case CHATFOLLOWUP:
                            // The last message's recipient becomes the userId parameter of
                            // fetchPatientAndJoin, while its patientMpiID attribute, empty when
                            // missing, becomes the mpiid parameter. The local names are swapped
                            // relative to the method's parameters.
                            String mpiid = s.emConversation.getLastMessage().getTo();

                            String patientMpiID = s.emConversation.getLastMessage().getStringAttribute("patientMpiID","");
                            fetchPatientAndJoin(patientMpiID,mpiid);
                            break;
                        case MASSSENDRECORD:// 点击群发记录
                            SendMessageRecordListActivity.start(getActivity());
                            break;
                        case SYS:
                            SysMessageList.start(getActivity(), s.sessionAndMember);
                            break;
                        case TODAYMANGER:
                            ARouter.getInstance().build("/patient/todaymanagementpatient").
                                    withBoolean("settingFlag", true).
                                            navigation(getActivity());
                            break;
                        case GROUPCHAT:
                            GroupChatListActivity.start(getActivity());
                            break;
                        case FOLLOWUPCHANGE:
                            ARouter.getInstance().build("/patient/followupchanged").
                                    withBoolean("settingFlag", true).
                                            navigation(getActivity());
                            break;
						case TALK:
							ARouter.getInstance().build("/consult/talk").
									navigation(getActivity());
							break;

                        case SIGNAPPLY:
                            ARouter.getInstance().build("/patient/patientSignMessage").
                                    navigation(getActivity());
                            break;
                        // Today's and tomorrow's visits open the same transfer screen and differ
                        // only in type, 2 here and 3 below.
                        case TODAYVISIT:
                            ARouter.getInstance().build("/transfer/clinicpatientfortransfer").
                                    withInt("type", 2).
                                    navigation(getActivity());
                            break;
                        case TOMORROWVISIT:
                            ARouter.getInstance().build("/transfer/clinicpatientfortransfer").
                                    withInt("type", 3).
                                    navigation(getActivity());
                            break;
                        case PATIENtFOLLOW:
                            ARouter.getInstance().build("/patient/mypatientbussactivity").
                                    withInt("position", 2).
                                    navigation(getActivity());
                            break;
                        case RANK://排行榜排名变化
                            ARouter.getInstance().build("/patient/chartsmessagelist").
                                    withSerializable("mSessionAndMember", s.sessionAndMember).
                                    navigation(getActivity());
                            break;
                        case COMMENT://患者评价消息
                            // The session's last talk message is parsed as JSON, and the first
                            // entry of its "articles" array supplies bussTypeText and bussId. A
                            // bussTypeText containing the marker text opens the complaint detail
                            // with bussId as a string. Any other value opens the estimate detail
                            // with bussId as an int.
                            String messJson = s.sessionAndMember.getSession().getLastTalkMess();
                            try {
                                JSONObject object = new JSONObject(messJson);
                                object = object.getJSONArray("articles")
                                        .getJSONObject(0);
                                String type = object.getString("bussTypeText");
                                if (type.contains("申诉")) {
                                    ARouter.getInstance().build("/settings/complaindetail").
                                            withString("id", object.getString("bussId")).
                                            navigation(getActivity());
                                } else {
                                    ARouter.getInstance().build("/settings/patientestimatedetail").
                                            withInt("feedbackId", object.getInt("bussId")).
                                            withBoolean("showAllEstimate", true).
                                            navigation(getActivity());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                GroupChatListActivity.start(getActivity());
                            }
                            break;
                        // Critical and cardiac notices open the same system message list as SYS
                        // and pass the same sessionAndMember.
                        case CRITICAL:
                            SysMessageList.start(getActivity(), s.sessionAndMember);
                            break;
                        case CARDIAC:
                            SysMessageList.start(getActivity(), s.sessionAndMember);
                            break;
                    }
                }


            });

            // Only the five chat-backed types can be deleted by long press. Long presses on any
            // other type are ignored.
            adapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener<Conversation>() {
                @Override
                public void onLongClick(View view, int position, final Conversation conversation) {
                    if (conversation.type == Conversation.ConversationType.CHATFOLLOWUP || conversation.type == Conversation.ConversationType.CONSULTATION
                            || conversation.type == Conversation.ConversationType.INQUIRE
                            || conversation.type == Conversation.ConversationType.EXPERT
                            || conversation.type == Conversation.ConversationType.ERPESCRIB) {

                        ConfirmDialog.showConfirm(getActivity(), getString(com.syteza.ngaridoctor.zlys.R.string.message_conversation_delete_hint), new DialogClickListener() {
                            @Override
                            public void onClick() {
                                // The conversation is deleted by its id, and onResume then reloads
                                // the list so the removed row disappears through the list
                                // callback.
                                ConversationListManager.deleteConversation(conversation.emConversation.conversationId());
                                conversationListManager.onResume();//刷新
                            }
                        }, new DialogClickListener() {
                            @Override
                            public void onClick() {
// 取消删除
                            }
                        });
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
            if (!CollectionUtils.isNotEmpty(conversations))
            {
                refreshHandler.getHintViewFrame().showEmpty(com.syteza.ngaridoctor.zlys.R.drawable.nomessage, "没有消息哦", null);
            }
            else
            {
                refreshHandler.getHintViewFrame().hide();
            }
        }
    }


    /**
     * Posts a JoinFollowChat request for the current doctor and patient with toOpen false. A
     * non-empty sessionId in the reply opens the follow-up chat with bussType "6" and the patient
     * name. An empty one shows the SMS invite dialog. The fail callback does nothing, so a failed
     * request leaves the screen as it was.
     */
    private void joinFollowChat(final String mpiId,final String userId,final String patientName) {


        final JoinFollowChat chat = new JoinFollowChat();


        chat.doctorId = AppSession.doctorId;
        chat.mpiId = mpiId;
        chat.toOpen = false;

        JsonHttpUtil.postRequest(chat, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {

                JoinFollowChatResponse resp = (JoinFollowChatResponse) response;


                boolean hasEnd = resp.hasEnd;

                // The response's session id is stored in the field before it is tested, so the
                // field always holds the latest reply.
                sessionId = resp.sessionId;

                if (TextUtils.isEmpty(sessionId)) {
                    showInviteDialog();
                } else {
                    ARouter.getInstance().build("/patient/followupchat").
                            withSerializable("userId", userId).
                            withSerializable("mpiId", mpiId).
                            withSerializable("patientName", patientName).
                            withSerializable("bussType", "6").
                            navigation(getActivity());
                }
            }
        },new JsonHttpUtil.FailCallback(){

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    /**
     * Builds a two-button confirm dialog. Cancel only dismisses it. Send dismisses it and texts
     * the patient an invite made from the patientinfo_sms string, filled with the logged-in
     * doctor's name and AppSession.doctorId.
     */
    private void showInviteDialog() {
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
        builder.setMessage(getString(com.syteza.ngaridoctor.zlys.R.string.patientinfo_sendsms));
        builder.setTitle("给患者发邀请通知");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("发送邀请", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The sender is created and initialised on the first send only, so later invites
                // reuse the same instance.
                if (smsSender == null) {
                    smsSender = new SmsSender(getActivity());
                    smsSender.enabled = true;
                    smsSender.init();
                }
                // The doctor name comes from a long chain on the login user, so every link in that
                // chain must be non-null when the button is pressed.
                String doctorName = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getName();

                // The edition parameter starts with "&" and is appended straight after the
                // formatted message text.
                String subUrl = "&edition="+ AllQrCodeActivity.getEnvironmentEdition();
                String smsBody =
                        getResources().getString(com.syteza.ngaridoctor.zlys.R.string.patientinfo_sms, doctorName, AppSession.doctorId)
                                + subUrl;
                smsSender.send(null, smsBody);
            }
        });
        final ConfirmDialog confirmDialog = builder.create();
        // Button colours are set in the show listener, after the dialog is displayed: primary text
        // colour for the positive button and blue for the negative one.
        confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.ngr_textColorPrimary));
                confirmDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorBlue));
            }
        });
        confirmDialog.show();
    }
    /**
     * Shows a loading dialog and requests the doctor-patient relation. On a 200 reply, the body is
     * mapped to a Patient, and joinFollowChat runs only when the patient name is non-empty. Every
     * failure, including a non-200 reply or a parse error, ends after the dialog is dismissed,
     * with no further action.
     */
    private void fetchPatientAndJoin(final String mpiid,final String userId) {
        LoadingDialog.show(getActivity());
        // AppSession.doctorId must be a numeric string; otherwise parseInt throws here before any
        // request is made.
        int doctorId = Integer.parseInt(AppSession.doctorId);

        GetPatientRelation getPatientRelation = new GetPatientRelation(getActivity(), doctorId, mpiid);
        getPatientRelation.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String msg) {
                // Failure and success both dismiss the loading dialog first, so it is closed on
                // every reply that reaches a listener.
                LoadingDialog.dismiss();
            }
        });
        getPatientRelation.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                String result = responseInfo.result;
                // Success is detected by the exact raw text "\"code\":200". A reply written as
                // "code": 200 with a space fails the match and returns without any action.
                if (result.indexOf("\"code\":200") == -1) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject body = json.getJSONObject("body");
                    String bodyJson = body.toString();
                    // Only the "body" object is turned back into a string and mapped to Patient;
                    // the rest of the reply is ignored.
                    Patient patient = JsonUtils.fromJson(bodyJson, Patient.class);

                    if (!StringUtils.isEmpty(patient.getPatientName()))
                    {
                        joinFollowChat(mpiid,userId,patient.getPatientName());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The request is sent only after both listeners are attached.
        getPatientRelation.request();
    }

    // 删除服务器上已不存在的病历讨论群组会话
    private void removeDeletedMrdGroups(final ArrayList<String> groupIds) {
        // A null or empty id list returns before any network call. Otherwise the server's medical
        // record discussion groups are fetched, and each local id not found among their groupId
        // values is deleted. For example, local [a, b] against server [a] deletes b and triggers
        // one reload. The subscription ends once the fragment reaches DESTROY.
        if (!CollectionUtils.isNotEmpty(groupIds)) {
            return;
        }
        ApiClient.getInstance().create(MainHttpService.class).getMedicalRecordDiscussionData(AppSession.doctor.doctorId)
                .compose(RxSchedulers.<ArrayList<GroupChatBean>>applySchedulers(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new SimpleObserver<ArrayList<GroupChatBean>>() {
            @Override
            public void onResult(ArrayList<GroupChatBean> ArrayList) {
                // A null or empty server list becomes an empty list, so every local id counts as
                // missing and is deleted.
                if (!CollectionUtils.isNotEmpty(ArrayList)) {
                    ArrayList = new ArrayList<GroupChatBean>();
                }
                boolean hasDeleted = false;
                for (String id : groupIds) {
                    boolean found = false;
                    for (GroupChatBean my : ArrayList) {
                        if (id.equals(my.groupId)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        ConversationListManager.deleteConversation(id);
                        hasDeleted = true;
                    }
                }
                // At most one reload is triggered per response, however many conversations were
                // deleted, and none when nothing was deleted.
                if (hasDeleted) {
                    conversationListManager.onResume();// 刷新
                }
            }

            // Request errors are ignored, so no conversation is deleted when the group list cannot
            // be fetched.
            @Override
            public void onError(@NonNull Throwable e) {

            }
        });
    }

    // 删除服务器上已不存在的群组会话
    private void removeDeletedGroups(final ArrayList<String> groupIds) {
        // Works like removeDeletedMrdGroups but compares against getGroupsWithOutMRD. An empty
        // server reply likewise deletes every passed id, and an error deletes nothing.
        if (!CollectionUtils.isNotEmpty(groupIds)) {
            return;
        }
        ApiClient.getInstance().create(MainHttpService.class).getGroupsWithOutMRD(AppSession.doctor.doctorId)
                .compose(RxSchedulers.<ArrayList<GroupChatBean>>applySchedulers(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new SimpleObserver<ArrayList<GroupChatBean>>() {
            @Override
            public void onResult(ArrayList<GroupChatBean> ArrayList) {
                if (!CollectionUtils.isNotEmpty(ArrayList)) {
                    ArrayList = new ArrayList<GroupChatBean>();
                }
                boolean hasDeleted = false;
                for (String id : groupIds) {
                    boolean found = false;
                    for (GroupChatBean my : ArrayList) {
                        if (id.equals(my.groupId)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        ConversationListManager.deleteConversation(id);
                        hasDeleted = true;
                    }
                }
                // Just like the other cleanup, this reloads once after any deletion, through the
                // same onResume call used on resume.
                if (hasDeleted) {
                    conversationListManager.onResume();// 刷新
                }


            }

            @Override
            public void onError(@NonNull Throwable e) {

            }
        });
    }

    /**
     * Builds the transform with 7 on the first call and returns the cached instance afterwards.
     * The assignment expression returns the new object, so the first caller gets it directly.
     */
    public RoundedCornerTransformation getEmptyHint() {
        if (emptyHint == null) {
            return emptyHint = new RoundedCornerTransformation(getActivity(), 7);
        }
        return emptyHint;
    }
}
