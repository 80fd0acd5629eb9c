/*
 * Drives a pinned-section list of today's follow-up tasks. Rows with a null patient are section
 * titles (view type 0) that stay pinned, and every other row describes one patient's reminder.
 * Binding happens in getClickableIds, which fills the cached views and returns an empty id list.
 * Tapping a row's chat text calls startChat, which posts a join request. The response either opens
 * the follow-up chat screen or, when no session id comes back, offers an SMS invitation through
 * showInviteDialog.
 */
package com.syteza.ngaridoctor.patient.data;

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

public class TodayTaskAdapter extends PinnedListAdapter<QueryTodayManagementResponse.CompletedBean> {
    /**
     * Created on first use in the invite dialog and reused for later invitations.
     */
    private SmsSender smsSender;
    private List<QueryTodayManagementResponse.CompletedBean> rows = null;
    private QueryTodayManagementResponse summary;
    private Context context;
    /**
     * A chat click starts a request only while this is empty. It is set from the join response and
     * cleared once the chat screen has been opened.
     */
    public String chatSessionId;
    /**
     * Reset to the current time on every bind, and used as the end point when counting the days
     * since a reply.
     */
    private Date lastRefreshTime;

    /**
     * The same list is given to the superclass and kept as rows. Both see later changes to it.
     */
    public TodayTaskAdapter(List<QueryTodayManagementResponse.CompletedBean> rows, QueryTodayManagementResponse summary, int[] sectionIndices, Context context) {
        super(rows, sectionIndices);
        this.rows = rows;
        this.summary = summary;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {

        // An empty or null list reports the patient-row type; otherwise a null patient marks a
        // title row.
        if (rows == null || rows.size() == 0) {
            return 1;
        } else {
            if (rows.get(position).patient == null)
                return 0;
            else
                return 1;
        }
    }

    public void setSummary(QueryTodayManagementResponse summary) {
        this.summary = summary;
    }

    @Override
    public ArrayList<Integer> getClickableIds(int position, View view, ViewGroup parent, int viewType) {
        ArrayList<Integer> result = new ArrayList<>();
        final QueryTodayManagementResponse.CompletedBean item = rows.get(position);
        lastRefreshTime = Calendar.getInstance().getTime();
        Log.i("shuliang", "++++++++" + summary.visitCount + "++++++++" + summary.manualCount + "++++++++" + summary.preCount);

        //标题行
        if (viewType == 0 ) {

            // Title rows colour part of tagText, from index 6 up to but not including the last
            // character. For example, a 10-character text colours indices 6 to 8. The text must be
            // at least 7 characters long for this span to be valid.
            TextView tvTitle = ((TextView) ViewFinder.findCachedView(view, R.id.tv_title));
            String text = rows.get(position).tagText;
            int colorOrange = context.getResources().getColor(R.color.textColorYellow);
            Spannable span = new SpannableStringBuilder(text);
            span.setSpan(new ForegroundColorSpan(colorOrange), 6, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvTitle.setText(span);

        } else {

            TextView tvName = ((TextView) ViewFinder.findCachedView(view, R.id.lblpatientname));
            TextView tvChat = ((TextView) ViewFinder.findCachedView(view, R.id.tv_chat));
            TagFlowLayout llTag = ((TagFlowLayout) ViewFinder.findCachedView(view, R.id.lltag));
            TextView tvReminderPeople = ((TextView) ViewFinder.findCachedView(view, R.id.tv_content));
            TextView tvGroup = ((TextView) ViewFinder.findCachedView(view, R.id.textview_group));
            //标签
            if (item.patient.getLabelNames() != null) {
                PublicTagView.showBlueLineTags(llTag, item.patient.getLabelNames());
            } else {
                llTag.removeAllViews();
            }
            //群组标签
            if (item.followSchedule.followMethod == 0x2) {
                tvGroup.setVisibility(View.VISIBLE);
            } else {
                tvGroup.setVisibility(View.GONE);
            }

            LogUtils.i("time++++++" + item.sendTime);

           // The reminder line is the fixed prefix string followed by the schedule's remind
           // content.
           String tragetStr = context.getResources().getString(R.string.ngr_patient_patient_fixtixingneirong)+item.followSchedule.getRemindContent();


            //提醒内容
            tvReminderPeople.setText(tragetStr);
            //患者名字
            tvName.setText(SpannableTextHelper.truncateToWidth(item.patient.getPatientName(), 16));
            //回复 ，点击进入 聊天
            tvChat.setText(context.getResources().getString(R.string.ngr_patient_followup_hasreply));
            try {
                // With no reply, the start-chat text is shown. With a reply but a null sendTime,
                // the plain reply text is shown.
                if (!item.hasReply) {
                    tvChat.setText(context.getResources().getString(R.string.ngr_patient_followup_startchat));

                } else if (item.hasReply && item.sendTime != null) {

                    // count 0 shows the send time as HH:mm, 1 shows the "yesterday" label, and
                    // more than 1 shows month and day. A negative count or a ParseException leaves
                    // the plain reply text.
                    int count = DateUtils.daysBetween(item.sendTime, lastRefreshTime);
                    LogUtils.i("time++++++" + count);
                    if (count == 0) {
                        tvChat.setText(DateUtils.formatDateWithPattern(item.sendTime, (CharSequence) "HH:mm") + " " + context.getResources().getString(R.string.ngr_patient_followup_hasreply));
                    } else if (count == 1) {
                        tvChat.setText("昨天" + " " + context.getResources().getString(R.string.ngr_patient_followup_hasreply));
                    } else if (count > 1) {
                        tvChat.setText(DateUtils.formatDateWithPattern(item.sendTime, (CharSequence) "MM月dd日")
                                + " " + context.getResources().getString(R.string.ngr_patient_followup_hasreply));

                    }


                }

            } catch (ParseException e) {
                e.printStackTrace();

            }
            // The listener is set again on every bind so a recycled row always opens the chat for
            // its current item. It does nothing while chatSessionId holds a session.
            tvChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(chatSessionId)) {
                        startChat(item.patient.getMpiId(), item.patient.getPatientName(), item.sessionId);
                    }

                }
            });

        }
        return result;
    }


    /**
     * Posts a join request for the current doctor and this patient with toOpen false. A null
     * session id is sent as an empty string.
     */
    private void startChat(final String mpiId, final String patientName, String sessionId) {
        JoinFollowChat chatParam = new JoinFollowChat();
        chatParam.doctorId = AppSession.doctorId;
        chatParam.mpiId = mpiId;
        chatParam.toOpen = false;
        chatParam.sessionId = sessionId == null ? "" : sessionId;


        JsonHttpUtil.postRequest(chatParam, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                JoinFollowChatResponse chatResponse = (JoinFollowChatResponse) response;
                boolean hasEnd = chatResponse.hasEnd;
                // Storing the returned id here also blocks further chat clicks until it is cleared
                // below.
                chatSessionId = chatResponse.sessionId;
                // When the response carries no session id, the invite dialog is shown instead of
                // the chat screen.
                if (TextUtils.isEmpty(chatSessionId)) {
                    showInviteDialog();
                } else {
                    ChatFollowUpActivity.start(context, chatSessionId, mpiId, patientName);
                    // Cleared after launching so the next tap can send a new request.
                    chatSessionId = "";
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {

            }
        });
    }

    private void showInviteDialog() {
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(context);
        builder.setMessage(context.getString(R.string.ngr_patient_patientinfo_sendsms));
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
                // The sender is built once, with system SMS switched on before init, then kept for
                // later sends.
                if (smsSender == null) {
                    smsSender = new SmsSender(context);
                    smsSender.useSystemSms = true;
                    smsSender.init();
                }
                // This local holds the logged-in doctor's name, which is formatted into the
                // message together with AppSession.doctorId. The environment code is then appended
                // as an edition parameter.
                String doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getName();
                String edition = "&edition=" + DevelopmentEnvCode.getEnvironmentCode();
                String msg = context.getResources().getString(R.string.ngr_patient_patientinfo_sms, doctorId, AppSession.doctorId);


                smsSender.send(null, msg + edition);
            }
        });
        final ConfirmDialog dialog = builder.create();
        // Button colours are applied in the show callback, once the dialog's buttons exist.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface shownDialog) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor
                        (ContextCompat.getColor(context,
                                R.color.ngr_textColorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor
                        (ContextCompat.getColor(context,
                                R.color.textColorBlue));
            }
        });
        dialog.show();
    }

    @Override
    public void setOnItemClickListener(ItemListAdapter.ItemClickListener<QueryTodayManagementResponse.CompletedBean> onItemClickListener) {
        super.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Only title rows, view type 0, are pinned.
     */
    @Override
    public boolean isPinnedViewType(int viewType) {
        if (viewType == 0) {
            return true;
        } else
            return false;
    }

}
