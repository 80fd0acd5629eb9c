/*
 * Shows the medal list passed in the intent as a two-column grid, under a header that reports how
 * many medals there are. onCreate builds the RecyclerView in code, installs it as the content and
 * styles it. It then passes the list to showMedals, which attaches the adapter.
 */
package com.syteza.ngaridoctor.patient.charts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.DisplayUtils;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.charts.adapter.AllMedalsAdapter;
import com.syteza.ngaridoctor.patient.http.response.RankingMedal;

import java.util.ArrayList;

public class AllMedalesActivity extends SysFragmentActivity  {

    RecyclerView recyclerView;
    ArrayList<RankingMedal> medals;

    TextView hintText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = new RecyclerView(this);
        // The caller must supply an ArrayList of RankingMedal under mMedalList; showMedals calls
        // size() on it, so a missing extra fails there.
        medals = (ArrayList<RankingMedal>) getIntent().getSerializableExtra("mMedalList");

        setContentViewWithHintActionBar(recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.ngr_windowBackground));
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        mHintView.getActionBar().setTitle("荣誉勋章");
        recyclerView.setPadding(DisplayUtils.dpToPx(15), 0, DisplayUtils.dpToPx(15), 0);

        showMedals(medals);
    }

    private void showMedals(ArrayList<RankingMedal> medals) {
        AllMedalsAdapter adapter = new AllMedalsAdapter(medals);
        // Inflated against recyclerView to get layout params but not attached, because the adapter
        // adds it as its header row.
        View headerView=LayoutInflater.from(this).inflate(R.layout.ngr_patient_header_allmedals,recyclerView,false);
        hintText= (TextView) headerView.findViewById(R.id.tv_hint);
        adapter.addHeader(headerView);
        // With three medals the hint reads the fixed prefix, then 3, then the fixed suffix.
        hintText.setText("已获得" + medals.size() + "枚");
        recyclerView.setAdapter(adapter);
    }
}
