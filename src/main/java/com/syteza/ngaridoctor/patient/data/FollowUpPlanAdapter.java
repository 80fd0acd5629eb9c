/*
 * Binds a list of FollowSchedule items into RecyclerView rows and handles taps on each row's
 * cancel and find-more areas. Each row shows who is reminded, how many days ahead the reminder
 * fires, the follow-up date and weekday, a status, and a label for the row's extra content.
 * Cancelling asks for confirmation, marks the row cancelled at once and sends a cancel request
 * whose listeners put the old status back if it does not succeed. A find-more tap on a form entry
 * builds an assessment URL from session data, may first look up a history answer, then asks the
 * server for the page address and opens it in WebViewActivity. Other entries go to
 * FollowupFormRouter. The fields hasHistoryAnswer, historyAnswerUrl and pendingAssessmentUrl are
 * written by the click handler and read later in the request callbacks.
 */
package com.syteza.ngaridoctor.patient.data;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.CancelScheduleAction;
import com.syteza.ngaridoctor.http.request.GetDefaultAssessForPatient;
import com.syteza.ngaridoctor.patient.FollowupFormRouter;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.http.request.FollowQueryService_queryHistoryAnswer;
import com.syteza.ngaridoctor.patient.http.response.QueryHistoryAnswerResponse;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.mpi.FollowSchedule;
import eh.entity.mpi.FollowupFormChangedBody;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Although generic, every item is cast to FollowSchedule, and the adapter acts as its own click
 * listener.
 */
public class FollowUpPlanAdapter<T> extends BaseRecyclerViewAdapter<T> implements BaseRecyclerViewAdapter.OnItemClickListener {
    private int depId;
    /**
     * Each flag counts only when it equals 1; any other value leaves that recipient out of the row
     * text. All three stay 0 until setRemindFlags is called.
     */
    private int patientSelfFlag, patientRemindFlag, doctorRemindFlag;
    private Context context;
    /**
     * Overwritten on every bind, so these hold the values of the row bound most recently and are
     * only meaningful inside that bindDataToView call.
     */
    private String formId, articleId;
    private boolean noExtraContent;
    private String findMoreText;
    /**
     * Both point at the views of the row bound most recently, not at any particular row.
     */
    private TextView findMoreView;
    private TextView remindObjectView;
    private ArrayList<FollowSchedule> schedules;
    private String docName;
    private boolean cancelable;
    private int hospitalId;
    private String extraSource;
    private FollowupFormChangedBody formChangedBody;
    private String assessUrl;
    private String assessFormId;
    private int doctorId;
    /**
     * Stays the empty string and is appended as the phone parameter of the assessment URL.
     */
    private String phone = "";
    private String patientName;
    private String mpiId;
    /**
     * Public static query values for the assessment URL, so a change here affects every instance
     * of the adapter.
     */
    public static int appId = 2;
    public static int appType = 2;
    public static int shareType = 0;
    public static int conType = 1;
    public static int fillType = 2;
    /**
     * 历史表单url
     */
    private String historyAnswerUrl;
    /**
     * Assessment URL saved by the click handler before the history lookup and read by that
     * lookup's callbacks.
     */
    private String pendingAssessmentUrl;
    /**
     * Only matters for status 0: the value 2 makes the cancel control depend on cancelable, and
     * any other value always shows it.
     */
    public int viewMode;
    private boolean hasHistoryAnswer;// 是否存在历史表单

    public FollowUpPlanAdapter(final Context context, List<T> source, int itemLayout, boolean cancelable, String extraSource
            , int viewMode, FollowupFormChangedBody formChangedBody) {
        super(source, itemLayout);
        this.context = context;
        // The source must be an ArrayList, or this cast throws ClassCastException.
        schedules = (ArrayList<FollowSchedule>) source;
        this.cancelable = cancelable;
        this.extraSource = extraSource;
        this.formChangedBody = formChangedBody;
        this.viewMode = viewMode;
        // onItemClick tests the tapped view against remind_cancel and rl_find_more, the two ids
        // that bindDataToView returns.
        setOnItemClickListener(this);
    }

