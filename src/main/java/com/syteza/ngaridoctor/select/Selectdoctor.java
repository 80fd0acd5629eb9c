/*
 * Shows a doctor-selection list for a business type read from the intent, with a header that
 * offers search, search by hospital and followed-doctor entries. onCreate builds the RecyclerView
 * and creates the adapter through setDoctors with an empty list. It then adds the header and
 * requests the first page of doctors, and that page's results are appended by setDoctors. Tapping
 * a doctor's photo opens the doctor's info, while tapping the row stamps the business type on the
 * doctor and hands it to the latest registered DoctorListener. For type 4 a floating button is
 * placed below the header after layout, and destroying the screen posts SelectDoctorDestroyModel
 * on EventBus.
 */
package com.syteza.ngaridoctor.select;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.ViewUtils2;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.SelectDoctorDestroyModel;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.http.request.FindDocByRequestDocId;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:选择医生
 */

@Route(path = "/select/main")
public class Selectdoctor extends SysFragmentActivity {
    private RecyclerView recyclerView;
    /**
     * Paging offset sent with each request; it grows by 10 per load and is rolled back by 10 when
     * a load fails.
     */
    private int pageStart;
    /**
     * Business type from the intent. Types 4 and 1 log start-of-flow statistics, only type 4 gets
     * the floating button, and type 2 blocks doctors that are not open.
     */
    private int bussType;
    /**
     * Title row inside the header; it is hidden when a load returns no doctors.
     */
    private View listTitleView;
    /**
     * Backing list handed to the adapter when the adapter is first created.
     */
    private ArrayList<Doctor> doctors;
    /**
     * Created by the first setDoctors call; later calls append to it.
     */
    BaseRecyclerViewAdapter<Doctor> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBussType();
        recyclerView = new RecyclerView(this);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, android.support.v4.content.ContextCompat.getColor(this,
                R.color.horizontalDivider)));
        setContentViewWithHintActionBar(recyclerView);
        // Must run before setupHeader, which adds the header to the adapter this call creates; in
        // the reverse order adapter would still be null.
        setDoctors(new ArrayList<Doctor>());
        setupHeader();
        mHintView.getActionBar().setTitle(getResources().getString(
                R.string.ngr_select_appoint_select_docter));
        // Runs after setupHeader because the success callback may hide listTitleView, which
        // setupHeader assigns.
        loadDoctors();
        // Statistics are logged only on a fresh start, so a recreated activity does not log the
        // start events again.
        if (savedInstanceState == null) {
            switch (bussType) {
                case 4://预约
                    EventStatistics.onEvent(this, "NRD_Appoint_start");
                    break;
                case 1://转诊
                    EventStatistics.onEvent(this, "NRD_Referral_start");
                    break;
                default:
                    break;
            }
            EventStatistics.onEvent(this, "NRD_Doctor_select");//选择医生
        }
    }

    private void initBussType() {
        Intent intent = getIntent();
        bussType = intent.getIntExtra("KEY_DATA_INTEGER", 4);//选择医生进入方式，默认选择预约医生方式
    }

    private void loadDoctors() {
        FindDocByRequestDocId request = new FindDocByRequestDocId();
        request.doctorId = AppSession.doctorId;
        request.start = pageStart;
        request.bussType = bussType;
        // The request carries the offset from before the increment below; for example, the first
        // load sends start 0 and leaves pageStart at 10.
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                DoctorListResponse list = (DoctorListResponse) serializable;
                // A non-empty page is appended to the adapter. An empty or null result hides the
                // list title unless pageStart is already above 10, in which case it still goes to
                // setDoctors.
                if ((list != null && CollectionUtils.isNotEmpty(list)) || pageStart > 10) {
                    setDoctors(list);
                } else {
                    listTitleView.setVisibility(View.GONE);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String message) {
                // Undoes the increment made after sending, so the next load asks for the same
                // offset again.
                pageStart -= 10;
            }
        });
        pageStart += 10;
    }

    private void setupHeader() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated against the RecyclerView without attaching it, so the layout params suit the
        // list while the adapter places the view as its header.
        final View headerView = inflater.inflate(R.layout.ngr_select_header_select_docter, recyclerView, false);
        setClickableItems(headerView.findViewById(R.id.layout_search),
                headerView.findViewById(R.id.layout_search_by_hospital),
                headerView.findViewById(R.id.layout_followlist));
        listTitleView = headerView.findViewById(R.id.layout_list_title);
        adapter.addHeader(headerView);
        adapter.notifyDataSetChanged();
        // Types other than 4 and 1 get no floating button.
        if(bussType != 4 && bussType != 1){
            return;
        }
        // Together with the check above, only type 4 reaches the button code.
        if (bussType != 1) {
            // place the floating button below the header once it has been laid out
            headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so the button is added once
                    // and not on every later layout pass.
                    ViewUtils2.removeLayoutListener(headerView.getViewTreeObserver(), this);
                    int[] pos = new int[2];
                    headerView.getLocationInWindow(pos);
                    // The button's top equals the header's bottom in the window plus the space_108
                    // gap. For example, a header at window y 200 with height 300 gives a top
                    // margin of 500 plus that dimension.
                    int marginTop = headerView.getResources().getDimensionPixelOffset(R.dimen.space_108) + pos[1] +
                            headerView.getHeight();
                    int marginRight = headerView.getResources().getDimensionPixelOffset(R.dimen.space_30);
                    ImageView mFloatBtn = new ImageView(headerView.getContext());
                    FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    llp.gravity = Gravity.RIGHT;
                    llp.topMargin = marginTop;
                    llp.rightMargin = marginRight;
                    // The params are FrameLayout params with right gravity, so the button sits at
                    // the right edge, inset by space_30.
                    mHintView.addView(mFloatBtn, llp);
                    ViewUtils2.setBackgroundCompat(mFloatBtn, mFloatBtn.getResources().getDrawable(
                            R.drawable.ngr_select_selector_fab_clinic_doctorlist));
                    mFloatBtn.setOnClickListener(new ClickListener() {
                        @Override
                        public void onClickInternal(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("ListType", "ClinicDocotors");
                            // Forwards the same business type to the remote-clinic doctor list.
                            bundle.putInt("KEY_DATA_INTEGER", bussType);
                            ARouter.getInstance().build("/remoteclinic/doctorlistforremoteclinic").with(bundle).navigation();
                        }
                    });
                }
            });
        }
    }

    private void setDoctors(List<Doctor> doctors) {
        if (adapter != null) {
            adapter.addDataList(doctors);
            adapter.notifyDataSetChanged();
        } else {
            // View ids returned from bindDataToView for each row; the item listener below tells a
            // photo tap from a row tap by the tapped view's id.
            final ArrayList<Integer> clickableitems = new ArrayList<>();
            clickableitems.add(R.id.iv_photo);
            clickableitems.add(R.id.list_item);
            // The incoming doctors are copied into a new list, which becomes the adapter's data.
            this.doctors = new ArrayList<>();
            this.doctors.addAll(doctors);
            adapter = new BaseRecyclerViewAdapter<Doctor>(this.doctors, R.layout.ngr_select_item_select_doctor) {

                @Override
                public ArrayList bindDataToView(VH holder, int pos, Doctor doctor) {
                    TextView tv_attending_disease = (TextView) holder.getView(R.id.tv_attending_disease);
                    TextView tv_department_hospital = (TextView) holder.getView(R.id.tv_department_hospital);
                    TextView view_bager = (TextView) holder.getView(R.id.view_bager);
                    TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                    ImageView iv_photo = (ImageView) holder.getView(R.id.iv_photo);
                    String proTitle = doctor.proTitleText;
                    // A missing title is replaced with "", so the name line shows only the name
                    // and its spacing.
                    if (StringUtils.isEmpty(proTitle))
                        proTitle = "";
                    tv_name.setText(doctor.name + "  " + proTitle);
                    // The badge shows only when haveAppoint equals 1.
                    if (doctor.haveAppoint == 1) {
                        view_bager.setVisibility(View.VISIBLE);
                    } else {
                        view_bager.setVisibility(View.GONE);
                    }

                    tv_attending_disease.setText("擅长:" + doctor.domain);
                    tv_department_hospital.setText(doctor.organProfessionText + "  " + doctor.organText);
                    DoctorUtils.displayAvatar(doctor, iv_photo);
                    return clickableitems;
                }
            };
            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
                @Override
                public void onItemClick(View view, int pos, Doctor doctor) {
                    // Only type 4 logs the common-doctor statistic.
                    switch (bussType) {
                        case 4:
                            EventStatistics.onEventWithParam(getActivity(), "NRD_Doctor_selectPara", "常用医生");
                            break;
                        default:
                            break;
                    }
                    int viewId = view.getId();
                    if (viewId == R.id.iv_photo) {
                        DoctorUtils.startDoctorInfo(Selectdoctor.this, doctor.doctorId);
                    } else if (viewId == R.id.list_item) {
                        // For type 2, a doctor whose isOpen is false gets a hint dialog and is not
                        // passed on.
                        if (bussType == 2) {
                            if (!doctor.isOpen) {
                                ConfirmDialog.showHint(getActivity(), getString(R.string.ngr_select_hint_dialog_doctor_notopen), null);
                                return;
                            }
                        }
                        // The business type is stamped on the doctor before dispatch, so the
                        // listener receives it together with the selection.
                        doctor.bussType = bussType;
                        ModuleDispatcher.getInstance().getLatest(DoctorListener.class).onDoctor(doctor);
                    }
                }
            });
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            final LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each header entry forwards bussType to the next screen; only type 4 logs which entry was
        // used.
        if (id == R.id.layout_search) {
            //跳转至高级搜索
            SearchDoctorActivity.start(this, bussType);
            switch (bussType) {
                case 4:
                    EventStatistics.onEventWithParam(this, "NRD_Doctor_selectPara", "按条件查找");
                    break;
                default:
                    break;
            }
        } else if (id == R.id.layout_search_by_hospital) {
            //医院
            Intent intent = new Intent(this, SelectHospistalActivity.class);
            intent.putExtra("KEY_DATA_INTEGER", bussType);
            startActivity(intent);
            switch (bussType) {
                case 4:
                    EventStatistics.onEventWithParam(this, "NRD_Doctor_selectPara", "按医院查找");
                    break;
                default:
                    break;
            }
        } else if (id == R.id.layout_followlist) {
            //我关注的医生
            DoctorListActivity.startRelationList(this, bussType);
            switch (bussType) {
                case 4:
                    EventStatistics.onEventWithParam(this, "NRD_Doctor_selectPara", "我关注的医生");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted on every destroy, so subscribers learn that the selection screen has gone whether
        // or not a doctor was chosen.
        EventBus.getDefault().post(new SelectDoctorDestroyModel());
    }
}
