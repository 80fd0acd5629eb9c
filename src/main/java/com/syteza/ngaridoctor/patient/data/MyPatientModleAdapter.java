/*
 * A RecyclerView adapter for follow-up templates that registers itself as its own item-click
 * listener. The base adapter calls bindDataToView for each row, and the ids it returns name the
 * views that should report clicks. onItemClick then routes on the clicked view's id: ll_find_info
 * opens the template detail screen and tv_uesmodle opens the screen that applies the template.
 * Both routes pass a freshly built SelectPatientsEvent.
 */
package com.syteza.ngaridoctor.patient.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.patient.AddFollowUpNewActivity;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.SelectModelListActivity;
import com.syteza.ngaridoctor.patient.event.SelectPatientsEvent;

import eh.entity.mpi.ModelMap;

import java.util.ArrayList;
import java.util.List;

public class MyPatientModleAdapter extends BaseRecyclerViewAdapter implements BaseRecyclerViewAdapter.OnItemClickListener {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Casts every item to ModelMap, so the data list given to the constructor must hold only
     * ModelMap objects.
     */
    @Override
    public ArrayList bindDataToView(VH holder, int position, Object item) {
        return bindModelViews(holder, position, (ModelMap) item);
    }

    @Override
    public void onItemClick(View rootView, int position, Object item) {
        handleModelClick(rootView, position, (ModelMap) item);
    }

    public MyPatientModleAdapter(Context context, List<ModelMap> data, int itemLayoutId) {
        super(data, itemLayoutId);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Registers itself at construction, so every click on a returned id reaches
        // handleModelClick.
        setOnItemClickListener(this);
    }

    /**
     * The two ids added here are the same two that handleModelClick checks. A view added here
     * without a matching branch there would report clicks that do nothing.
     */
    public ArrayList<Integer> bindModelViews(VH holder, int position, ModelMap model) {
        ArrayList<Integer> clickableIds = new ArrayList<>();
        clickableIds.add(R.id.tv_uesmodle);
        clickableIds.add(R.id.ll_find_info);
        TextView tv_beizhu = (TextView) holder.getView(R.id.tv_beizhu);
        LinearLayout ll_modle_bg = (LinearLayout) holder.getView(R.id.ll_modle_bg);
        TextView tv_hint = (TextView) holder.getView(R.id.tv_hint);
        TextView tv_uesmodle = (TextView) holder.getView(R.id.tv_uesmodle);
        TextView tv_model_name = (TextView) holder.getView(R.id.tv_model_name);
        // Backgrounds rotate by position modulo 3. Position 0 uses modle3, 1 uses modle2 and 2
        // uses modle1, and position 3 starts again with modle3.
        int item = position % 3;
        switch (item) {
            case 0:
                ll_modle_bg.setBackground(context.getResources().getDrawable(R.drawable.ngr_patient_mypatient_followup_modle3));
                break;
            case 1:
                ll_modle_bg.setBackground(context.getResources().getDrawable(R.drawable.ngr_patient_mypatient_followup_modle2));
                break;
            default:
                ll_modle_bg.setBackground(context.getResources().getDrawable(R.drawable.ngr_patient_mypatient_followup_modle1));
                break;
        }
        String remark = model.getFollowModule().getRemark();
        String title = model.getFollowModule().getTitle();
        // Only the hint text depends on whether the remark is empty. The remark view is given the
        // remark either way, which for an empty remark means an empty or null text.
        if (StringUtils.isEmpty(remark)) {
            tv_hint.setText("温馨提示：无");

        } else {
            tv_hint.setText(R.string.ngr_patient_followup_model_remark);
        }
        tv_beizhu.setText(remark);
        tv_model_name.setText(title);
        return clickableIds;
    }

    /**
     * Opens the template details or applies the template, depending on the clicked view.
     *
     * @param rootView clicked view
     * @param position clicked position
     * @param model    clicked template
     */

    public void handleModelClick(View rootView, int position, ModelMap model) {
        // Clicks on any id other than these two are ignored.
        if (rootView.getId() == R.id.ll_find_info) {
            // The event is built with only null, zero and false arguments on each click.
            SelectModelListActivity.start(context, model, new SelectPatientsEvent(null, null, 0, null, false, 0));
        } else if (rootView.getId() == R.id.tv_uesmodle) {
            EventStatistics.onEvent(context, "NRD_FollowUp_ClickSelectTemplate3");
            AddFollowUpNewActivity.start(context, model, new SelectPatientsEvent(null, null, 0, null, false, 0));
        }
    }
}
