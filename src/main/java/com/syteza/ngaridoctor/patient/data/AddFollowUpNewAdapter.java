/*
 * Binds each row of a follow-up plan list to a FollowPlan data item and to the FollowModulePlan at
 * the same index. It derives the row's end date and reminder count from the plan's intervals and
 * writes the start date, end date and reminder text back into the plan. Only the first row exposes
 * a start-date picker. Picking a date updates that plan, rebinds every row and asks the hosting
 * activity to update its end dates. The fields startDate, endDate, formId and articleId are
 * overwritten on every bind and click, so they hold whatever row was handled last.
 */
package com.syteza.ngaridoctor.patient.data;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.b.DateSetDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.ShapeUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.patient.AddFollowUpNewActivity;
import com.syteza.ngaridoctor.patient.FollowupFormRouter;
import com.syteza.ngaridoctor.patient.R;

import eh.entity.mpi.FollowModulePlan;
import eh.entity.mpi.FollowPlan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Registers itself as its own item click listener, so the ids returned from bindDataToView and the
 * cases handled in onItemClick have to stay in step.
 */
public class AddFollowUpNewAdapter<T> extends BaseRecyclerViewAdapter<T> implements BaseRecyclerViewAdapter.OnItemClickListener {

    /**
     * Must run parallel to the data list: the row at adapter position p reads modulePlans[p - 1],
     * so a shorter list throws on bind.
     */
    private List<FollowModulePlan> modulePlans = new ArrayList<>();
    private List items;
    private Context context;
    private Date startDate;
    private Date endDate;
    private String formId;
    private String articleId;

    /**
     * After a date is picked, context is cast to AddFollowUpNewActivity, so it must be that
     * activity and not an application context.
     */
    public AddFollowUpNewAdapter(Context context, List<T> data, final List<FollowModulePlan> modulePlans, int itemLayoutId) {
        super(data, itemLayoutId);
        setOnItemClickListener(this);
        this.items = data;
        this.modulePlans = modulePlans;
        this.context = context;
    }

