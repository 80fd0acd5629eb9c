/*
 * Binds the follow-up management list. It is a pinned-header list of CompletedBean rows, where a
 * bean with no patient is a section title. getClickableIds does the binding: titles get a colored
 * span, and patient rows get tags, a group marker, reminder content, a name and a reply/chat label
 * whose tap calls joinFollowChat. joinFollowChat posts a JoinFollowChat request. A returned
 * session id opens ChatFollowUpActivity, and an empty one shows a dialog offering to text the
 * patient an invitation through SmsSender. chatSessionId is shared state between the tap handler
 * and that request's callback.
 */
package com.syteza.ngaridoctor.patient.data;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.sys.component.adapter.ItemListAdapter;
import com.android.sys.component.adapter.PinnedListAdapter;
import com.android.sys.component.adapter.ViewFinder;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.text.SpannableTextHelper;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.SmsSender;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.JoinFollowChat;
import com.syteza.ngaridoctor.http.response.JoinFollowChatResponse;
import com.syteza.ngaridoctor.patient.ChatFollowUpActivity;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.http.response.QueryTodayManagementResponse;
import com.syteza.ngaridoctor.publicmodule.DevelopmentEnvCode;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * des:随访管理item
 */

public class TodayManagementAdapter extends PinnedListAdapter<QueryTodayManagementResponse.CompletedBean> {
    private Context context;
    /**
     * Created on the first invitation sent and reused for later ones.
     */
    private SmsSender smsSender;
    /**
     * The same list handed to the superclass; getItemViewType and getClickableIds index into it by
     * position.
     */
    private List<QueryTodayManagementResponse.CompletedBean> completedList = null;
    /**
     * Must be non-null before any row binds, since getClickableIds reads its visitCount,
     * manualCount and preCount for logging.
     */
    private QueryTodayManagementResponse managementResponse;
    /**
     * Empty means no chat is being opened. A tap sends a join request only while it is empty, and
     * it is reset to "" after the chat screen is started.
     */
    public  String chatSessionId;
    /**
     * Refreshed on each row bind and used as the end date when counting days since a reply.
     */
    private Date now;

    public TodayManagementAdapter(List<QueryTodayManagementResponse.CompletedBean> mList, QueryTodayManagementResponse
            managementResponse, int[] viewTypeLayouts, Context context) {
        super(mList, viewTypeLayouts);
        this.completedList = mList;
        this.managementResponse = managementResponse;
        this.context = context;
    }

