/*
 * Lists the labels of one label group passed in by Intent, and opens the patient list for a label
 * when its row is tapped. start packs the LabelGroup as a Serializable extra, onCreate reads it
 * back before building the list, and the adapter is fed labelGroup.list directly. Pull-to-refresh
 * and load-more are switched off, and the rows come only from that extra. Tapping a row both
 * launches PatientListNewActivity and posts a TagNameEvent carrying the label name on the default
 * EventBus.
 */
package com.syteza.ngaridoctor.patientnew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patientnew.adapter.AllLableAdapter;
import com.ypy.eventbus.EventBus;

import eh.entity.mpi.LabelGroup;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class AllLableActivity extends SysFragmentActivity {
    private LabelGroup labelGroup;
    private  AllLableAdapter adapter;
    private LinearLayoutManager layoutManager;
    private PtrClassicFrameLayout frameLayout;
    private LinearLayout backLayout;
    private TextView titleView;
    RefreshHandler refreshHandler;
    List list=new ArrayList();
    /**
     * Entry point; the "labelGroup" key must match the one read in loadLabelGroup, and the group
     * travels as a Serializable extra.
     */
    public static void start(Context context,LabelGroup labelGroup){
        Intent intent=new Intent(context,AllLableActivity.class);
        intent.putExtra("labelGroup",labelGroup);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_all_lable);
        // Must run before initRecyclerView, which dereferences labelGroup.list; an Intent without
        // the extra leaves labelGroup null and building the adapter then throws.
        loadLabelGroup();
        titleView = (TextView) findViewById(R.id.lblcenter);
        backLayout= (LinearLayout) findViewById(R.id.llback);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllLableActivity.this.finish();
            }
        });
        titleView.setText("所在标签组");
        initRecyclerView();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    private void loadLabelGroup(){
        Intent intent=getIntent();
        labelGroup= (LabelGroup) intent.getSerializableExtra("labelGroup");
    }

    private void initRecyclerView() {
        this.frameLayout = (PtrClassicFrameLayout) this.findViewById(R.id.rotate_header_list_view_frame);
        this.refreshHandler = new RefreshHandler(this.frameLayout, RefreshHandler.ContentType.RecylerView);
        // Auto refresh is off, so opening the screen does not trigger a pull.
        this.refreshHandler.setAutoRefresh(false);
        this.refreshHandler.setLoadMoreEnabled(false);
        this.refreshHandler.setRefreshEnabled(false);
        RecyclerView recyclerView = this.refreshHandler.getRecyclerView();
        adapter = new AllLableAdapter(this, labelGroup.list, R.layout.ngr_patient_item_lablehome);
        recyclerView.setAdapter(adapter);
             layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);
        recyclerView.setVerticalScrollBarEnabled(false);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                // The adapter hands back the row's LableInfo as data; its type and labelName
                // choose which patient list to open.
                LabelGroup.LableInfo lableInfo= (LabelGroup.LableInfo) data;
                PatientListNewActivity.start(getActivity(),lableInfo.type,lableInfo.labelName);
                EventBus.getDefault().post(new PatientListNewActivity.TagNameEvent(lableInfo.labelName));
            }
        });
    }



}
