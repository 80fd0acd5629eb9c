/*
 * Binds a list of ModelMap follow-up templates into recycled list rows. Each row shows the title,
 * an optional remark, a cycle text built from every plan's interval and unit, the plan count, and
 * a colour strip that rotates by position. Each row's two tappable areas get an ItemClickListener
 * for that row's position. The listener reads useEventBus, selectEvent and patient only when the
 * row is tapped, so these setters take effect for any tap after they are called. For both areas,
 * useEventBus wins first, then a non-null selectEvent, and the patient is used otherwise.
 */
package com.syteza.ngaridoctor.patient.data;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.BaseAdapterCompat;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.patient.AddFollowUpNewActivity;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.SelectModelListActivity;
import com.syteza.ngaridoctor.patient.event.SelectPatientsEvent;
import com.ypy.eventbus.EventBus;

import eh.entity.mpi.FollowModule;
import eh.entity.mpi.FollowModulePlan;
import eh.entity.mpi.ModelMap;
import eh.entity.mpi.Patient;

import java.util.ArrayList;
import java.util.List;

public class FollowUpModelAdapter extends BaseAdapterCompat {

    /**
     * Replaced by reference in the constructor and in setModelList. Only getCount treats a null
     * list as empty.
     */
    private List<ModelMap> modelList = new ArrayList<ModelMap>();
    /**
     * Scratch field that getView overwrites with the plan list of the row it is binding. It is
     * read only inside that call.
     */
    private List<FollowModulePlan> planList = new ArrayList<FollowModulePlan>();
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Holds the last row bound by getView. Click listeners do not read it; they fetch
     * modelList.get(position) again when tapped.
     */
    private ModelMap currentModel;
    private FollowModule currentFollowModule;
    private SelectPatientsEvent selectEvent;
    private Patient patient;
    /**
     * Defaults to false, so the selectEvent and patient routes apply until setUseEventBus(true) is
     * called.
     */
    private boolean useEventBus;

    public FollowUpModelAdapter(Activity activity, List<ModelMap> modelList) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.modelList = modelList;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public void setSelectEvent(SelectPatientsEvent selectEvent) {
        this.selectEvent = selectEvent;
    }

    /**
     * Only swaps the reference and does not notify observers itself, so the caller must trigger
     * the redraw.
     */
    public void setModelList(List<ModelMap> modelList) {
        this.modelList = modelList;
    }

    @Override
    public int getCount() {
        return modelList == null ? 0 : modelList.size();
    }

