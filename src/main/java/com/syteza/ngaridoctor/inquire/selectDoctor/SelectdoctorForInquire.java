/*
 * Screen that lets a doctor pick another doctor for a business type passed in the launch intent:
 * type 1 logs the referral start event, and type 4, also the default, logs the appointment start
 * event. onCreate builds an empty list adapter first, then attaches a header with search,
 * by-hospital and follow-list entries, then requests the doctor list and appends it to the
 * adapter. Tapping a doctor's photo opens that doctor's info screen. Tapping the row stamps the
 * business type on the Doctor and hands it to the most recently registered DoctorListener. Only
 * for type 4 is a floating button placed under the header, leading to the clinic doctor list.
 */
package com.syteza.ngaridoctor.inquire.selectDoctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.ViewUtils2;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.FindDocByRequestDocId;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.inquire.ChatActivityForInquire;
import com.syteza.ngaridoctor.inquire.R;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;

import eh.entity.base.Doctor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectdoctorForInquire extends SysFragmentActivity {

    private RecyclerView recyclerView;
    BaseRecyclerViewAdapter<Doctor> adapter;

    /**
     * Business type read from the intent: 1 and 4 get start events logged and header handling, and
     * 2 additionally blocks doctors whose isOpen flag is false.
     */
    private int bussType;

    /**
     * Offset sent with the next doctor request; it is advanced by 10 as soon as a request is
     * posted and moved back by 10 when that request fails.
     */
    private int start;
    /**
     * Header row for the list title, hidden when the first load returns no doctors; it is assigned
     * in setupHeader, which must run before the load callback uses it.
     */
    private View listTitleView;
    private ArrayList<Doctor> doctorList;

    /**
     * The business type travels under the "KEY_DATA_INTEGER" extra, the same key readIntentExtras
     * reads.
     */
    public static void launch(final Context context, int bussType) {
        Intent intent = new Intent(context, SelectdoctorForInquire.class);
        intent.putExtra("KEY_DATA_INTEGER", bussType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bussType has to be known before the header and the request are built, since both depend
        // on it.
        readIntentExtras();
        this.recyclerView = new RecyclerView(this);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, ContextCompat.getColor(this, R.color.horizontalDivider)));

        setContentViewWithHintActionBar(recyclerView);
        // Called with an empty list so the adapter exists before setupHeader calls
        // adapter.addHeader; later calls only append rows.
        showDoctors(new ArrayList<Doctor>());
        setupHeader();
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_inquire_appoint_select_docter));
        loadDoctors();

        // The events are logged only on first creation, not when the activity is rebuilt from
        // saved state.
        if (savedInstanceState == null) {
            switch (bussType) {
                case 1:
                    EventStatistics.onEvent(this, "NRD_Referral_start");
                    break;
                case 4:
                    EventStatistics.onEvent(this, "NRD_Appoint_start");
                    break;
            }
            EventStatistics.onEvent(this, "NRD_Doctor_select");

        }
    }

    private void readIntentExtras() {
        // Without the extra, the type falls back to 4, so such launches log the appointment start
        // event and get the floating button.
        bussType = getIntent().getIntExtra("KEY_DATA_INTEGER", 4/*默认预约*/);
    }

    private void loadDoctors() {
        FindDocByRequestDocId request = new FindDocByRequestDocId();
        request.doctorId = AppSession.doctorId;
        request.start = start;
        request.bussType = bussType;
        // The request carries the logged-in doctor's id, the current offset and the business type;
        // the first request goes out with start 0.
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                DoctorListResponse o = (DoctorListResponse) serializable;
                // The && binds tighter than ||: a non-null, non-empty response is shown, and once
                // start is above 10 the response is passed on even if empty; otherwise the list
                // title is hidden.
                if (o != null && !CollectionUtils.isEmpty(o) || start > 10) {
                    showDoctors(o);
                } else {
                    listTitleView.setVisibility(View.GONE);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // Undoes the advance made after posting, so a retry sends the same offset again.
                start = start - 10;
            }
        });
        // Advanced right after posting, e.g. from 0 to 10 for the first request.
        start += 10;
    }

    private void setupHeader() {
        final View header = LayoutInflater.from(this).inflate(R.layout.ngr_inquire_view_header_select_docter, recyclerView, false);
        // These three header entries are handed to setClickableItems, and onClick in this class
        // switches on the same three ids.
        setClickableItems(new View[]{
                header.findViewById(R.id.layout_search),
                header.findViewById(R.id.layout_search_by_hospital),
                header.findViewById(R.id.layout_followlist)
        });
        listTitleView = header.findViewById(R.id.layout_list_title);
        // The header goes into the adapter created in onCreate, so adapter must already be
        // non-null here.
        adapter.addHeader(header);
        adapter.notifyDataSetChanged();
        // Types other than 1 and 4 stop here and get only the plain header.
        if (bussType != 4 && bussType != 1) return;

        // After the check above, only type 4 reaches this branch, so type 1 gets no floating
        // button.
        if (bussType != 1) {
            // The header's window position and height are only known after layout, so the button
            // is placed from a global layout callback.
            header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so the button is added once, not on every
                    // later layout pass.
                    ViewUtils2.removeLayoutListener(header.getViewTreeObserver(), this);
                    //top 是整个布局的位置加上这个布局的高度
                    int location[] = new int[2];
                    header.getLocationInWindow(location);
                    // The button's top edge is the header's window y plus its height plus the
                    // space_108 dimension. For example, y 200, height 300 and an offset of 108 put
                    // the button at 608 px.
                    int top = location[1] + header.getHeight() + header.getResources().getDimensionPixelOffset(R.dimen.space_108);
                    int marginRight = header.getResources().getDimensionPixelOffset(R.dimen.space_30);
                    ImageView fabView = new ImageView(header.getContext());
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.RIGHT;
                    lp.topMargin = top;
                    lp.rightMargin = marginRight;
                    mHintView.addView(fabView, lp);
                    // While a doctor is being recommended the button gets no background drawable,
                    // though its click listener is still attached below.
                    if (!ChatActivityForInquire.recommendingDoctor) {
                        ViewUtils2.setBackgroundCompat(fabView, fabView.getResources().getDrawable(R.drawable.ngr_inquire_selector_fab_clinic_doctorlist));
                    }

                    fabView.setOnClickListener(new ClickListener() {
                        @Override
                        public void onClickInternal(View v) {
                            DoctorListActivityForInquire.launchClinicDoctors(SelectdoctorForInquire.this);
                        }
                    });
                }
            });
        }
    }

    /**
     * On the first call this builds the adapter, its click handling and the list setup; later
     * calls only append the given doctors and refresh the list.
     */
    private void showDoctors(List<Doctor> o) {
        if (this.adapter != null) {
            adapter.addDataList(o);
            adapter.notifyDataSetChanged();
            return;
        }
        // These view ids are what bindDataToView returns for each row, and handleClick tells the
        // two apart by the same ids.
        final ArrayList<Integer> doctorClickHandlers = new ArrayList<>();
        doctorClickHandlers.add(R.id.iv_photo);
        doctorClickHandlers.add(R.id.list_item);
        // The incoming doctors are copied into a new list owned by the adapter.
        doctorList = new ArrayList<Doctor>();
        doctorList.addAll(o);
        adapter = new BaseRecyclerViewAdapter<Doctor>(doctorList, R.layout.ngr_inquire_item_select_doctor) {
            ArrayList<Integer> bindDoctor(VH vh, int position, Doctor item) {
                final TextView tvAttendingDisease = (TextView) vh.getView(R.id.tv_attending_disease);
                TextView tvDepartmentHospital = (TextView) vh.getView(R.id.tv_department_hospital);
                TextView viewTag = (TextView) vh.getView(R.id.view_bager);
                TextView tvName = (TextView) vh.getView(R.id.tv_name);
                ImageView imageView = (ImageView) vh.getView(R.id.iv_photo);
                //tvName
                String proTitle = StringUtils.isEmpty(item.proTitleText) ? "" : item.proTitleText;
                // An empty or missing professional title still leaves the two separating spaces
                // after the name.
                tvName.setText(item.name + "  " + proTitle);
                if (item.haveAppoint.intValue() == 1)
                    viewTag.setVisibility(View.VISIBLE);
                else
                    viewTag.setVisibility(View.GONE);
                // The recommending-doctor flag overrides haveAppoint, so the badge is hidden
                // whatever that field holds.
                if (ChatActivityForInquire.recommendingDoctor) {
                    viewTag.setVisibility(View.GONE);
                }
                tvAttendingDisease.setText("擅长:" + item.domain);
                tvDepartmentHospital.setText(item.organProfessionText + "  " + item.organText);
                DoctorUtils.displayAvatar(item, imageView);
                return doctorClickHandlers;
            }

            @Override
            public ArrayList bindDataToView(VH vh, int position, Doctor item) {
                return bindDoctor(vh, position, item);
            }
        };

        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
            @Override
            public void onItemClick(View v, int pos, Doctor item) {
                handleClick(v, pos, item);
            }


            void handleClick(View v, int pos, final Doctor item) {
                int id = v.getId();
                if (id == R.id.iv_photo) {
                    DoctorUtils.startDoctorInfo(SelectdoctorForInquire.this, item.doctorId.intValue());
                } else if (id == R.id.list_item) {
                    // For business type 2, a doctor whose isOpen is false only gets a notice
                    // dialog, and nothing is dispatched.
                    if (bussType == 2 && !item.isOpen) {
                        ConfirmDialog.show(getActivity(), getString(R.string.ngr_inquire_hint_dialog_doctor_notopen), null);
                        return;
                    }

                    // The current business type is written onto the Doctor before dispatch, so the
                    // listener receives it with the doctor.
                    item.bussType = bussType;
                    // Only the latest DoctorListener registered with ModuleDispatcher receives the
                    // chosen doctor.
                    ModuleDispatcher.getInstance().getLatest(DoctorListener.class).onDoctor(item);
                }
            }
        });

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Each header entry opens its screen with the current business type.
        int id = v.getId();
        if (id == R.id.layout_search) {
            SearchDoctorForInquire.start(SelectdoctorForInquire.this, bussType);

        } else if (id == R.id.layout_search_by_hospital) {
            SelectHospistalForInquire.start(this, bussType);
        } else if (id == R.id.layout_followlist) {
            DoctorListActivityForInquire.launchRelationDoctors(this, bussType);

        }
    }
}