    /**
     * The first argument is the patient-remind flag and the second is the patient-self flag, so
     * callers must pass them in that order.
     */
    public void setRemindFlags(int patientRemindFlag, int patientSelfFlag, int doctorRemindFlag) {
        this.patientRemindFlag = patientRemindFlag;
        this.patientSelfFlag = patientSelfFlag;
        this.doctorRemindFlag = doctorRemindFlag;
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, T item) {
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(R.id.remind_cancel);
        ids.add(R.id.rl_find_more);
        final FollowSchedule schedule = (FollowSchedule) item;
        RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.rl_remind_date);
        final View v = holder.getView(R.id.divider);
        TextView remindJiezhiDate = (TextView) holder.getView(R.id.jiezhiriqi);
        TextView remindDate = (TextView) holder.getView(R.id.tv_remind_date);
        TextView remindWeek = (TextView) holder.getView(R.id.tv_week);
        findMoreView = (TextView) holder.getView(R.id.findmore);
        remindObjectView = (TextView) holder.getView(R.id.remind_object);
        final TextView remindContentTv = (TextView) holder.getView(R.id.remind_content);
        TextView statusTv = (TextView) holder.getView(R.id.status);
        TextView remindCancle = (TextView) holder.getView(R.id.remind_cancel);
        RelativeLayout remindCancleRl = (RelativeLayout) holder.getView(R.id.rl_remind_cancle);
        // The recipient text is built by appending strings: the remind string when
        // patientRemindFlag is 1; self1 when both patient flags are 1 and self when only
        // patientSelfFlag is 1; then the doctor string. For example, flags remind=1, self=1,
        // doctor=0 give remind + self1.
        StringBuffer sb = new StringBuffer();
        if (patientRemindFlag == 1) {
            sb.append(context.getString(R.string.ngr_patient_patientinfo_remind));
        }
        if (patientSelfFlag == 1) {
            if (patientRemindFlag == 1) {
                sb.append(context.getString(R.string.ngr_patient_patientinfo_self1));
            } else {
                sb.append(context.getString(R.string.ngr_patient_patientinfo_self));
            }
        }
        if (doctorRemindFlag == 1) {
            sb.append(context.getString(R.string.ngr_patient_patientinfo_remind_doctor));
        }

        remindObjectView.setText(sb + "");

