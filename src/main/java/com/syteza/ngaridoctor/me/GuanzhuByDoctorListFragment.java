/*
 * Lists the doctors who follow a given doctor, paged and shown in a pull-to-refresh RecyclerView.
 * When no doctor is set, the logged-in doctor is used. getLayout builds the refresh container and
 * RecyclerView in code. onViewCreated then creates the data list, attaches the adapter and
 * requests the first page. Pages are appended using the current row count as the offset. The
 * loadingMore flag, cleared in updateEmptyView, allows only one load-more request at a time.
 * Response callbacks check isContextEnable before touching views.
 */
package com.syteza.ngaridoctor.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.FindDoctorListByRelationStartRequest;
import com.syteza.ngaridoctor.http.response_legency.FindDoctorListByRelationStartResponse;
import com.syteza.ngaridoctor.me.data.GuanzhuByDoctorAdapter;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hyphenate.easeui.R;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.Doctor;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class GuanzhuByDoctorListFragment extends SysFragment {
    RecyclerView recyclerView;
    RefreshHandler refreshHandler;
    private GuanzhuByDoctorAdapter<Doctor> doctorAdapter;
    private List<Doctor> doctors;
    private LinearLayoutManager layoutManager;
    private Doctor doctor;
    private boolean loadingMore;

    @Override
    public View getLayout() {
        refreshHandler = new RefreshHandler(getActivity(), RefreshHandler.ContentType.RecylerView);
        // The refresh listener touches doctors and doctorAdapter, which exist only after
        // onViewCreated. It clears the rows, turns paging back on, and reloads from offset 0
        // without the loading hint.
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                doctors.clear();
                doctorAdapter.notifyDataSetChanged();
                refreshHandler.setLoadMoreEnabled(true);
                loadDoctors(0, false);
            }
        });
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                // The next offset is the number of rows already loaded: with 15 rows, the request
                // starts at 15.
                loadDoctors(doctors.size(), false);
            }
        });
        recyclerView = refreshHandler.getRecyclerView();
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL,
                getResources().getColor(R.color.horizontalDivider)));
        // The view returned is the refresh frame, which wraps the RecyclerView created above.
        return refreshHandler.getPtrFrame();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        doctors = new ArrayList<Doctor>();
        // initList uses recyclerView, which getLayout has already created, and passes in the same
        // list object that later pages are appended to.
        initList(doctors);
        // A doctor already set is kept; otherwise the logged-in doctor is used.
        if (doctor == null) {
            doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        }
        doctors.clear();
        // The first load shows the loading hint. Later loads from paging or pull-to-refresh do
        // not.
        loadDoctors(0, true);
    }

    protected void loadDoctors(int start, boolean isNeedShowProgress) {
        FindDoctorListByRelationStartRequest request = new FindDoctorListByRelationStartRequest(getActivity(),doctor.getDoctorId(), start);
        request.setSuccessListener(loadSuccessCallback);
        request.setFailureListener(loadFailCallback);
        request.sendRequest();
        if (isNeedShowProgress) {
            refreshHandler.getHintViewFrame().showLoading();
        }
    }

    private ResponseHandler.SuccessListener loadSuccessCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> stringResponseInfo) {
            ObjectMapper mapper = Config.jsonMapper;
            try {
                // Returns without touching views when the fragment's context is gone. In that case
                // loadingMore stays set, which does not matter because the fragment no longer
                // shows the list.
                if (!isContextEnable()) {
                    return;
                }
                // Only responses containing "code":200 add rows. Other responses still reach
                // updateEmptyView, so the hint and the paging flag are reset.
                if (stringResponseInfo.result.indexOf("\"code\":200") == -1) {
                } else {
                    mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindDoctorListByRelationStartResponse response = mapper.readValue(stringResponseInfo.result, FindDoctorListByRelationStartResponse.class);
                    List<Doctor> tempList = response.getBody();
                    if (tempList != null && tempList.size() > 0) {
                        doctors.addAll(tempList);
                    }
                    // An empty page turns paging off until the next pull-to-refresh turns it back
                    // on. A null body leaves paging as it was.
                    if (tempList != null && tempList.size() == 0) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                }
                updateEmptyView();
                doctorAdapter.notifyDataSetChanged();
            } catch (JsonParseException e) {
                e.printStackTrace();
                updateEmptyView();
            } catch (JsonMappingException e) {
                e.printStackTrace();
                updateEmptyView();
            } catch (IOException e) {
                e.printStackTrace();
                updateEmptyView();
            }
        }
    };


    private ResponseHandler.FailureListener loadFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorno, String errormsg) {
            // A failed request still clears loadingMore and updates the hint, but only while the
            // fragment's context is available.
            if (isContextEnable()) {
                updateEmptyView();
            }
        }

    };

    private void initList(List<Doctor> data) {
        doctorAdapter = new GuanzhuByDoctorAdapter<Doctor>(data, com.syteza.ngaridoctor.zlys.R.layout.item_guanzhu_member);
        recyclerView.setAdapter(doctorAdapter);

        doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object data) {
                openDoctorDetail(itemView, position, (Doctor) data);
            }

            public void openDoctorDetail(View view, int position, Doctor data) {
                //进入成员详情
                Doctor doctor = doctors.get(position);
                DoctorUtils.startDoctorInfo(getActivity(), doctor.getDoctorId());
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public int getLayoutResource() {
        return 0;
    }

    private void updateEmptyView() {
        if (doctors.size() == 0) {
            // With no rows, the empty hint shows the empty-followers icon and text. With rows, the
            // hint frame is hidden.
            refreshHandler.getHintViewFrame().showEmpty(com.syteza.ngaridoctor.zlys.R.drawable.icon_fans_empty,
                    mActivity.getStringBase(com.syteza.ngaridoctor.zlys.R.string.fans_emptytext), null);
        } else {
            refreshHandler.getHintViewFrame().hide();
        }
        refreshHandler.refresh();
        refreshHandler.resetHeader();
        // Releasing the flag here lets the next load-more request through.
        loadingMore = false;
    }

}
