/*
 * Turns a list of follow-up plan steps into list rows that show each step's interval, how many
 * reminders fall within it, the reminder content and, optionally, a link to extra material. For
 * each row, getView converts the interval into days and divides by the reminder frequency to get a
 * count. After layout it stretches a 1dp vertical divider to match the content height. Rows with
 * extra content get a click handler that routes through FollowupFormRouter with the plan's form
 * and article ids. The plan list is shared by reference and is replaced through setPlans.
 */
package com.syteza.ngaridoctor.patient.data;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.BaseAdapterCompat;
import com.android.sys.utils.DisplayUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.patient.FollowupFormRouter;
import com.syteza.ngaridoctor.patient.R;

import eh.entity.mpi.FollowModulePlan;

import java.util.List;

public class PlanListAdapter extends BaseAdapterCompat {
    private Activity activity;
    private LayoutInflater inflater;
    private List<FollowModulePlan> plans;
    private int pendingCount = 0;

    public PlanListAdapter(Activity activity, List<FollowModulePlan> plans) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.plans = plans;
    }

    /**
     * Only swaps the reference and does not refresh the adapter here, so the caller must trigger
     * the redraw.
     */
    public void setPlans(List<FollowModulePlan> plans) {
        this.plans = plans;
    }

    @Override
    public int getCount() {
        return plans == null ? 0 : plans.size();
    }

    @Override
    public Object getItem(int position) {
        return plans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    /**
     * Caches one row's child views. It is stored as the row view's tag so that recycled rows reuse
     * the lookups.
     */
    public class PlanViewHolder {
        private View divider;
        private TextView planText;
        private TextView remindInfoText;
        private TextView weekText;
        private TextView numText;
        private RelativeLayout moreLayout;
        private TextView moreText;
        private TextView remindText;
        private View remindLayout;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlanViewHolder mHolder;
        if (convertView == null) {
            mHolder = new PlanViewHolder();
            convertView = inflater.inflate(R.layout.ngr_patient_item_select_model_list, null);
            mHolder.divider = convertView.findViewById(R.id.divider);
            mHolder.moreLayout = (RelativeLayout) convertView.findViewById(R.id.rl_find_more);
            mHolder.moreText = (TextView) convertView.findViewById(R.id.findmore);
            mHolder.numText = (TextView) convertView.findViewById(R.id.tv_num);
            mHolder.weekText = (TextView) convertView.findViewById(R.id.tv_week);
            mHolder.planText = (TextView) convertView.findViewById(R.id.tv_follow_plan);
            mHolder.remindInfoText = (TextView) convertView.findViewById(R.id.tv_remaid_info);
            mHolder.remindText = (TextView) convertView.findViewById(R.id.mTvRemaind);
            mHolder.remindLayout = convertView.findViewById(R.id.layoutRemind);
            convertView.setTag(mHolder);

        } else {
            mHolder = (PlanViewHolder) convertView.getTag();

        }
        final FollowModulePlan plan = plans.get(position);
        // The observer is taken at bind time, and the listeners added below fire on the next
        // layout pass.
        ViewTreeObserver vto = mHolder.remindInfoText.getViewTreeObserver();
        // A final copy of the holder is needed because mHolder is assigned in two branches, and
        // the anonymous listeners below can only capture a final variable.
        final PlanViewHolder captured = mHolder;
        String formId = plan.formId;
        String articleId = plan.articleId;
        int intervalUnit = plan.getIntervalUnit();
        int intervalNum = plan.getIntervalNum();
        int intervalDayUnit = plan.getIntervalDayUnit();
        int intervalDay = plan.getIntervalDay();
        for (int i = 0; i <= position; i++) {
            plans.get(i).getIntervalDay();
        }
        // sendNow 1 shows the single reminder label and hides the interval layout; any other value
        // shows the interval layout instead.
        if (plan.sendNow == 1) {
            mHolder.remindText.setVisibility(View.VISIBLE);
            mHolder.remindLayout.setVisibility(View.GONE);
        } else {
            mHolder.remindText.setVisibility(View.GONE);
            mHolder.remindLayout.setVisibility(View.VISIBLE);
        }
        // The interval is converted to days: units 0 and 1 are days, 2 is weeks (×7), 3 is months
        // (×30) and 4 is years (×365). For example, intervalDay 3 with unit 2 gives 21 days and
        // the label 3 plus the week string. Any other unit leaves days at 0 and the label
        // unchanged.
        int days = 0;
        if (intervalDayUnit == 1 || intervalDayUnit == 0) {
            days = intervalDay;
            mHolder.weekText.setText(intervalDay + activity.getString(R.string.day));
        } else if (intervalDayUnit == 2) {
            days = intervalDay * 7;
            mHolder.weekText.setText(intervalDay + activity.getString(R.string.week));
        } else if (intervalDayUnit == 3) {
            days = intervalDay * 30;
            mHolder.weekText.setText(intervalDay + activity.getString(R.string.month));
        } else if (intervalDayUnit == 4) {
            days = intervalDay * 365;
            mHolder.weekText.setText(intervalDay + activity.getString(R.string.year));
        }

        //按提醒频率计算周期内的提醒次数
        if (intervalNum == 0) {
            int times = 0;
            mHolder.numText.setText(times + "次");
        } else {
            // The count is the interval's days divided, with integer truncation, by the frequency
            // expressed in days. For example, 21 days with intervalUnit 2 and intervalNum 1 gives
            // 21/(7×1) = 3, while 20 days gives 2. An unknown intervalUnit leaves the text as it
            // was.
            int times = 0;
            int lastDays = days;
            if (intervalUnit == 1) {
                times = lastDays / intervalNum;
                mHolder.numText.setText((times) + "次");
            } else if (intervalUnit == 2) {
                times = lastDays / (7 * intervalNum);
                mHolder.numText.setText((times) + "次");
            } else if (intervalUnit == 3) {
                times = lastDays / (30 * intervalNum);
                mHolder.numText.setText((times) + "次");
            } else if (intervalUnit == 4) {
                times = lastDays / (360 * intervalNum);
                mHolder.numText.setText((times) + "次");
            }
        }
        mHolder.remindInfoText.setText(plan.getContent());

        // Only the first row gets the first-plan heading; every later row gets the next-plan
        // heading.
        if (position == 0) {
            mHolder.planText.setText(activity.getResources().getText(R.string.ngr_patient_first_follow_plan));
        } else {
            mHolder.planText.setText(activity.getResources().getText(R.string.ngr_patient_next_follow_plan));
        }
        // The divider is hidden on the last row so the line does not run past the final step.
        if (position == plans.size() - 1) {
            mHolder.divider.setVisibility(View.INVISIBLE);
        } else {
            mHolder.divider.setVisibility(View.VISIBLE);
        }
        //布局完成后按内容高度调整分隔线长度
        if (!FollowupFormRouter.hasExtraContent(plan)) {
            mHolder.moreLayout.setVisibility(View.GONE);
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The height is a fixed base dimension plus the reminder text's measured
                    // height, which is only known after layout. The width is 1dp, the margins come
                    // from space_40 and space_30, and the rule places the divider below R.id.yuan.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(1.0F), AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_320) + captured.remindInfoText.getHeight());
                    params.setMargins(AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_40), AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_30), 0, 0);
                    params.addRule(RelativeLayout.BELOW, R.id.yuan);
                    captured.divider.setLayoutParams(params);
                    captured.divider.setTag(true);
                    // The listener removes itself after its first call, so each bind adjusts the
                    // divider once rather than on every layout pass. The observer is fetched again
                    // from the view because the one taken at bind time may no longer be alive.
                    captured.remindInfoText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        } else {
            mHolder.moreLayout.setVisibility(View.VISIBLE);

            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(1.0F), AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_400) + captured.remindInfoText.getHeight());
                    params.setMargins(AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_40), AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_30), 0, 0);
                    params.addRule(RelativeLayout.BELOW, R.id.yuan);
                    captured.divider.setLayoutParams(params);
                    captured.divider.setTag(true);
                    captured.remindInfoText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
            mHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // needImage is copied onto the extra map before routing, so the target screen
                    // receives it with the rest of the extra data.
                    plan.extraMap.needImage = plan.needImage;
                    FollowupFormRouter.routeFollowup(activity, plan.extraMap, plan.formId, plan.articleId);
                }
            });
            // The flags are checked in this order and the first true one wins. The article and
            // form cases label the link with the title of the first list entry, so that list must
            // hold at least one item when its flag is set. Otherwise the link falls back to the
            // see-more label with a trailing arrow icon.
            if (plan.extraMap.nothing) {
                mHolder.moreText.setText("查看更多");
                mHolder.moreText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ngr_patient_followup_findmore, 0);
            } else if (plan.extraMap.onlyImage) {
                mHolder.moreText.setText("提醒患者上传图片");
                mHolder.moreText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ngr_patient_ic_extra_image, 0, 0, 0);
            } else if (plan.extraMap.onlyArticle) {
                mHolder.moreText.setText(plan.extraMap.articleList.get(0).title);
                mHolder.moreText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ngr_patient_articele, 0, 0, 0);
            } else if (plan.extraMap.onlyForm) {
                mHolder.moreText.setText(plan.extraMap.formList.get(0).title);
                mHolder.moreText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ngr_patient_form, 0, 0, 0);
            } else {
                mHolder.moreText.setText("查看更多");
                mHolder.moreText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ngr_patient_followup_findmore, 0);
            }
        }
        return convertView;
    }
}