        // The date header shows only on the first row, position 0.
        if (position < 1) {
            relativeLayout.setVisibility(View.VISIBLE);
        } else {
            relativeLayout.setVisibility(View.GONE);
        }
        // The divider is hidden on the last row.
        if (position == getItemCount() - 1) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
        }

        formId = schedule.formId;
        articleId = schedule.articleId;
        // extraMap is read with no null check, so every schedule must carry one.
        noExtraContent = schedule.extraMap.nothing;


        // The label follows the first true flag in the order nothing, onlyImage, onlyArticle,
        // onlyForm, with "查看更多" as the fallback. The article and form cases read the first list
        // element, so those lists must not be empty.
        if (!FollowupFormRouter.hasExtraContent(schedule)){
            findMoreView.setVisibility(View.GONE);
        } else {
            findMoreView.setVisibility(View.VISIBLE);

            if (schedule.extraMap.nothing){
                findMoreView.setText("查看更多");
                findMoreView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ngr_patient_followup_findmore, 0);
            } else if (schedule.extraMap.onlyImage){
                findMoreView.setText("提醒患者上传图片");
                findMoreView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ngr_patient_ic_extra_image, 0, 0, 0);
            } else if (schedule.extraMap.onlyArticle){
                findMoreView.setText(schedule.extraMap.articleList.get(0).title);
                findMoreView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ngr_patient_articele, 0, 0, 0);
            } else if (schedule.extraMap.onlyForm){
                findMoreView.setText(schedule.extraMap.formList.get(0).title);
                findMoreView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ngr_patient_form, 0, 0, 0);
            } else {
                findMoreView.setText("查看更多");
                findMoreView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ngr_patient_followup_findmore, 0);
            }

        }

        // The tag stays false until one of the layout listeners below sets the divider's height.
        v.setTag(false);
        final ViewTreeObserver viewTreeObserver = remindContentTv.getViewTreeObserver();
        String remindContent = schedule.getRemindContent();
        String date = DateUtils.formatDateWithPattern(schedule.getFollowDate(), (CharSequence) "yyyy-MM-dd");
        String week = DateUtils.getWeekdayName(schedule.getFollowDate());
        Date startdate = schedule.getRemindDate();
        Date enddate = schedule.getFollowDate();
        // If daysBetween throws ParseException, c stays 0 and the row shows the same-day text.
        int c = 0;
        try {
            c = daysBetween(startdate, enddate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String tiqian = "";
        // A zero gap shows the today string. Otherwise the text is tiqian1 + the day count + the
        // ngr_patient_sunday string; for example, a remind date three days before the follow date
        // gives c = 3.
        if (c == 0) {
            tiqian = context.getString(R.string.ngr_patient_followup_today);
        } else {
            tiqian = context.getString(R.string.ngr_patient_followup_tiqian1) + String.valueOf(c) + context.getString(R.string.ngr_patient_sunday);
        }
        // This array is indexed with 2 for status 9 and with the status itself for 0 and 1, so it
        // needs at least three entries.
        String[] remindStatus = context.getResources().getStringArray(R.array.follow_remind_status);
        remindDate.setText(tiqian);
        remindJiezhiDate.setText(date);
        remindWeek.setText(week);
        remindContentTv.setText(remindContent);
        // Read after the label is set. Any label other than "查看更多" gets a fixed width: space_460
        // for statuses 9 and 1, and space_350 when cancel shows under status 0.
        findMoreText = findMoreView.getText().toString();
        // Only statuses 9, 0 and 1 are handled. Any other status leaves the status text, the
        // cancel views and the divider as this holder last had them.
        if (schedule.getScheduleStatus() == 9) {
            if (!findMoreText.equals("查看更多")) {
                ViewGroup.LayoutParams lp = findMoreView.getLayoutParams();
                lp.width = context.getResources().getDimensionPixelOffset(R.dimen.space_460);
                findMoreView.setLayoutParams(lp);
            }
            statusTv.setText(remindStatus[2]);
            statusTv.setTextColor(context.getResources().getColor(R.color.ngr_textColorSecondary));
            remindCancle.setVisibility(View.GONE);
            // The cancel row is hidden only when formId and articleId are both empty and extraMap
            // reports nothing, so a cancelled row with content keeps its find-more area.
            if (StringUtils.isEmpty(formId) && StringUtils.isEmpty(articleId) && noExtraContent) {
                LogUtils.i("cancle+++++++1111");
                remindCancleRl.setVisibility(View.GONE);
            } else {
                remindCancleRl.setVisibility(View.VISIBLE);
            }
            // Divider height depends on remindContentTv's measured height, which is only known
            // after layout, so it is set in a layout listener, which removes itself once applied.
            // Its height is space_240 plus the content height.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(DisplayUtils.
                            dpToPx(1.0F), AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_240) + remindContentTv.getHeight());
                    lp1.setMargins(AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_26), 0, 0, 0);
                    lp1.addRule(RelativeLayout.BELOW, R.id.yuan);
                    v.setLayoutParams(lp1);
                    v.setTag(true);
                    remindContentTv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        } else if (schedule.getScheduleStatus() == 0) {
            // With viewMode 2, cancelable decides whether the cancel control and its row appear.
            if (viewMode == 2) {
                if (cancelable) {
                    remindCancleRl.setVisibility(View.VISIBLE);
                    if (!findMoreText.equals("查看更多")) {
                        ViewGroup.LayoutParams lp = findMoreView.getLayoutParams();
                        lp.width = context.getResources().getDimensionPixelOffset(R.dimen.space_350);
                        findMoreView.setLayoutParams(lp);
                    }
                    statusTv.setText("");
                    statusTv.setTextColor(context.getResources().getColor(R.color.ngr_textColorSecondary));
                    remindCancle.setVisibility(View.VISIBLE);
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(DisplayUtils.
                                    dpToPx(1.0F), AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_300) + remindContentTv.getHeight());
                            lp1.setMargins(AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_26), 0, 0, 0);
                            lp1.addRule(RelativeLayout.BELOW, R.id.yuan);
                            v.setLayoutParams(lp1);
                            v.setTag(true);
                            remindContentTv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });
                } else {
                    remindCancleRl.setVisibility(View.GONE);

                    remindCancle.setVisibility(View.GONE);
                    // Status is 0 on this path, so remindStatus[0] is shown.
                    statusTv.setText(remindStatus[schedule.getScheduleStatus()]);
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(DisplayUtils.
                                    dpToPx(1.0F), AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_240) + remindContentTv.getHeight());
                            lp1.setMargins(AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_26), 0, 0, 0);
                            lp1.addRule(RelativeLayout.BELOW, R.id.yuan);
                            v.setLayoutParams(lp1);
                            v.setTag(true);
                            remindContentTv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });
                }

                // formId and articleId must not be null here because length() is called on them.
                // When there is no content at all, the find-more view is forced visible with the
                // default label, overriding the hasExtraContent check above. findMoreText was
                // captured earlier, so the width logic is not rerun.
                if (schedule.extraMap.nothing && schedule.formId.length() == 0 && schedule.articleId.length() == 0) {
                    findMoreView.setVisibility(View.VISIBLE);
                    findMoreView.setText("查看更多");
                    findMoreView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ngr_patient_followup_findmore, 0);
                }
            } else {
                remindCancleRl.setVisibility(View.VISIBLE);
                if (!findMoreText.equals("查看更多")) {
                    ViewGroup.LayoutParams lp = findMoreView.getLayoutParams();
                    lp.width = context.getResources().getDimensionPixelOffset(R.dimen.space_350);
                    findMoreView.setLayoutParams(lp);
                }
                statusTv.setText("");
                statusTv.setTextColor(context.getResources().getColor(R.color.ngr_textColorSecondary));
                remindCancle.setVisibility(View.VISIBLE);
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(DisplayUtils.
                                dpToPx(1.0F), AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_300) + remindContentTv.getHeight());
                        lp1.setMargins(AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_26), 0, 0, 0);
                        lp1.addRule(RelativeLayout.BELOW, R.id.yuan);
                        v.setLayoutParams(lp1);
                        v.setTag(true);
                        remindContentTv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            }

        } else if (schedule.getScheduleStatus() == 1) {
            if (!findMoreText.equals("查看更多")) {
                ViewGroup.LayoutParams lp = findMoreView.getLayoutParams();
                lp.width = context.getResources().getDimensionPixelOffset(R.dimen.space_460);
                findMoreView.setLayoutParams(lp);
            }
            statusTv.setText(remindStatus[schedule.getScheduleStatus()]);
            statusTv.setTextColor(context.getResources().getColor(R.color.ngr_textColorSecondary));
            remindCancle.setVisibility(View.GONE);
            if (StringUtils.isEmpty(formId) && StringUtils.isEmpty(articleId) && noExtraContent) {
                remindCancleRl.setVisibility(View.GONE);
            } else {
                remindCancleRl.setVisibility(View.VISIBLE);
            }
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(DisplayUtils.
                            dpToPx(1.0F), AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_240) + remindContentTv.getHeight());
                    lp1.setMargins(AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_26), 0, 0, 0);
                    lp1.addRule(RelativeLayout.BELOW, R.id.yuan);
                    v.setLayoutParams(lp1);
                    v.setTag(true);
                    remindContentTv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
        // The base adapter receives the ids of the two areas handled in onItemClick.
        return ids;
    }

    /**
     * Whole days from date1 to date2. The millisecond difference is divided by 86,400,000 and
     * truncated toward zero, so a 36-hour gap gives 1 and a date1 later than date2 gives a
     * negative count. A result outside int range makes Integer.parseInt throw
     * NumberFormatException.
     */
    private int daysBetween(Date date1, Date date2) throws ParseException {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date1);
        long time1 = cal.getTimeInMillis();
        cal.setTime(date2);
        long time2 = cal.getTimeInMillis();
        long between_days = (time2 - time1) / (1000 * 3600 * 24);
        return Integer.parseInt(String.valueOf(between_days));
    }

    @Override
    public void onItemClick(View v, int position, Object data) {
        final FollowSchedule schedule = (FollowSchedule) data;
        int id = v.getId();
        // Cancel tap: nothing changes until the user confirms in the dialog.
        if (id == R.id.remind_cancel) {
            ConfirmDialog.AlertDialogBuilder alertDialogBuilder = new ConfirmDialog.AlertDialogBuilder(context);
            alertDialogBuilder.setMessage(R.string.ngr_patient_followup_quxiaotixingqueren);
            alertDialogBuilder.setPositiveButton(R.string.shi, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Captured before the row is set to 9, so either listener can put back the
                    // exact earlier status.
                    final int previousStatus = schedule.getScheduleStatus();
                    // context is cast to Activity, so the adapter must be built with an Activity
                    // for cancel to work.
                    CancelScheduleAction action = new CancelScheduleAction((Activity) context, schedule.getId());
                    action.setSuccessListener(new ResponseHandler.SuccessListener() {
                        @Override
                        public void processSuccess(ResponseInfo<String> response) {
                            // Shows the success toast first. The reply counts as a success only if
                            // its raw text contains the exact substring "code":200, so a reply
                            // formatted as "code": 200 would also restore the old status.
                            successCallback.processSuccess(response);
                            if (response.result.indexOf("\"code\":200") == -1) {
                                schedule.setScheduleStatus(previousStatus);
                                notifyDataSetChanged();
                            }
                        }
                    });
                    action.setFailureListener(new ResponseHandler.FailureListener() {
                        @Override
                        public void processFail(int what, String msg) {
                            // Shows the generic error toast, then puts the old status back and
                            // redraws.
                            failCallback.processFail(what, msg);
                            schedule.setScheduleStatus(previousStatus);
                            notifyDataSetChanged();
                        }
                    });
                    action.cancelSchedule();
                    // The row is marked cancelled (status 9) and redrawn right after the request
                    // starts, before any response. A failed request, or a reply without code 200,
                    // restores the previous status.
                    schedule.setScheduleStatus(9);
                    notifyDataSetChanged();
                }
            });

            // The negative button runs nothing beyond the dialog's own handling.
            alertDialogBuilder.setNegativeButton(R.string.fou, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialogBuilder.show();
        } else if (id == R.id.rl_find_more) {
            // The assessment path is taken when there is a formId with no extra content and no
            // article, or when extraMap says onlyForm. Everything else goes to the router.
            if ((!StringUtils.isEmpty(schedule.formId) && schedule.extraMap.nothing && StringUtils.isEmpty(schedule.articleId))
                    || (!schedule.extraMap.nothing && schedule.extraMap.onlyForm)) {
                // doctorId and docName are read before AppSession.getInstance().restore(); the organ and
                // department are read after it.
                doctorId = AppSession.doctor.doctorId;
                docName = AppSession.doctor.getName();
                AppSession.getInstance().restore();
                hospitalId = AppSession.doctor.getOrgan();
                mpiId = "";
                patientName = "";
                // A null department is sent as depId 0.
                if (AppSession.doctor.department == null) {
                    depId = 0;
                } else {
                    depId = AppSession.doctor.department;
                }
                // For onlyForm entries, the form id is the first element of extraMap.formList;
                // otherwise it is the schedule's own formId.
                if (!schedule.extraMap.nothing && schedule.extraMap.onlyForm) {
                    assessFormId = schedule.extraMap.formList.get(0).id;
                } else {
                    assessFormId = schedule.formId;
                }
                // 如果有历史表单,加载改动过的表单,没有,加载默认表单
                hasHistoryAnswer = false;
                historyAnswerUrl = null;
                // The doctor name is URL-encoded; other values are appended as-is. mpiId and patientName are
                // always empty here. For example:
                // "?appId=2&appType=2&hospitalId=…&depId=0&…&fillType=2".
                StringBuffer sb = new StringBuffer(Config.pushUrl);
                // assessFormId and the other values are appended without encoding, so any reserved
                // character in them passes into the query string unchanged.
                sb.append("?appId=").append(appId).append("&appType=").append(appType).append("&hospitalId=").append(hospitalId).append("&depId=").append(depId).append("&assessId=").append(assessFormId).append("&shareType=").append(shareType).append("&conType=").append(conType)
                        .append("&userId=").append(mpiId).append("&name=").append(patientName).append("&phone=").append(phone).append("&docId=").append(doctorId).append("&docName=").append(Uri.encode(docName)).append("&fillType=").append(fillType
                );

                // If formChangedBody is null, the assessment is loaded straight away and the
                // history fields stay false and null.
                if (formChangedBody != null) {
                    // The history lookup runs only when a formChangedBody was supplied, and the
                    // assessment is loaded once its reply arrives.
                    pendingAssessmentUrl = sb.toString();
                    queryHistoryAnswer(schedule.getId(), assessFormId);
                } else {
                    loadAssessment(assessFormId, sb.toString());
                }
            } else {
                // Copies needImage onto extraMap and attaches formChangedBody before routing.
                // scheduleId is written into the shared formChangedBody object, so it carries the
                // id of the latest tapped row.
                schedule.extraMap.needImage = schedule.needImage;
                if (formChangedBody != null) {
                    formChangedBody.scheduleId = schedule.getId();
                }
                schedule.extraMap.followupFormChanged = formChangedBody;
                FollowupFormRouter.routeFollowup(context, schedule.extraMap, schedule.formId, schedule.articleId);
            }
        }
    }

    /**
     * Generic error toast, used by the cancel request's failure listener.
     */
    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int what, String msg) {
            ToastHelper.showInContext(context, context.getString(R.string.ngr_patient_general_error), Config.shortTimeout);
        }
    };

    /**
     * Shows the cancelled toast only when the reply text contains "code":200, the same substring
     * test the cancel listener uses to decide whether to keep status 9.
     */
    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> response) {
            com.fasterxml.jackson.databind.ObjectMapper mapper = Config.jsonMapper;
            if (response.result.indexOf("\"code\":200") != -1) {
                ToastHelper.showResource(R.string.followup_yiquxiao, Config.shortTimeout);
            }
        }
    };

    /**
     * 获取用户动态表单的历史表单答案
     *
     * @param scheduleId 计划id
     * @param formId     默认表单id
     */
    private void queryHistoryAnswer(int scheduleId, String formId) {
        // Asks the server whether this schedule already has a changed answer for the form.
        FollowQueryService_queryHistoryAnswer requestParams = new FollowQueryService_queryHistoryAnswer();
        requestParams.scheduleId = scheduleId;
        requestParams.formId = formId;
        final String assessId = formId;
        JsonHttpUtil.postRequest(requestParams, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable s) {
                // The cast happens before the null check; casting null is allowed, and r is only
                // read when s is not null.
                QueryHistoryAnswerResponse r = (QueryHistoryAnswerResponse) s;
                if (s != null) {
                    // answerUrl is stored only when flag is true, so a false flag leaves
                    // historyAnswerUrl null, as the click handler set it.
                    hasHistoryAnswer = r.flag;
                    if (hasHistoryAnswer) {
                        historyAnswerUrl = r.answerUrl;
                    }
                }
                // Runs whether or not a response came back. The pending URL is read from the field
                // when the reply arrives, so it holds the value from the latest form tap.
                loadAssessment(assessId, pendingAssessmentUrl);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                ToastHelper.show(msg, code);
                // Even when the lookup fails, the assessment still loads, and hasHistoryAnswer
                // stays false, so the default form opens.
                loadAssessment(assessId, pendingAssessmentUrl);
            }
        });

    }

    /**
     * 动态表单
     */
    private void loadAssessment(String assessId, String url) {
        // Posts the built URL, the form id, the session doctor id and mpiId, which the click
        // handler set to "". The success result is expected to be the page address as a String.
        GetDefaultAssessForPatient requestParams = new GetDefaultAssessForPatient();
        GetDefaultAssessForPatient.Entry map = new GetDefaultAssessForPatient.Entry();
        requestParams.map = map;
        map.url = url;
        map.assessId = assessId;
        map.doctorId = AppSession.doctorId;
        map.mpiId = mpiId;
        JsonHttpUtil.postRequest(requestParams, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable s) {
                openUrl((String) s);
            }

            // Without a history answer, the server's address opens. With one, historyAnswerUrl
            // opens if it is non-empty; otherwise the server's address is used.
            public void openUrl(String url) {
                assessUrl = url;
                // 查看更多
                if (!hasHistoryAnswer) {
                    WebViewActivity.start(context, assessUrl, "");
                } else {
                    if (!StringUtils.isEmpty(historyAnswerUrl)) {
                        WebViewActivity.start(context, historyAnswerUrl, "");
                    } else {
                        WebViewActivity.start(context, assessUrl, "");
                    }
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // On failure, only a toast is shown and no page opens.
                ToastHelper.show(msg, code);
            }
        });
    }
}
