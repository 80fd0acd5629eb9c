/*
 * Binds "maybe know" business records (BussItem) into rows, each showing a title, a request date
 * and details chosen by busType. Types 10 and 11 hide the content and hospital lines and show the
 * visit date and doctor. Type 12 shows the hospital line as well. Any other type shows only the
 * patient condition text. Every detail line is a label/value pair: setColoredText renders the
 * label in the primary text color and the value in the secondary one. Each branch sets all four
 * visibilities, so a recycled row never keeps the previous row's layout.
 */
package com.syteza.ngaridoctor.patientnew.adapter;

import android.support.v4.util.Pair;
import android.view.View;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.http.model.BussItem;
import com.syteza.ngaridoctor.patient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 可能认识的人
 */
public class MyPatientMaybeKnowAdapter2 extends BaseRecyclerViewAdapter {


    @Override
    public ArrayList bindDataToView(VH holder, int position, Object item) {
        return fillBussItem(holder, position, (BussItem) item);
    }

    public MyPatientMaybeKnowAdapter2(List bussList,
                                      int layoutId) {
        super(bussList, layoutId);

    }

    /**
     * 填充申请项
     */
    public ArrayList<Integer> fillBussItem(VH holder, int position, final BussItem item) {
        // Both colors are read from the holder's context on every bind, not cached.
        int textColorPrimary = holder.context.getResources().getColor(R.color.ngr_textColorPrimary);
        final int textColorSecondary = holder.context.getResources().getColor(R.color.ngr_textColorSecondary);
        //标题
        holder.setText(R.id.tv_title, item.busName);
        //申请时间
        holder.setText(R.id.tv_data, item.requestDate);
        if (item.busType == 11 || item.busType == 10) {
            holder.setVisibility(R.id.tv_content, View.GONE);
            holder.setVisibility(R.id.tv_doctorName, View.VISIBLE);
            holder.setVisibility(R.id.tv_hospital, View.GONE);
            holder.setVisibility(R.id.tv_visitDate, View.VISIBLE);
            // For a type 10 item, the visit-date line is the label in the primary color followed
            // by workDate in the secondary color.
            Pair visitDateLabel = new Pair<>("就诊日期 : ", textColorPrimary);
            Pair visitDateValue = new Pair<>(item.workDate, textColorSecondary);
            holder.setColoredText(R.id.tv_visitDate, new Pair[]{visitDateLabel, visitDateValue});
            Pair doctorLabel = new Pair<>("就诊医生 : ", textColorPrimary);
            Pair doctorValue = new Pair<>(item.docName, textColorSecondary);
            holder.setColoredText(R.id.tv_doctorName, new Pair[]{doctorLabel, doctorValue});
        } else if (item.busType == 12) {
            holder.setVisibility(R.id.tv_content, View.GONE);
            holder.setVisibility(R.id.tv_doctorName, View.VISIBLE);
            holder.setVisibility(R.id.tv_hospital, View.VISIBLE);
            holder.setVisibility(R.id.tv_visitDate, View.VISIBLE);
            Pair visitDateLabel = new Pair<>("就诊日期 : ", textColorPrimary);
            // Only this branch turns a null workDate into an empty string. The type 10 and 11
            // branch passes workDate through unchanged.
            Pair visitDateValue = new Pair<>(item.workDate == null ? "" : item.workDate, textColorSecondary);
            holder.setColoredText(R.id.tv_visitDate, new Pair[]{visitDateLabel, visitDateValue});
            Pair hospitalLabel = new Pair<>("就诊医院 : ", textColorPrimary);
            Pair hospitalValue = new Pair<>(item.organName, textColorSecondary);
            holder.setColoredText(R.id.tv_hospital, new Pair[]{hospitalLabel, hospitalValue});
            Pair doctorLabel = new Pair<>("就诊医生 : ", textColorPrimary);
            Pair doctorValue = new Pair<>(item.docName, textColorSecondary);
            holder.setColoredText(R.id.tv_doctorName, new Pair[]{doctorLabel, doctorValue});
        } else {
            holder.setVisibility(R.id.tv_content, View.VISIBLE);
            holder.setVisibility(R.id.tv_doctorName, View.GONE);
            holder.setVisibility(R.id.tv_hospital, View.GONE);
            holder.setVisibility(R.id.tv_visitDate, View.GONE);
            holder.setText(R.id.tv_content, item.patientCondition);
        }
        // Returns null, so no child view ids are passed back for click handling.
        return null;
    }
}
