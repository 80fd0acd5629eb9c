/*
 * Shows a read-only list of doctors fetched for the doctor ids carried by the launching intent.
 * resloveIntent stores the ids, and onCreate builds the RecyclerView around the doctors list and
 * calls loadData once. The success listener appends parsed doctors to that same list;
 * updateViewState then switches the hint frame to empty or content, and the adapter is notified.
 * Refresh and load-more are disabled, so this one request is the only load, and tapping a row
 * opens that doctor's info screen.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.FindEffectiveDoctorsAction;
import com.syteza.ngaridoctor.consultation.data.ConsultationJoinDoctorAdapter;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.response_legency.FindEffectiveDocByDoctorIdIn;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ConsultationJoinDoctorActivity extends SysFragmentActivity {
    private ConsultationJoinDoctorAdapter<Doctor> adapter;
    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    private LinearLayoutManager layoutManager;
    private List<Integer> doctorIds;
    private List<Doctor> doctors;
    private boolean loading;
    /**
     * A failed request still calls updateViewState, so the loading hint is replaced by the empty
     * or content state.
     */
    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {

        @Override
        public void processFail(int reason, String errorMessage) {
            updateViewState();
        }
    };
    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> result) {
            ObjectMapper objMapper = Config.jsonMapper;
            try {
                // The raw body is searched for the substring "code":200 before any parsing. Any
                // other reply skips parsing and only updates the view state, which shows the empty
                // hint while no doctors are loaded.
                if (result.result.indexOf("\"code\":200") != -1) {
                    // Sets the date format on the shared Config.jsonMapper instance, so this
                    // format stays in effect for later users of that mapper.
                    objMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindEffectiveDocByDoctorIdIn r = objMapper.readValue(result.result, FindEffectiveDocByDoctorIdIn.class);
                    ArrayList<Doctor> practiceRegisterinfo = r.getBody();
                    if (practiceRegisterinfo != null && practiceRegisterinfo.size() > 0) {
                        // Appends to the very list the adapter was built on, which is why
                        // notifyDataSetChanged below is enough to show the new rows.
                        doctors.addAll(practiceRegisterinfo);
                    }
                }
                updateViewState();
                adapter.notifyDataSetChanged();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_consult_activity_list_topbar,
                R.id.topbar_fragment, -1);
        // When the session refuses this activity, onCreate returns before the list exists, so no
        // request is sent.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        doctors = new ArrayList<>();
        initRecyclerView(doctors);
        loadData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The list passed in is the doctors field itself, shared with the success callback and the
     * click handler.
     */
    private void initRecyclerView(List<Doctor> o) {
        refreshLayout = (PtrClassicFrameLayout) this.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        RecyclerView recyclerView = refreshHandler.getRecyclerView();
        adapter = new ConsultationJoinDoctorAdapter<>(o, R.layout.ngr_consult_item_join_doctor);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL,
                getResources().getColor(R.color.horizontalDivider)));
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object obj) {
                onDoctorClick(view, position, (Doctor) obj);
            }

            public void onDoctorClick(View view, int pos, Doctor o) {
                // Reads the doctor from doctors by position rather than from the passed object;
                // the adapter was built on this same list.
                Doctor doctor = doctors.get(pos);
                DoctorUtils.startDoctorInfo(ConsultationJoinDoctorActivity.this, doctor.getDoctorId().intValue());
            }
        });
    }

    /**
     * Sends the lookup for doctorIds, which must already have been set by resloveIntent.
     * showParentDiag only decides whether the loading hint appears while the request runs.
     */
    protected void loadData(boolean showParentDiag) {
        FindEffectiveDoctorsAction action = new FindEffectiveDoctorsAction(this, doctorIds);
        action.setSuccessListener(successCallback);
        action.setFailureListener(failCallback);
        action.execute();
        if (showParentDiag) {
            refreshHandler.getHintViewFrame().showLoading();
        }
    }

    @Override
    public void handle(View v, Object data) {
        // Only the top bar's left button is handled, and it closes the activity.
        if (v != null && v.getId() == R.id.left) {
            super.finish();
        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        doctorIds = (List<Integer>) intent.getSerializableExtra("doctorIds");
    }

    @Override
    public Object getInstanceParam(Object obj) {
        // The top bar fragment gets its layout, back icon and title from here; any other fragment
        // type gets null.
        if (obj.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam barParam = new TopbarFragment.TopbarParam();
            barParam.setLayoutId(R.layout.fragment_bar_top_1);
            barParam.setLeftId(R.drawable.ngr_entrysource_back_white);
            barParam.setText(getResources().getText(R.string.ngr_consult_consultation_canyuyishenghint).toString());
            return barParam;
        }
        return null;
    }

    /**
     * 更新view 状态
     */
    private void updateViewState() {
        // An empty list shows the empty hint with no message, otherwise the content is shown. The
        // header is then reset and loading is cleared in both cases.
        if (doctors.size() == 0) {
            refreshHandler.getHintViewFrame().showEmpty(null);
        } else {
            refreshHandler.getHintViewFrame().showContent();
        }
        refreshHandler.refresh();
        refreshHandler.resetHeader();
        loading = false;
    }
}
