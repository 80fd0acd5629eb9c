/*
 * Shows a pageable list of transfer-center doctors for the logged-in doctor and organ, and hands
 * the chosen one to the transfer center page. onCreate wires pull-to-refresh and load-more on a
 * RefreshHandler and starts the first load. loadDoctors requests ten doctors from an offset, and
 * showDoctors either builds the adapter or merges the page into doctors. Once the adapter exists,
 * the doctors list backs it, so later loads change that list in place. resloveIntent keeps the
 * patient, transfer and other-doctor extras, which a row click forwards unchanged.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.transfer.http.TransferService;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;
import eh.entity.bus.Transfer;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/transfer/selectdocfortfcenter")
public class SelectDoctorForTransferCenter extends SysFragmentActivity {
    private BaseRecyclerViewAdapter<Doctor> doctorAdapter;
    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    private RecyclerView recyclerView;
    /**
     * After the first showDoctors call this is the adapter's own list. Refresh and load more
     * mutate it rather than reassigning it; a new list would leave the adapter showing stale rows.
     */
    private ArrayList<Doctor> doctors = new ArrayList<>();
    private Patient patient;//就诊人
    private Transfer transfer;
    /**
     * Filled from the "docList" extra in resloveIntent and passed on as is.
     */
    private ArrayList<Otherdoc> otherDoctors = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_select_docter_transfer_center);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_appoint_select_doctor));
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        // No automatic refresh. Refresh and load more are first turned off while the RecyclerView
        // and divider are set up, and are switched on only once their listeners are attached
        // below.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);

        recyclerView = (RecyclerView) refreshHandler.getRecyclerView();
        RecyclerView.ItemDecoration decoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL,
                android.support.v4.content.ContextCompat.getColor(this, R.color.horizontalDivider));
        recyclerView.addItemDecoration(decoration);

        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the shown rows at once, so a slow or failed reload does not leave the old
                // page on screen; the reload then starts from offset 0.
                doctors.clear();
                if (doctorAdapter != null) {
                    doctorAdapter.notifyDataSetChanged();
                }
                loadDoctors(0, false);
            }
        });

        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The offset is the number of doctors already shown, so after two full pages of
                // ten the next request starts at 20.
                loadDoctors(doctors.size(), true);
            }
        });
        loadDoctors(0, false);
    }

    private void loadDoctors(int start, final boolean addMore) {
        mHintView.showLoading();
        // Requests one page, with a page size of ten, for the current doctor id and organ. The
        // subscription is bound to the activity's DESTROY event, so it ends when the activity is
        // destroyed.
        ApiClient.getInstance().create(TransferService.class).findTransferCenters(
                AppSession.doctor.doctorId.intValue(), AppSession.doctor.organ.intValue(), start, 10)
                .compose(RxSchedulers.applySchedulers(this.bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver<ArrayList<Doctor>>() {
            @Override
            public void onNext(@NonNull ArrayList<Doctor> doctors) {
                handleDoctors(doctors);

            }

            public void handleDoctors(@NonNull ArrayList<Doctor> doctors) {
                showDoctors(doctors, addMore);
                // Load more stays on after any non-empty page, even a short one such as four
                // doctors, and turns off only after an empty page.
                if (CollectionUtils.isNotEmpty(doctors)) {
                    refreshHandler.setLoadMoreEnabled(true);
                } else {
                    refreshHandler.setLoadMoreEnabled(false);
                }

                refreshHandler.resetHeader();
                refreshHandler.refresh();
                mHintView.hideLoading();

            }

            // Clears loading and header state as on success, then shows the no-doctor empty view
            // when no doctors are listed.
            @Override
            public void onError(@NonNull Throwable e) {
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                mHintView.hideLoading();
                // Here doctors is the activity's list, not a page. The empty view therefore
                // appears only when nothing has been shown yet, and a failed load more keeps the
                // existing rows.
                if (doctors.isEmpty()) {
                    refreshHandler.getHintViewFrame().showEmptyView(R.drawable.ngr_appoint_nodoctor, "没有搜索到相关医生", null);
                }

            }
        });
    }

    private void showDoctors(List<Doctor> doctorList, boolean isLoadMore) {
        // A null page is treated as empty, so both branches below can add it.
        if (doctorList == null) {
            doctorList = new ArrayList<>();
        }
        // Once the adapter exists, a load-more page is appended and any other page replaces the
        // list contents. The same list object is kept, so notifyDataSetChanged shows the change.
        if (doctorAdapter != null) {
            if (isLoadMore) {
                doctors.addAll(doctorList);
            } else {
                doctors.clear();
                doctors.addAll(doctorList);
            }
            doctorAdapter.notifyDataSetChanged();
            // Chooses content or the no-doctor empty view from the adapter's data after the merge;
            // for example, an empty refresh result shows the empty view.
            if (CollectionUtils.isNotEmpty(doctorAdapter.getData())) {
                refreshHandler.getHintViewFrame().showContent();
            } else {
                refreshHandler.getHintViewFrame().showEmptyView(R.drawable.ngr_appoint_nodoctor, "没有搜索到相关医生", null);
            }
            return;
        }

        // Every row binding returns these two ids, and openDoctor dispatches on them, so a click
        // on the photo and a click elsewhere on the row lead to different screens.
        final ArrayList<Integer> clickableIds = new ArrayList<>();
        clickableIds.add(R.id.iv_photo);
        clickableIds.add(R.id.list_item);

        // First call only: a new list becomes the adapter's backing list, and later calls go
        // through the branch above.
        doctors = new ArrayList<>();
        doctors.addAll(doctorList);
        if (CollectionUtils.isNotEmpty(doctors)) {
            refreshHandler.getHintViewFrame().showContent();
        } else {
            refreshHandler.getHintViewFrame().showEmptyView(R.drawable.ngr_appoint_nodoctor, "没有搜索到相关医生", null);
        }
        doctorAdapter = new BaseRecyclerViewAdapter<Doctor>(doctors, R.layout.ngr_appoint_item_select_doctor) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, Doctor item) {
                return bindDoctor(holder, position, item);
            }

            public ArrayList<Integer> bindDoctor(VH holder, int position, Doctor doctor) {

                TextView tvGood = (TextView) holder.findView(R.id.tv_attending_disease);
                TextView introdution = (TextView) holder.findView(R.id.tv_department_hospital);
                TextView viewBager = (TextView) holder.findView(R.id.view_bager);
                TextView name = (TextView) holder.findView(R.id.tv_name);
                ImageView avatar = (ImageView) holder.findView(R.id.iv_photo);

                // A missing title leaves just the name followed by two spaces.
                String jobTitle = StringUtils.isEmpty(doctor.proTitleText) ? "" : doctor.proTitleText;
                name.setText(doctor.name + "  " + jobTitle);
                viewBager.setVisibility(View.GONE);
                // Falls back to a fixed placeholder after the label when the doctor has no domain.
                if (StringUtils.isEmpty(doctor.domain)) {
                    tvGood.setText("擅长:暂无");
                } else {
                    tvGood.setText("擅长:" + doctor.domain);
                }

                introdution.setText(doctor.organProfessionText + "  " + doctor.organText);
                DoctorUtils.displayAvatar(doctor, avatar);
                return clickableIds;
            }
        };
        doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object obj) {
                Doctor doctor = (Doctor) obj;
                openDoctor(view, position, doctor);

            }

            public void openDoctor(View view, int position, Doctor doctor) {
                int id = view.getId();
                // A photo click opens the doctor's detail page by id. A row click opens the
                // transfer center with the doctor plus the patient, transfer and other-doctor list
                // received in the intent.
                if (id == R.id.iv_photo) {
                    DoctorUtils.startDoctorInfo(SelectDoctorForTransferCenter.this, doctor.doctorId.intValue());
                } else if (id == R.id.list_item) {
                    com.alibaba.android.arouter.launcher.ARouter.getInstance()
                            .build("/transfer/transfercenter").withSerializable("doctor", doctor).withSerializable("patient", patient).withSerializable("mTransfer", transfer).withSerializable("docList", otherDoctors)
                            .navigation();
                }
            }
        });

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(doctorAdapter);
        doctorAdapter.notifyDataSetChanged();
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        // These extras are only held here and sent on unchanged when a row is clicked. Absent
        // extras come back null, and otherDoctors then replaces its initial empty list with null.
        patient = (Patient) intent.getSerializableExtra("patient");
        transfer = (Transfer) intent.getSerializableExtra("mTransfer");
        otherDoctors = (ArrayList<Otherdoc>) intent.getSerializableExtra("docList");
    }
}
