/*
 * Shows a paged, pull-to-refresh list of doctors available for online clinic, optionally filtered
 * by a chosen hospital (an Organ). start() launches it with the ClinicDocotors list type, and
 * onCreate ends in initListType, which for that type wires the refresh and load-more listeners and
 * fetches the first page. loadDoctors posts a page request at the shared index offset, moves the
 * offset on by the page size at once, and hands replies to showDoctors. showDoctors builds the
 * adapter on its first call and afterwards replaces or appends rows. Choosing or clearing a
 * hospital resets index to 0 and reloads, and loadGeneration drops replies from loads that a newer
 * first-page load has superseded.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.request.FindOnlineDoctorsWithOrganRequest;
import com.syteza.ngaridoctor.http.response.FindOnlineDoctorsWithOrganResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;

import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.base.Organ;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DoctorListForOnlineClinicActivity extends SysFragmentActivity {

    private PtrClassicFrameLayout frameLayout;
    RefreshHandler refreshHandler;

    private TextView currentHospitalView;
    private ImageView deleteHospitalView;
    private TextView titleView;
    private Organ organ;
    /**
     * Offset of the next page to request. loadDoctors adds pageCount as soon as a request is sent
     * and subtracts it again on failure, and every reset to 0 starts a fresh first page.
     */
    private int index;
    /**
     * Incremented only when a request is sent at offset 0. Each callback compares its captured
     * value with this one and returns early when they differ, so replies sent before a refresh or
     * hospital change are ignored, including their index rollback.
     */
    private int loadGeneration;

    BaseRecyclerViewAdapter<FindOnlineDoctorsWithOrganResponse.Param> adapter;

    private RecyclerView recyclerView;
    /**
     * When true, bindView keeps the appointment badge hidden.
     */
    boolean hideBadge;
    /**
     * Value of KEY_DATA_INTEGER (4 when absent), passed on to the hospital picker and search
     * screens.
     */
    private int dataInteger;
    /**
     * Copy of the first page's rows, used to back the adapter when it is created.
     */
    private ArrayList<FindOnlineDoctorsWithOrganResponse.Param> doctorList;

    /**
     * Always passes the ClinicDocotors list type, so initListType takes the path that enables
     * refresh and loads data.
     */
    public static void start(Context context, int formType) {
        Intent intent = new Intent(context, DoctorListForOnlineClinicActivity.class);
        intent.putExtra("ListType", ListType.ClinicDocotors.name());
        intent.putExtra("KEY_DATA_INTEGER", formType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before any layout is set or EventBus registration happens when the session does
        // not allow this activity.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        setContentView(R.layout.ngr_remoteclinic_activity_doctorlist_for_onlineclinic);

        frameLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(frameLayout, RefreshHandler.ContentType.RecylerView);
        // Auto refresh, pull-to-refresh and load more all start off. initRefresh turns on the last
        // two only for the ClinicDocotors type, so any other type shows an inert list.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.setBackgroundColor(getResources().getColor(R.color.ngr_windowBackground));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        initViews();
        dataInteger = getIntent().getIntExtra("KEY_DATA_INTEGER", 4);
        // Registration lets onEventMainThread receive Organ events; onDestroy undoes it.
        EventBus.getDefault().register(this);
        initListType();
    }

    public enum ListType {
        ClinicDocotors,
        SearchDoctors,
        RelationDoctors,
        DepartDoctors
    }

    ListType listType = ListType.DepartDoctors;

    /**
     * Pull-to-refresh restarts at offset 0, which also bumps loadGeneration, while load more
     * requests at whatever offset index has reached. Both listeners read the organ field when they
     * fire, so they follow the current hospital filter.
     */
    private void initRefresh() {
        refreshHandler.setRefreshEnabled(true);
        index = 0;
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                index = 0;
                loadDoctors(null, organ);
            }
        });
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadDoctors(null, organ);
            }
        });
        // Auto refresh is off, so the first page is requested here directly.
        loadDoctors(null, organ);
    }

    private void initViews() {
        currentHospitalView = (TextView) findViewById(R.id.tv_current_hospital);
        deleteHospitalView = (ImageView) findViewById(R.id.iv_delete_choosen_hospital);
        titleView = (TextView) findViewById(R.id.lblcenter);
        titleView.setText(getResources().getString(R.string.ngr_remoteclinic_cloudclinic_online_doctor));
        setClickableItems(R.id.llback, R.id.llrigtht, R.id.tv_change_hospital, R.id.iv_delete_choosen_hospital);
    }

    /**
     * Trace: the first call sends index 0, bumps loadGeneration to 1 and leaves index at 10. A
     * load more then sends 10 and leaves 20. If that request fails, index drops back to 10, so the
     * next load more asks for the same page again.
     */
    private void loadDoctors(String name, Organ organ) {
        final FindOnlineDoctorsWithOrganRequest request = new FindOnlineDoctorsWithOrganRequest();
        request.index = this.index;
        if (request.index == 0) {
            loadGeneration++;
        }
        final int generation = loadGeneration;
        request.pageCount = 10;
        // Without an organ the request carries no organId, so results are not filtered by
        // hospital.
        if (organ != null) {
            request.organId = organ.getOrganId();
        }

        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                if (generation != loadGeneration) {
                    return;
                }

                FindOnlineDoctorsWithOrganResponse list = (FindOnlineDoctorsWithOrganResponse) response;
                // The page mode is read from the offset this request was sent at. A first page
                // sent at 0 replaces the list; any later page has its rows appended.
                showDoctors(list, request.index > 0);
                // An empty page turns load more off, which stops further paging until a later
                // non-empty reply enables it again.
                if (CollectionUtils.isNotEmpty(list)) {
                    refreshHandler.setLoadMoreEnabled(true);
                } else {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                // Header reset and refresh run in both callbacks, so the refresh indicator stops
                // whether the request succeeded or failed.
                refreshHandler.resetHeader();
                refreshHandler.refresh();

            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                if (generation != loadGeneration) {
                    return;
                }
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                index -= request.pageCount;
            }
        });
        // Advanced right after posting rather than in the reply, so a second load more fired
        // meanwhile asks for the following page instead of repeating this one.
        index += request.pageCount;
    }


    //医院列表回调
    public void onEventMainThread(Organ organ) {
        currentHospitalView.setText("当前：".concat(organ.getName()));
        deleteHospitalView.setVisibility(View.VISIBLE);
        // The organ is stored before the reload so that later refresh and load-more calls keep the
        // same filter.
        this.organ = organ;
        index = 0;
        loadDoctors(null, organ);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_delete_choosen_hospital) {
            deleteHospitalView.setVisibility(View.GONE);
            currentHospitalView.setText(getString(R.string.ngr_remoteclinic_remote_clinic_doctorlist_hint));
            organ = null;
            // Resetting to 0 makes the reload a first page, which replaces the list and discards
            // replies from the filtered search.
            index = 0;
            loadDoctors(null, organ);
        } else if (id == R.id.tv_change_hospital) {
            // The clear icon is hidden before the picker opens. onEventMainThread shows it again
            // when an Organ event arrives.
            deleteHospitalView.setVisibility(View.GONE);
            Intent intent = new Intent(this, SelectHospistalForRemoteClinicActivity.class);
            intent.putExtra("fromType", "onlineClinic");
            intent.putExtra("KEY_DATA_INTEGER", dataInteger);
            startActivity(intent);
        } else if (id == R.id.llback) {
            finish();
        } else if (id == R.id.ivQuestion) {
            WebViewActivity.start(DoctorListForOnlineClinicActivity.this, Config.remoteClinicUrl, "");
        } else if (id == R.id.llrigtht) {
            SearchForOnlineClinicActivity.start(this, "searchdoctor", dataInteger);
        }
    }


    private void initListType() {
        // The extra must name a ListType constant; start() always supplies one.
        listType = ListType.valueOf(getIntent().getStringExtra("ListType"));
        switch (listType) {
            case ClinicDocotors:
                initRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * A null page is treated as empty. Once the adapter exists, addMore chooses between appending
     * and replacing. The empty hint follows the adapter's whole data, so an empty later page keeps
     * the earlier rows and shows no hint.
     */
    private void showDoctors(List<FindOnlineDoctorsWithOrganResponse.Param> doctors, boolean addMore) {
        if (null == doctors) {
            doctors = new ArrayList<>();
        }
        if (adapter != null) {
            if (addMore) {
                adapter.addDataList(doctors);
            } else {
                adapter.setDataList(doctors);
            }
            adapter.notifyDataSetChanged();
            if (CollectionUtils.isNotEmpty(adapter.getData())) {
                refreshHandler.getHintViewFrame().hideHint();
            } else {
                refreshHandler.getHintViewFrame().showHint(R.drawable.ngr_remoteclinic_nodoctor, getString(R.string.ngr_remoteclinic_apppint_hint_nodoctor), null);
            }
            return;
        }
        // Holds the same list_item id that the click listener checks; bindView returns this one
        // list for every row.
        final ArrayList<Integer> views = new ArrayList<Integer>();
        views.add(R.id.list_item);

        doctorList = new ArrayList<>();
        doctorList.addAll(doctors);
        if (CollectionUtils.isNotEmpty(doctorList)) {
            refreshHandler.getHintViewFrame().hideHint();
        } else {
            refreshHandler.getHintViewFrame().showHint(R.drawable.ngr_remoteclinic_nodoctor, getString(R.string.ngr_remoteclinic_apppint_hint_nodoctor), null);
        }
        // This branch runs only on the first reply. It also attaches the layout manager and
        // animator, so later calls just update the data.
        adapter = new BaseRecyclerViewAdapter(doctorList, R.layout.ngr_remoteclinic_item_select_doctor) {

            @Override
            public ArrayList bindDataToView(BaseRecyclerViewAdapter.VH vh, int index, Object object) {
                return bindView(vh, index, (FindOnlineDoctorsWithOrganResponse.Param) object);
            }

            public ArrayList<Integer> bindView(BaseRecyclerViewAdapter.VH vh, final int i, FindOnlineDoctorsWithOrganResponse.Param model) {

                Doctor doctor = model.doctor;

                TextView tv_attending_disease = (TextView) vh.getView(R.id.tv_attending_disease);
                TextView tv_department_hospital = (TextView) vh.getView(R.id.tv_department_hospital);
                TextView view_bager = (TextView) vh.getView(R.id.view_bager);
                TextView tv_name = (TextView) vh.getView(R.id.tv_name);
                ImageView iv_photo = (ImageView) vh.getView(R.id.iv_photo);

                // A missing title becomes empty, so the name is then followed by two trailing
                // spaces.
                String title = StringUtils.isEmpty(doctor.proTitleText) ? "" : (doctor.proTitleText);
                tv_name.setText(doctor.name + "  " + title);


                if (doctor.haveAppoint == 1 && !hideBadge) {
                    view_bager.setVisibility(View.VISIBLE);
                } else {
                    view_bager.setVisibility(View.GONE);
                }

                tv_attending_disease.setText("擅长:" + doctor.domain);
                tv_department_hospital.setText(doctor.organProfessionText + "  " + doctor.organText);
                DoctorUtils.displayAvatar(doctor, iv_photo);
                // For the ClinicDocotors type this overrides the badge check above, so the badge
                // stays hidden whatever haveAppoint holds.
                if (listType == ListType.ClinicDocotors) {
                    view_bager.setVisibility(View.GONE);
                }

                return views;
            }
        };

        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object doctorsListForOnlineClinicResponse) {
                handleItemClick(view, position, (FindOnlineDoctorsWithOrganResponse.Param) doctorsListForOnlineClinicResponse);
            }

            public void handleItemClick(View v, int pos, FindOnlineDoctorsWithOrganResponse.Param obj) {
                // Only taps on the list_item view open the doctor's detail screen.
                if (v.getId() == R.id.list_item) {
                    Doctor doctor = obj.doctor;
                    OnlineDoctorInfoActivity.start(DoctorListForOnlineClinicActivity.this, doctor);
                }
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


}
