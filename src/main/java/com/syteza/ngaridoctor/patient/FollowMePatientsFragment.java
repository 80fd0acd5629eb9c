/*
 * Lists the patients who follow the current doctor, reusing HistoryPatientFragment's loading and
 * replacing only the adapter and the request. createRequest asks for a
 * FindConcernPatientsForDoctor page for the logged-in doctor from a given offset. createAdapter
 * builds an AddPaitentAdapter with seven row layouts and, for this exact class, an add-patient
 * header. Row clicks open an image full-size, open the patient's record, or expand and collapse
 * the business sections, with one isExpanded flag shared by every row.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.model.AddPatientItem;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.FindConcernPatientsForDoctor;
import com.syteza.ngaridoctor.patient.data.AddPaitentAdapter;
import com.hyphenate.easeui.ui.EaseShowBigImageActivity;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注我的患者
 *
 */

public class FollowMePatientsFragment extends HistoryPatientFragment {

    /**
     * 是否展开图片业务等
     */
    private boolean isExpanded = false;

    /**
     * 用于创建Adapter
     *
     * @param data 数据
     */
    @Override
    public BaseRecyclerViewAdapter<AddPatientItem> createAdapter(List<AddPatientItem> data) {
        // The adapter gets these layouts in this order: patient detail, images, three business row
        // kinds, the view-business row and a white bottom corner.
        ArrayList<Integer> showType = new ArrayList<>();
        showType.add(R.layout.ngr_patient_item_follow_patientdetail_layout);
        showType.add(R.layout.ngr_patient_item_follow_imgs);
        showType.add(R.layout.ngr_patient_item_follow_buss);
        showType.add(R.layout.ngr_patient_item_follow_buss_appoint);
        showType.add(R.layout.ngr_patient_item_follow_buss_clinicappoint);
        showType.add(R.layout.ngr_patient_item_follow_look_buss);
        showType.add(R.layout.ngr_patient_bottom_cornor_white);
        AddPaitentAdapter mAdapter = new AddPaitentAdapter(data, showType);
        // getClass matches the runtime class exactly, so a subclass of this fragment gets no
        // header.
        Class curClass = getClass();
        LogUtils.i("curClass+++++" + curClass);
        // The header is always inflated, without a parent; it only appears when it is added below.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_patient_item_follow_header_view, null, false);
        if (curClass == FollowMePatientsFragment.class) {
            mAdapter.addHeader(view);
            mAdapter.getHeaderView(1);
        }
        View.OnClickListener add = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(),
                        NewPatientAddActivity.class));
            }
        };
        // The add-patient listener is set on the header even when the header is not added.
        view.findViewById(R.id.ll_addpatient).setOnClickListener(add);
        mAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<AddPatientItem>() {
            @Override
            public void onItemClick(View view, int position, AddPatientItem data) {
                handleItemClick(view, position, data);
            }

            public void handleItemClick(View view, int position, AddPatientItem data) {
                int id = view.getId();
                // Each image view holds a String tag that goes to the big-image viewer; an image
                // without a tag does nothing.
                if (id == R.id.img_0 || id == R.id.img_1 || id == R.id.img_2 || id == R.id.img_3) {
                    if (view.getTag() != null) {
                        EaseShowBigImageActivity.startActivity((ImageView) view, getActivity(), (String) view.getTag());
                    }
                } else if (id == R.id.list_item) {
                    // The follow listener is attached during a row click, so the label changes to
                    // 已关注 (followed) on a later tap of ll_guanzhu rather than on this tap.
                    view.findViewById(R.id.ll_guanzhu).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TextView tv_guanzhu = (TextView) v.findViewById(R.id.tv_guanzhu);
                            tv_guanzhu.setText("已关注");
                        }
                    });
                    // Only Detail rows open the medical record route, and they pass the patient.
                    if (data.mType == AddPatientItem.ItemType.Detail) {
                        ARouter.getInstance().build("/emr/main").withSerializable("patient", data.mPatient).navigation(getActivity());
                    }
                } else if (id == R.id.ll_lookbuss) {
                    //业务的折叠与展开
                    if (findViewById(R.id.ll_images) != null && isExpanded) {
                        findViewById(R.id.ll_images).setVisibility(View.GONE);
                    } else if (findViewById(R.id.ll_images) != null && !isExpanded) {
                        findViewById(R.id.ll_images).setVisibility(View.VISIBLE);
                    }

                    if (findViewById(R.id.ll_buss) != null && isExpanded) {
                        findViewById(R.id.ll_buss).setVisibility(View.GONE);
                    } else if (findViewById(R.id.ll_buss) != null && !isExpanded) {
                        findViewById(R.id.ll_buss).setVisibility(View.VISIBLE);
                    }

                    if (findViewById(R.id.ll_buss_appoint) != null && isExpanded) {
                        findViewById(R.id.ll_buss_appoint).setVisibility(View.GONE);
                    } else if (findViewById(R.id.ll_buss_appoint) != null && !isExpanded) {
                        findViewById(R.id.ll_buss_appoint).setVisibility(View.VISIBLE);
                    }

                    if (findViewById(R.id.ll_buss_clinicappoint) != null && isExpanded) {
                        findViewById(R.id.ll_buss_clinicappoint).setVisibility(View.GONE);
                    } else if (findViewById(R.id.ll_buss_clinicappoint) != null && !isExpanded) {
                        findViewById(R.id.ll_buss_clinicappoint).setVisibility(View.VISIBLE);
                    }
                    // The flag flips after all four sections are set, and it is one value for the
                    // whole fragment: it starts false, so the first tap shows the sections and the
                    // next hides them, whichever row was tapped.
                    isExpanded = !isExpanded;

                }
            }
        });
        return mAdapter;
    }

    @Override
    protected BaseRequest createRequest(int start) {
        // start is the paging offset supplied by the base class; doctorId comes from the session.
        FindConcernPatientsForDoctor r = new FindConcernPatientsForDoctor();
        r.start = start;
        r.doctorId = AppSession.doctorId;
        return r;
    }
}
