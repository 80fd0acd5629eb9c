/*
 * Shows a pageable list of doctors for a consultation center, optionally narrowed to a hospital
 * and a department, and hands the doctor a user taps back through EventBus. Launch stores the list
 * type and a business type; onCreate reads both, and only the consultation-center type turns on
 * pull-to-refresh, load-more and the first fetch. Every fetch goes through loadDoctors, which
 * reads the shared start offset and the held organ and department, and whose success callback
 * advances start by a page and feeds showDoctors. Picking or clearing a hospital or department
 * resets start to 0 before fetching again. The adapter is built on the first successful response
 * and afterwards only refilled or appended to.
 */
package com.syteza.ngaridoctor.consultation;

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
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.model.DoctorEvent;
import com.syteza.ngaridoctor.http.request.SearchDoctorsConsultationCenterRequest;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Department;
import eh.entity.base.Doctor;
import eh.entity.base.Organ;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DoctorListForConsultationCenterActivity extends SysFragmentActivity {
    /**
     * Sends the consultation-center list type by constant name, which dispatchListType turns back
     * into the enum, plus the business type that onCreate reads.
     */
    public static void launch(Context context,int data) {
        Intent intent = new Intent(context, DoctorListForConsultationCenterActivity.class);
        intent.putExtra("ListType",ListType.ConsulationCenterDocotors.name());
        intent.putExtra("KEY_DATA_INTEGER", data);
        context.startActivity(intent);
    }

    /**
     * Starts as DepartDoctors and is replaced from the intent in dispatchListType; it decides
     * whether loading starts, whether the badge is hidden and which event a tap posts.
     */
    ListType listType = ListType.DepartDoctors;
    private PtrClassicFrameLayout ptrFrame;
    RefreshHandler refreshHandler;
    private RecyclerView recyclerView;
    BaseRecyclerViewAdapter<Doctor> doctorAdapter;
    private TextView titleView;
    private Organ organ;
    private Department department;
    private TextView hospitalText;
    private ImageView deleteHospitalView;
    /**
     * Offset of the next page to request; 0 means the next response replaces the list instead of
     * being appended.
     */
    private int start;
    /**
     * Business type from the launching intent; with value 2, tapping a doctor whose isOpen is
     * false shows a dialog instead of posting an event.
     */
    private int bussType;

    /**
     * Backing list handed to the adapter when it is first created.
     */
    private ArrayList<Doctor> doctorList;

    /**
     * Together with the DepartDoctors type, makes a tap post a DoctorEvent and keeps the
     * appointment badge hidden.
     */
    boolean selectMode;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Returns before the layout and views are set up when the session does not allow this
        // screen.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        setContentView(R.layout.ngr_consult_activity_doctorlist_consultation_center);
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(ptrFrame, RefreshHandler.ContentType.RecylerView);
        // Refresh and load-more stay off here; setupRefresh turns them on only for the
        // consultation-center list type.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.setBackgroundColor(getResources().getColor(R.color.ngr_windowBackground));
        // 添加分割线
        recyclerView.addItemDecoration(new DividerDecoration(this.getActivity(),1));
        bindViews();
        // Defaults to 2 when the intent carries no value.
        bussType = getIntent().getIntExtra("KEY_DATA_INTEGER", 2);
        // Registered before the first load so hospital and department events reach the
        // onEventMainThread handlers; onDestroy unregisters.
        EventBus.getDefault().register(this);
        dispatchListType();
    }
    /**
     * Both listeners share the start field: refresh resets it to 0 so the response replaces the
     * list, while load-more keeps the offset the last success left so the response is appended.
     */
    private void setupRefresh() {
        refreshHandler.setRefreshEnabled(true);
        start = 0;
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {

            @Override
            public void onRefresh() {
                start = 0;
                loadDoctors(null, organ, department);
            }
        });
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadDoctors(null, organ, department);
            }
        });

        // Initial fetch with whatever hospital and department are held, both null on a fresh
        // screen.
        loadDoctors(null, organ, department);
    }


    private void bindViews() {
        hospitalText = (TextView) findViewById(R.id.tv_current_hospital);
        deleteHospitalView = (ImageView) findViewById(R.id.iv_delete_choosen_hospital);
        titleView = (TextView) findViewById(R.id.lblcenter);
        findViewById(R.id.ivQuestion).setVisibility(View.GONE);
        titleView.setText(getResources().getString(R.string.ngr_consult_selectdepartment));
        setClickableItems(new int[]{R.id.llback, R.id.llrigtht, R.id.tv_change_hospital, R.id.iv_delete_choosen_hospital});
    }



    /**
     * A null organ or department leaves the matching request field at its default; every call in
     * this class passes a null doctorName.
     */
    private void loadDoctors(String doctorName, Organ organ, Department department) {
        SearchDoctorsConsultationCenterRequest request = new SearchDoctorsConsultationCenterRequest();

        request.doctorName = doctorName;
        if(organ!=null){
            request.organId = organ.getOrganId();//机构id
        }
        if(department!=null){
            request.departmentId = department.getDeptId();//0代表全部科室
        }

        request.start = start;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                DoctorListResponse doctorResponse = (DoctorListResponse) serializable;
                // advance by one page of 20
                start += 20;
                // start has already been advanced, so it exceeds 20 only from the second page on:
                // the first success goes from 0 to 20 and replaces the list, the next goes from 20
                // to 40 and appends.
                showDoctors(doctorResponse, start > 20);
                // An empty page turns load-more off, so paging stops at the first empty response;
                // a non-empty page keeps it on even if it is short.
                if (CollectionUtils.isNotEmpty(doctorResponse)) {
                    refreshHandler.setLoadMoreEnabled(true);
                } else {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                // Run on both outcomes, so the refresh state is settled the same way whether or
                // not the request succeeds.
                refreshHandler.resetHeader();
                refreshHandler.refresh();
            }
        }, new JsonHttpUtil.FailCallback() {

            @Override
            public void onFail(int code, String message) {
                // start is left unchanged on failure, so the next load-more asks for the same page
                // again.
                refreshHandler.resetHeader();
                refreshHandler.refresh();
            }
        });
    }

    /**
     * Both organ and dep must be non-null, as getName is called on each; the delete icon is shown
     * so the filter can be cleared, and paging restarts at 0.
     */
    public void onEventMainThread(OrganAndDepEvent event) {
        organ = event.organ;
        department = event.dep;
        hospitalText.setText("当前：".concat(organ.getName()).concat(" ").concat(department.getName()));
        deleteHospitalView.setVisibility(View.VISIBLE);
        start = 0;
        loadDoctors(null, organ, department);

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_delete_choosen_hospital) {
            // Clearing drops both filters and reloads from the first page with no hospital or
            // department.
            deleteHospitalView.setVisibility(View.GONE);
            hospitalText.setText(getString(R.string.ngr_consult_remote_clinic_doctorlist_hint));
            organ=null;department=null;
            start=0;
            loadDoctors(null, organ, department);
        } else if (id == R.id.tv_change_hospital) {//更改医院
            // The delete icon is hidden while choosing; an Organ or OrganAndDepEvent arriving
            // later shows it again.
            deleteHospitalView.setVisibility(View.GONE);
            Intent intent = new Intent(this, ConsultationCenterSelectHospistalActivity.class);
            intent.putExtra("KEY_DATA_INTEGER",bussType);
            startActivity(intent);
        }else if(id == R.id.llback){
            finish();
        }else if(id == R.id.llrigtht){
            // Opens the search screen with the same business type.
            ConsultationCenterSearchActivity.start(this,"searchdoctor",bussType);
        }
    }

    /**
     * valueOf needs the ListType extra to match a constant name exactly; only the
     * consultation-center type starts loading, so a DepartDoctors list stays empty here.
     */
    private void dispatchListType(){
        listType = ListType.valueOf(getIntent().getStringExtra("ListType"));
        switch (listType){

            case ConsulationCenterDocotors:
                setupRefresh();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * The first call builds the adapter and its tap handling; later calls only replace or extend
     * its data. A null list is treated as empty, so a null response on a replace shows the
     * no-doctor hint.
     */
    private void showDoctors(List<Doctor> tempList, boolean append) {
        List<Doctor> doctors = tempList;
        if (doctors == null) {
            doctors = new ArrayList<Doctor>();
        }
        if (doctorAdapter != null) {
            if (append) {
                doctorAdapter.addDataList(doctors);
            } else {
                doctorAdapter.setDataList(doctors);
            }
            doctorAdapter.notifyDataSetChanged();
            // The hint checks the adapter's whole data, so an empty appended page keeps the
            // earlier doctors visible.
            if (CollectionUtils.isNotEmpty(doctorAdapter.getData())) {
                refreshHandler.getHintViewFrame().showContent();
            } else {
                refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_consult_nodoctor, getString(R.string.ngr_consult_apppint_hint_nodoctor), null);
            }
            return;
        }
        // The two ids returned from bindDataToView; the item listener below tells taps apart by
        // these same ids.
        final ArrayList<Integer> validIds = new ArrayList<Integer>();
        validIds.add(R.id.iv_photo);
        validIds.add(R.id.list_item);
        doctorList = new ArrayList<>();
        doctorList.addAll( doctors);
        if (CollectionUtils.isNotEmpty(doctorList)) {
            refreshHandler.getHintViewFrame().showContent();
        } else {
            refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_consult_nodoctor, getString(R.string.ngr_consult_apppint_hint_nodoctor), null);
        }
        doctorAdapter = new BaseRecyclerViewAdapter<Doctor>(doctorList, R.layout.ngr_consult_item_select_doctor) {

            @Override
            public ArrayList<Integer> bindDataToView(VH vh, int position, Doctor doctor) {
                TextView tv_attending_disease, tv_department_hospital, view_bager;
                TextView tv_name;
                ImageView iv_photo;
                tv_attending_disease = (TextView) vh.getView(R.id.tv_attending_disease);
                tv_department_hospital = (TextView) vh.getView(R.id.tv_department_hospital);
                view_bager = (TextView) vh.getView(R.id.view_bager);
                tv_name = (TextView) vh.getView(R.id.tv_name);
                iv_photo = (ImageView) vh.getView(R.id.iv_photo); //头像
                String titile = StringUtils.isEmpty(doctor.proTitleText) ? "" : doctor.proTitleText;//医生职称
                tv_name.setText(doctor.name + "  " + titile);//医生姓名

                // The badge shows only for doctors with haveAppoint 1 outside select mode, and the
                // check further down hides it again for the consultation-center list.
                if (doctor.haveAppoint == 1 && !selectMode) {
                    view_bager.setVisibility(View.VISIBLE);
                } else {
                    view_bager.setVisibility(View.GONE);
                }

                tv_attending_disease.setText("擅长:" + doctor.domain);
                tv_department_hospital.setText(doctor.organProfessionText + "  " + doctor.organText);
                DoctorUtils.displayAvatar(doctor, iv_photo);
                if (listType == ListType.ConsulationCenterDocotors) {
                    view_bager.setVisibility(View.GONE);
                }
                return validIds;
            }
        };
        doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {

            @Override
            public void onItemClick(View v, int position, Doctor data) {
                int id = v.getId();
                if (id == R.id.iv_photo) {
                    DoctorUtils.startDoctorInfo(DoctorListForConsultationCenterActivity.this, data.doctorId);
                } else if (id == R.id.list_item) {
                    //点击item后判断开通还是不开通
                    if (bussType == 2){
                        // With business type 2 a doctor whose isOpen is false only gets a dialog,
                        // and no event is posted.
                        if (!data.isOpen){
                            ConfirmDialog.showMessage(getActivity(),getString(R.string.ngr_consult_hint_dialog_doctor_notopen),null);
                            return;
                        }
                    }
                    // Select mode on a department list posts a DoctorEvent wrapping the doctor;
                    // every other case posts the Doctor itself, with isClinic true only for the
                    // consultation-center list. Both branches stamp the current business type onto
                    // the tapped object.
                    if (listType == ListType.DepartDoctors && selectMode) {
                        data.bussType = bussType;
                        EventBus.getDefault().post(new DoctorEvent(data));
                    } else {
                        data.bussType = bussType;
                        if(listType==ListType.ConsulationCenterDocotors){
                            data.isClinic = true;
                        }else{
                            data.isClinic = false;
                        }
                        EventBus.getDefault().post(data);
                    }
                }
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(doctorAdapter);
        doctorAdapter.notifyDataSetChanged();
    }

    /**
     * Picking a hospital alone resets the department id to 0, meaning all departments, when a
     * department is held.
     */
    public void onEventMainThread(Organ organ) {
        // The label shows only the hospital name, even when a department is still held.
        hospitalText.setText("当前：".concat(organ.getName()));
        deleteHospitalView.setVisibility(View.VISIBLE);
        start = 0;
        this.organ=organ;
        // setDeptId changes the held Department object in place rather than a copy.
        if (department != null) {
            department.setDeptId(0);
        }
        loadDoctors(null, this.organ, department);
        LogUtils.e("onReceiveDoctorEvent(Organ organ)");
    }

    /**
     * department must be non-null; paging restarts at 0 and the delete icon's visibility is left
     * as it is.
     */
    public void onEventMainThread(Department department) {
        start = 0;
        // Rebuilds the label from the held hospital and the picked department.
        hospitalText.setText("当前：" + (organ != null ? organ.getName() + " " : "") + department.getName());
        this.department = department;
        loadDoctors(null, organ, this.department);
    }

    /**
     * Stored in the intent by name and read back with valueOf, so renaming a constant changes the
     * extra's value.
     */
    public enum ListType {
        ConsulationCenterDocotors,
        DepartDoctors,
    }
}