    /**
     * Type 0 is a title row, meaning a bean with a null patient, and type 1 is a patient row. A
     * null or empty list reports 1 without indexing.
     */
    @Override
    public int getItemViewType(int position) {
        //判断头还是item
        if (completedList == null || completedList.size() == 0) {
            return 1;
        }
        if (completedList.get(position).patient == null) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Replaces the response whose counts later binds read.
     */
    public void setManagementResponse(QueryTodayManagementResponse managementResponse) {
        this.managementResponse = managementResponse;
    }

    @Override
    public ArrayList<Integer> getClickableIds(int position, View convertView, ViewGroup parent, int viewType) {
        final ArrayList<Integer> viewIds = new ArrayList<>();
        final QueryTodayManagementResponse.CompletedBean item = completedList.get(position);
        now = Calendar.getInstance().getTime();
        Log.i("shuliang", "++++++++" + managementResponse.visitCount + "++++++++" + managementResponse.manualCount + "++++++++" +
                managementResponse
                        .preCount);
        //标题和数量
        if (viewType == 0) {
            TextView tvTitle = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_title);
            String tagText = completedList.get(position).tagText;
            SpannableStringBuilder spanText = new SpannableStringBuilder(tagText);
            // Colors from index 4 up to, but not including, the last character. For example, a
            // 10-character title gets indices 4 to 8 in textColorYellow, and its first four and
            // last characters keep the default color.
            spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color
                    .textColorYellow)), 4, tagText.length()
                    - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTitle.setText(spanText);
        } else {
            //内容
            TextView tvName = (TextView) ViewFinder.findCachedView(convertView, R.id.lblpatientname);
            TextView tvChat = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_chat);
            TagFlowLayout lltag = (TagFlowLayout) ViewFinder.findCachedView(convertView, R.id.lltag);
            TextView tv_content = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_content);
            TextView tv_group = (TextView) ViewFinder.findCachedView(convertView, R.id.textview_group);
            // A null label list clears the old tags. An empty, non-null list is still passed to
            // showBlueLineTags.
            if (item.patient.getLabelNames() != null) {
                PublicTagView.showBlueLineTags(lltag, item.patient.getLabelNames());
            } else {
                lltag.removeAllViews();
            }
            // followMethod 2 shows the group marker; any other value hides it, which also clears
            // the marker from a recycled row.
            if (item.followSchedule.followMethod == 2) {
                tv_group.setVisibility(View.VISIBLE);
            } else {
                tv_group.setVisibility(View.GONE);
            }
            LogUtils.i("time++++++" + item.sendTime);
            // Reminder content is shown after the fixed prefix string from
            // R.string.ngr_patient_patient_fixtixingneirong.
            tv_content.setText(context.getResources().getString(R.string.ngr_patient_patient_fixtixingneirong) + item.followSchedule.getRemindContent());
            tvName.setText(SpannableTextHelper.truncateToWidth(item.patient.getPatientName(), 16));

            // Sets the reply text first, so the cases below only replace it when one of them
            // applies.
            tvChat.setText(context.getResources().getString(R.string.ngr_patient_followup_hasreply));
            try {
                // No reply: offer to start chat. With a reply, the text depends on days since
                // sendTime: 0 shows "HH:mm", 1 shows 昨天, more than 1 shows "MM月dd日". A null
                // sendTime, a negative day count or a parse failure leaves the plain reply text.
                if (!item.hasReply) {
                    tvChat.setText(context.getResources().getString(R.string.ngr_patient_followup_startchat));
                } else if (item.hasReply && item.sendTime != null) {
                    int day = DateUtils.daysBetween(item.sendTime, now);
                    LogUtils.i("time++++++" + day);
                    if (day == 0) {
                        tvChat.setText(DateUtils.formatDateWithPattern(item.sendTime, (CharSequence) "HH:mm") + " " +
                                context.getResources().getString(R.string.ngr_patient_followup_hasreply));
                    } else if (day == 1) {
                        tvChat.setText("昨天" + " " + context.getResources().getString(R.string.ngr_patient_followup_hasreply));
                    } else if (day > 1) {
                        tvChat.setText(DateUtils.formatDateWithPattern(item.sendTime, (CharSequence) "MM月dd日") + " " +
                                context.getResources().getString(R.string.ngr_patient_followup_hasreply));
                    }

                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A new listener is set on each bind and captures this row's bean. The tap is ignored
            // while chatSessionId holds a session id from an earlier request.
            tvChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(chatSessionId)) {
                        joinFollowChat(item.patient.getMpiId(), item.patient.getPatientName(), item.sessionId);
                    }
                }
            });
        }

        return viewIds;
    }

    /**
     * Sends this doctor's id, the patient's mpiId and the bean's sessionId, with a null sessionId
     * sent as "" and toOpen set to false. onFail has no body, so a failed request leaves the
     * screen as it was.
     */
    private void joinFollowChat(final String mpiId, final String patientName, final String sessionId) {
        JoinFollowChat request = new JoinFollowChat();
        request.doctorId = AppSession.doctorId;
        request.mpiId = mpiId;
        request.toOpen = false;
        request.sessionId = sessionId == null ? "" : sessionId;
        JsonHttpUtil.postRequest(request,
                new JsonHttpUtil.SuccessCallback() {
                    @Override
                    public void onSuccess(Serializable resp) {
                        JoinFollowChatResponse result = (JoinFollowChatResponse) resp;
                        boolean hasEnd = result.hasEnd;
                        // A non-empty id opens the chat and is then cleared so the next tap can
                        // join again. An empty id leads to the invitation dialog instead.
                        chatSessionId = result.sessionId;
                        if (TextUtils.isEmpty(chatSessionId)) {
                            showInviteDialog();
                        } else {
                            ChatFollowUpActivity.start(context, chatSessionId, mpiId, patientName);
                            chatSessionId= "";
                        }

                    }
                }, new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int statusCode, String des) {
                    }
                });


    }

    // 给患者发通知
    private void showInviteDialog() {
        // The dialog asks whether to text the patient. Cancel only dismisses it, and 发送邀请
        // dismisses it and sends the SMS.
        ConfirmDialog.AlertDialogBuilder cBuilder = new ConfirmDialog.AlertDialogBuilder(context);
        cBuilder.setMessage(context.getString(R.string.ngr_patient_patientinfo_sendsms));
        cBuilder.setTitle("给患者发邀请通知");
        cBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        cBuilder.setPositiveButton("发送邀请", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The sender is created, enabled and initialised only once, on the first send, and
                // then reused.
                if (smsSender == null) {
                    smsSender = new SmsSender(context);
                    smsSender.enabled = true;
                    smsSender.init();
                }
                String name = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getName();


                // The message is the R.string.ngr_patient_patientinfo_sms text filled with the
                // logged-in doctor's name and AppSession.doctorId, with "&edition=" and the
                // environment code appended.
                String edition = "&edition=" + DevelopmentEnvCode.getEnvironmentCode();
                String content = context.getResources().getString(R.string.ngr_patient_patientinfo_sms, name, AppSession.doctorId)
                        + edition;
                smsSender.send(null, content);

            }
        });

        final ConfirmDialog cd = cBuilder.create();
        // When the dialog appears, the positive button gets the primary text color and the
        // negative button gets blue.
        cd.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Button btPos = cd.getButton(Dialog.BUTTON_POSITIVE);
                Button btNev = cd.getButton(Dialog.BUTTON_NEGATIVE);
                btPos.setTextColor(ContextCompat.getColor(context, R.color
                        .ngr_textColorPrimary));
                btNev.setTextColor(ContextCompat.getColor(context, R.color
                        .textColorBlue));
            }
        });
        cd.show();

    }

    @Override
    public void setOnItemClickListener(ItemListAdapter.ItemClickListener<QueryTodayManagementResponse.CompletedBean> mListener) {
        super.setOnItemClickListener(mListener);
    }

    // 视图类型0为标题
    @Override
    public boolean isPinnedViewType(int viewType) {
        return viewType == 0;
    }

}
