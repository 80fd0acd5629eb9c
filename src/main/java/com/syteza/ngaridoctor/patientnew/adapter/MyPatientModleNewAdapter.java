/*
 * Shows follow-up templates (ModelMap), one per row, with the template title and an optional
 * remark. The constructor registers the adapter as its own item click listener. fillModelItem
 * returns the ids of the use-template button and the find-info area, and handleModelClick later
 * matches the clicked view against those same ids. The find-info area opens
 * SelectModelListActivity, and the use-template button opens AddFollowUpNewActivity. Both branches
 * record a statistics event and pass the template with a SelectPatientsEvent built from null, zero
 * and false arguments.
 */
package com.syteza.ngaridoctor.patientnew.adapter;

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

/**
 * 随访管理 模板大的适配器
 */
public class MyPatientModleNewAdapter extends BaseRecyclerViewAdapter implements
        BaseRecyclerViewAdapter.OnItemClickListener {
    private Context context;

    private LayoutInflater inflater;

    public MyPatientModleNewAdapter(Context context,
                                    List<ModelMap> strings, int layoutId) {
        super(strings, layoutId);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Because the adapter registers itself here, clicks reach handleModelClick without the
        // caller wiring up a listener.
        setOnItemClickListener(this);
    }

    @Override
    public ArrayList bindDataToView(VH holder, int position,
                                    Object item) {
        return fillModelItem(holder, position, (ModelMap) item);
    }

    public ArrayList<Integer> fillModelItem(VH holder, final int position, ModelMap item) {
        ArrayList<Integer> arrayList = new ArrayList<Integer>();
        // These two ids are the only ones handleModelClick checks; removing either one here would
        // leave that view without a click action.
        arrayList.add(R.id.tv_uesmodle);
        arrayList.add(R.id.ll_find_info);
        TextView tv_note = (TextView) holder.getView(R.id.tv_beizhu);
        LinearLayout ll_modle_bg = (LinearLayout) holder.getView(R.id.ll_modle_bg);
        LinearLayout ll_tishi = (LinearLayout) holder.getView(R.id.ll_tishi);
        TextView tv_hint = (TextView) holder.getView(R.id.tv_hint);
        TextView tv_uesmodle = (TextView) holder.getView(R.id.tv_uesmodle);
        TextView tv_model_name = (TextView) holder.getView(R.id.tv_model_name);
        String note = item.getFollowModule().getRemark();
        String modelName = item.getFollowModule().getTitle();
        // An empty remark hides the whole hint row, so a recycled holder does not keep showing the
        // previous template's remark.
        if (StringUtils.isEmpty(note)) {
            ll_tishi.setVisibility(View.GONE);
        } else {
            ll_tishi.setVisibility(View.VISIBLE);
            tv_note.setText(note);
        }
        tv_model_name.setText(modelName);
        return arrayList;
    }

    @Override
    public void onItemClick(View view, int position, Object item) {
        handleModelClick(view, position, (ModelMap) item);
    }

    public void handleModelClick(View view, int position, ModelMap item) {
        int id = view.getId();
        if (id == R.id.ll_find_info) {
            EventStatistics.onEvent(context, "NRD_FollowUp_PageViewTemplates");
            // The return ends the method, so the use-template branch below cannot also run.
            SelectModelListActivity.start(context, item, new SelectPatientsEvent(null, null, 0, null, false,0));
            return;
        } else if (id == R.id.tv_uesmodle) {//使用模板
            EventStatistics.onEvent(context, "NRD_FollowUp_ClickSelectTemplate1");
            AddFollowUpNewActivity.start(context, item, new SelectPatientsEvent(null, null, 0, null, false,0));
        }

    }

}