    @Override
    public Object getItem(int position) {
        return modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable if the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Log.i("position", "++++++++++" + position);
        // A new row is inflated only when no recycled view is supplied. The looked-up children are
        // cached in a ViewHolder kept as the view's tag, so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.ngr_patient_item_model, null);
            holder.remarkView = (TextView) convertView.findViewById(R.id.tv_beizhu);
            holder.modelNameView = (TextView) convertView.findViewById(R.id.tv_model_name);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_suifang_count);
            holder.cycleView = (TextView) convertView.findViewById(R.id.tv_suifang_zhouqi);
            holder.followLayout = (LinearLayout) convertView.findViewById(R.id.ll_suifang);
            holder.useLayout = (RelativeLayout) convertView.findViewById(R.id.rl_shiyong);
            holder.colorView = convertView.findViewById(R.id.v_color);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        currentModel = modelList.get(position);
        currentFollowModule = currentModel.getFollowModule();
        holder.modelNameView.setText(currentFollowModule.getTitle());
        // Visibility is set in both branches because a recycled row may still show the previous
        // row's remark.
        if (StringUtils.isEmpty(currentFollowModule.getRemark())) {
            holder.remarkView.setVisibility(View.GONE);
        } else {
            holder.remarkView.setVisibility(View.VISIBLE);
            holder.remarkView.setText(activity.getString(R.string.ngr_patient_suifang_wenxintishi) + currentFollowModule.getRemark());
        }
        planList = currentModel.getFollowModulePlanList();
        StringBuffer buffer = new StringBuffer();
        // Builds the cycle text by appending the number and unit string for every plan. Unit 1 is
        // day, 2 is week, 3 is month and 4 is year; any other unit appends nothing, not even the
        // number.
        for (int i = 0; i < planList.size(); i++) {
            FollowModulePlan followModule = planList.get(i);
            int intervalNum = followModule.getIntervalNum();
            int intervalUnit = followModule.getIntervalUnit();
            Log.i("intervalNum", "" + intervalNum);
            // Every plan except the last is followed by the "、" separator. For example, plans (1,
            // unit 1), (2, unit 2), (3, unit 3) give "1" + day + "、2" + week + "、3" + month.
            if (i < planList.size() - 1) {
                if (intervalUnit == 1) {
                    buffer.append(intervalNum);
                    buffer.append(activity.getString(R.string.day) + "、");
                } else if (intervalUnit == 2) {
                    buffer.append(intervalNum);
                    buffer.append(activity.getString(R.string.week) + "、");
                } else if (intervalUnit == 3) {
                    buffer.append(intervalNum);
                    buffer.append(activity.getString(R.string.month) + "、");
                } else if (intervalUnit == 4) {
                    buffer.append(intervalNum);
                    buffer.append(activity.getString(R.string.year) + "、");
                }
            } else {
                if (intervalUnit == 1) {
                    buffer.append(intervalNum);
                    buffer.append(activity.getString(R.string.day));
                } else if (intervalUnit == 2) {
                    buffer.append(intervalNum);
                    buffer.append(activity.getString(R.string.week));
                } else if (intervalUnit == 3) {
                    buffer.append(intervalNum);
                    buffer.append(activity.getString(R.string.month));
                } else if (intervalUnit == 4) {
                    buffer.append(intervalNum);
                    buffer.append(activity.getString(R.string.year));
                }
            }
        }
        Log.i("buffer", buffer.toString());
        holder.cycleView.setText(activity.getString(R.string.ngr_patient_suifang_zhouqi) + buffer.toString());
        // The count line is the prefix string, then getPlanNum(), then the suffix string.
        holder.countView.setText(activity.getString(R.string.ngr_patient_suifang_count) + currentFollowModule.getPlanNum() + activity.getString(R.string.ngr_patient_ci));
        // Rows rotate through three strip colours by position modulo 3. For example, position 4
        // gives 1 and takes the first branch, and position 6 gives 0 and takes the last.
        int color = position % 3;
        if (color == 1) {
            holder.colorView.setBackgroundColor(Color.parseColor("#ffa500"));
        } else if (color == 2) {
            holder.colorView.setBackgroundColor(Color.parseColor("#7b68ee"));
        } else if (color == 0) {
            holder.colorView.setBackgroundColor(Color.parseColor("#1dc5ae"));
        }

        // A fresh listener is attached on every bind so a recycled view reports its current
        // position, not the one it was first created for.
        holder.followLayout.setOnClickListener(new ItemClickListener(position));
        holder.useLayout.setOnClickListener(new ItemClickListener(position));

        return convertView;
    }

    /**
     * Caches the row's child views so getView only looks them up when a row is first inflated.
     */
    public class ViewHolder {
        private TextView remarkView;
        private TextView modelNameView;
        private TextView countView;
        private TextView cycleView;
        private LinearLayout followLayout;
        private RelativeLayout useLayout;
        private View colorView;

    }

    /**
     * Both tappable areas of a row share this class and are told apart by view id. The position
     * indexes modelList at tap time, so it refers to whatever list is current then.
     */
    public class ItemClickListener implements View.OnClickListener {

        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The follow area opens the template list screen. With the event bus enabled it passes
            // true instead of an event or patient.
            if (id == R.id.ll_suifang) {
                if (useEventBus) {
                    SelectModelListActivity.start(activity, modelList.get(position), true);
                } else if (selectEvent != null) {
                    SelectModelListActivity.start(activity, modelList.get(position), selectEvent);
                } else {
                    SelectModelListActivity.start(activity, modelList.get(position), patient);
                }

            } else if (id == R.id.rl_shiyong) {
                // The analytics event is recorded for every tap on the use area, before the route
                // is chosen.
                EventStatistics.onEvent(activity, "NRD_FollowUp_ClickSelectTemplate4");
                if (useEventBus) {
                    // Posts the row's FollowModule, not the whole ModelMap, so subscribers receive
                    // a FollowModule.
                    EventBus.getDefault().post(modelList.get(position).getFollowModule());
                } else if (selectEvent != null) {
                    AddFollowUpNewActivity.start(activity, modelList.get(position), selectEvent);
                } else {
                    AddFollowUpNewActivity.start(activity, modelList.get(position), patient);
                }
            }
        }
    }

    public void setUseEventBus(boolean useEventBus) {
        this.useEventBus = useEventBus;
    }
}