    /**
     * Returns the clickable view ids for the row: rl_find_more on every row, plus rl_start_date on
     * the first row only. These are the two ids onItemClick handles.
     */
    @Override
    public ArrayList<Integer> bindDataToView(final VH holder, int position, final T data) {
        final FollowPlan plan = (FollowPlan) data;
        // The base adapter hands over the data index; this adapter counts adapter positions, which
        // are offset by one (the header) against modulePlans: position 1 reads modulePlans[0].
        position += getHeaderCount();
        FollowModulePlan modulePlan = modulePlans.get(position - 1);
        final ArrayList<Integer> viewIds = new ArrayList<>();
        RelativeLayout findMoreLayout = (RelativeLayout) holder.getView(R.id.rl_find_more);
        final View divider = holder.getView(R.id.divider);
        TextView zhongzhidate = (TextView) holder.getView(R.id.tv_first_date_hint);
        TextView endDateTv = (TextView) holder.getView(R.id.jiezhiriqi);
        RelativeLayout startLayout = (RelativeLayout) holder.getView(R.id.rl_start_date);
        RelativeLayout bgLayout = (RelativeLayout) holder.getView(R.id.rl_bg);
        LinearLayout zhongzhidateLayout = (LinearLayout) holder.getView(R.id.ll_next_date);
        final SysEditText edittext = (SysEditText) holder.getView(R.id.fuzhentixingkuang);
        TextView zhouqi = (TextView) holder.getView(R.id.tv_week);
        TextView numTv = (TextView) holder.getView(R.id.tv_num);
        formId = plan.formId;
        articleId = plan.articleId;
        // When sendNow is 1, only mTvRemaind is shown. Any other value shows the remind layout
        // instead.
        if (plan.sendNow == 1) {
            holder.setVisibility(R.id.mTvRemaind, View.VISIBLE);
            holder.setVisibility(R.id.layoutRemind, View.GONE);
        } else {
            holder.setVisibility(R.id.mTvRemaind, View.GONE);
            holder.setVisibility(R.id.layoutRemind, View.VISIBLE);
        }
        // The divider's height depends on the edit text's height, which is known only after
        // layout. The listener therefore sizes the divider on the first layout pass and then
        // removes itself.
        ViewTreeObserver observer = edittext.getViewTreeObserver();
        if (!FollowupFormRouter.hasExtraContent(plan)) {
            findMoreLayout.setVisibility(View.GONE);
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // The divider is 1 dp wide and as tall as space_400 plus the edit text. The
                    // branch below uses space_480 because the find-more row takes extra room.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            DisplayUtils.dpToPx(1.0F),
                            AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_400) + edittext.getHeight()
                    );
                    lp.setMargins(
                            AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_26),
                            AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_28),
                            0,
                            0
                    );
                    lp.addRule(RelativeLayout.BELOW, R.id.yuan);
                    divider.setLayoutParams(lp);
                    divider.setTag(true);
                    edittext.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        } else {
            findMoreLayout.setVisibility(View.VISIBLE);
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            DisplayUtils.dpToPx(1.0F),
                            AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_480) + edittext.getHeight()
                    );
                    lp.setMargins(
                            AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_26),
                            AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_28),
                            0,
                            0
                    );
                    lp.addRule(RelativeLayout.BELOW, R.id.yuan);
                    divider.setLayoutParams(lp);
                    divider.setTag(true);
                    edittext.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
            TextView extraTv = (TextView) holder.getView(R.id.mTvFindMore);
            // The first flag that is true decides the label and icon, checked in the order
            // nothing, onlyImage, onlyArticle, onlyForm. The article and form cases read the first
            // list entry, so that list must not be empty when its flag is set.
            if (modulePlan.extraMap.nothing) {
                extraTv.setText("查看更多");
                extraTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ngr_patient_followup_findmore, 0);
            } else if (modulePlan.extraMap.onlyImage) {
                extraTv.setText("提醒患者上传图片");
                extraTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ngr_patient_ic_extra_image, 0, 0, 0);
            } else if (modulePlan.extraMap.onlyArticle) {
                extraTv.setText(modulePlan.extraMap.articleList.get(0).title);
                extraTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ngr_patient_articele, 0, 0, 0);
            } else if (modulePlan.extraMap.onlyForm) {
                extraTv.setText(modulePlan.extraMap.formList.get(0).title);
                extraTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ngr_patient_form, 0, 0, 0);
            } else {
                extraTv.setText("查看更多");
                extraTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ngr_patient_followup_findmore, 0);
            }
        }
        viewIds.add(R.id.rl_find_more);
        // Position is already header-adjusted here, so 1 means the first plan.
        if (position == 1) {
            viewIds.add(R.id.rl_start_date);
        }

        // Rows after the first hide the start-date block and its background, because their start
        // follows from the previous step. They also swap in the "next stop" hint text.
        if (position >= 2) {
            zhongzhidate.setText(context.getString(R.string.ngr_patient_followup_next_stop));
            startLayout.setVisibility(View.GONE);
            bgLayout.setVisibility(View.GONE);
        } else {
            startLayout.setVisibility(View.VISIBLE);
            bgLayout.setVisibility(View.VISIBLE);
        }

        // The last plan has no following step, so the next-date line and the connecting divider
        // are hidden.
        if (position == modulePlans.size()) {
            zhongzhidateLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            zhongzhidateLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }

        // Formats the start date and parses it back to drop the time of day. That date-only value
        // is written back into the plan below.
        String str = DateUtils.formatDateWithPattern(plan.getStartDate(), "yyyy-MM-dd");
        startDate = DateUtils.parseDateAuto(str);

        int mIntervalDay = plan.getIntervalDay();

        // Converts the duration into days: units 0 and 1 are days, 2 is ×7, 3 is ×30 and 4 is
        // ×365. For example, 2 with unit 2 gives 14 days. Any other unit leaves days at 0 and the
        // label unset, so the end date equals the start date.
        int intervalDayUnit = modulePlan.getIntervalDayUnit();
        int days = 0;
        if (intervalDayUnit == 1 || intervalDayUnit == 0) {
            zhouqi.setText(mIntervalDay + context.getString(R.string.day));
            days = mIntervalDay;
        } else if (intervalDayUnit == 2) {
            days = mIntervalDay * 7;
            zhouqi.setText(mIntervalDay + context.getString(R.string.week));
        } else if (intervalDayUnit == 3) {
            days = mIntervalDay * 30;
            zhouqi.setText(mIntervalDay + context.getString(R.string.month));
        } else if (intervalDayUnit == 4) {
            days = mIntervalDay * 365;
            zhouqi.setText(mIntervalDay + context.getString(R.string.year));
        }

        // The end date is stored on the plan as well as shown in two text views.
        endDate = DateUtils.addDays(startDate, days);
        String end = DateUtils.formatDateWithPattern(endDate, "yyyy-MM-dd");
        endDateTv.setText(end);
        plan.setEndDate(endDate);

        int mIntervalNum = plan.getIntervalNum();

        // The reminder spacing uses the same unit-to-days conversion. An unknown unit leaves cnt
        // at 0.
        int intervalUnit = plan.getIntervalUnit();
        int cnt = 0;
        //间隔次单位,1：天,2：周,3：月
        if (intervalUnit == 1) {
            cnt = mIntervalNum;
        } else if (intervalUnit == 2) {
            cnt = mIntervalNum * 7;
        } else if (intervalUnit == 3) {
            cnt = mIntervalNum * 30;
        } else if (intervalUnit == 4) {
            cnt = mIntervalNum * 365;
        }

        // The reminder count is days / cnt with integer division. For example, 3 months (90 days)
        // every 2 weeks (14 days) gives 6. The zero check avoids dividing by zero and shows 0
        // instead.
        if (days == 0 || cnt == 0)
            numTv.setText(String.valueOf(0) + context.getString(R.string.ngr_patient_followup_ci));
        else
            numTv.setText(String.valueOf(days / cnt) + context.getString(R.string.ngr_patient_followup_ci));

        LinearLayout layout = (LinearLayout) holder.getView(R.id.follow_detail_layout);
        GradientDrawable mDarkDrawable = ShapeUtils.createStrokedDrawable(Color.WHITE, 0xFFE3E3E3, 2, 20);
        layout.setBackground(mDarkDrawable);
        TextView mDateText = (TextView) holder.getView(R.id.datetext);
        // datetext shows the from-string, then the end date, then the to-string.
        mDateText.setText(context.getString(R.string.ngr_patient_followup_from) + end + context.getString(R.string.ngr_patient_followup_to));
        TextView kaishi = (TextView) holder.getView(R.id.kaishiriqi);
        kaishi.setText(str);
        plan.setStartDate(startDate);
        // jiezhiriqi is the same view as endDateTv, so it receives the same end text again.
        TextView jiezhi = (TextView) holder.getView(R.id.jiezhiriqi);
        jiezhi.setText(end);
        edittext.setText(plan.getRemindContent());

        //修改提醒事宜
        edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    SysEditText txt = (SysEditText) v;
                    plan.setRemindContent(txt.getText().toString());
                }
            }
        });
        return viewIds;
    }

    @Override
    public void onItemClick(View v, int position, Object data) {

        final FollowPlan plan = (FollowPlan) data;
        formId = plan.formId;
        articleId = plan.articleId;
        int id = v.getId();
        if (id == R.id.rl_start_date) {
            // The picker opens on the plan's current start date, split into Calendar year,
            // zero-based month and day.
            startDate = plan.getStartDate();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DateSetDialog dialog = new DateSetDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // DatePicker months are zero-based, so 1 is added before formatting.
                    String date = DateUtils.formatYearMonthDay(year, month + 1, day);
                    try {
                        // notifyDataSetChanged rebinds every row, which recomputes the end dates
                        // from the new start date. Parse errors are printed and the plan is left
                        // as it was.
                        plan.setStartDate(DateUtils.parseDate(date));
                        notifyDataSetChanged();
                        ((AddFollowUpNewActivity) context).updateEndDates(DateUtils.parseDate(date));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, year, month, day);
            // The selectable range runs from January 1 of the previous year to December 31 of the
            // next year, where 0 and 11 are Calendar's zero-based months. A start in year Y allows
            // Y-1-01-01 through Y+1-12-31.
            dialog.getDatePicker().setMinDate(DateUtils.getTimeMillis(year - 1, 0, 1));
            dialog.getDatePicker().setMaxDate(DateUtils.getTimeMillis(year + 1, 11, 31));
            dialog.show();
        } else if (id == R.id.rl_find_more) {
            // Copies needImage into extraMap before routing, so the router receives it together
            // with the form and article ids.
            plan.extraMap.needImage = plan.needImage;
            FollowupFormRouter.routeFollowup(context, plan.extraMap, plan.formId, plan.articleId);
        }
    }
}
