/*
 * Lists a patient's follow-up plans. Each row shows an attachment icon, the creation date cut down
 * to a date, the title, and a status text coloured by progressStatus. The adapter registers itself
 * as its own item click listener. A tap on the detail layout opens FollowUpPlanActivity with the
 * stored patient and that plan's fields. Although generic, both binding and clicking cast each
 * item to FollowPlan.
 */
package com.syteza.ngaridoctor.patient.data;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.patient.FollowUpPlanActivity;
import com.syteza.ngaridoctor.patient.R;

import eh.entity.mpi.FollowPlan;
import eh.entity.mpi.Patient;

import java.util.ArrayList;
import java.util.List;

/**
 * T is generic, yet every element is cast to FollowPlan, so any other element type fails at the
 * cast.
 */
public class AllFollowUpPlanAdapter<T> extends BaseRecyclerViewAdapter<T> implements BaseRecyclerViewAdapter.OnItemClickListener {

    private Context context;
    private String planId;
    private Patient patient;

    public AllFollowUpPlanAdapter(Context context, List<T> data, int layoutId, Patient patient) {

        super(data, layoutId);
        this.context = context;
        this.patient = patient;
        // The adapter handles its own item clicks, so no outside listener is needed.
        setOnItemClickListener(this);
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, T item) {
        // The returned list holds the same id that onItemClick checks before opening a plan.
        ArrayList<Integer> layoutIds = new ArrayList<>();
        layoutIds.add(R.id.follow_detail_layout);
        ImageView personImage = (ImageView) holder.getView(R.id.iv_fujian);
        TextView time = (TextView) holder.getView(R.id.creat_date);
        TextView remind = (TextView) holder.getView(R.id.remind);
        TextView tv_status = (TextView) holder.getView(R.id.tv_status);
        FollowPlan followPlan = (FollowPlan) item;
        if (followPlan.ifHaveEnclosure) {
            personImage.setVisibility(View.VISIBLE);
        } else {
            personImage.setVisibility(View.GONE);
        }
        // Overwritten on every bind, so it holds the last bound row's id. The click handler reads
        // the id from the clicked item instead.
        planId = followPlan.getPlanId();
        // Reformats the creation time from date-and-time to date-only, dropping the clock part.
        time.setText(DateUtils.convertDateFormat(followPlan.getCreateDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        remind.setText(followPlan.title);
        tv_status.setText(followPlan.statusText);
        // Status 0 is red and 1 is blue; 9 and every other value use the secondary text color.
        if (followPlan.progressStatus == 0) {
            tv_status.setTextColor(context.getResources().getColor(R.color.textColorRed));
        } else if (followPlan.progressStatus == 1) {
            tv_status.setTextColor(context.getResources().getColor(R.color.textColorBlue));
        } else if (followPlan.progressStatus == 9) {
            tv_status.setTextColor(context.getResources().getColor(R.color.ngr_textColorSecondary));
        } else {
            tv_status.setTextColor(context.getResources().getColor(R.color.ngr_textColorSecondary));

        }
        return layoutIds;
    }

    @Override
    public void onItemClick(View v, int layoutId, Object item) {
        if (v.getId() == R.id.follow_detail_layout) {
            FollowPlan followPlan = (FollowPlan) item;
            String planId = followPlan.getPlanId();
            // The constructor's patient is passed together with the clicked plan's id,
            // editability, team plan id, follow method and progress status.
            FollowUpPlanActivity.startWithFollowMethod(context, patient, planId,
                    followPlan.planEditable, followPlan.teamPlanId,followPlan.followMethod,followPlan.progressStatus);
        }
    }
}
