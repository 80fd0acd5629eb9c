/*
 * Shows the doctor's history patients as a paged list where each patient record is flattened into
 * several display rows. createRequest asks for one page of history patients for the session's
 * doctor, starting at the given offset. parseResponse turns each returned patient into a detail
 * row, an optional image row, one row per business item and a closing bottom row. createAdapter
 * pairs those rows with six layouts, adds a header text and routes taps to follow, image preview
 * or record screens. onActivityCreated styles the list and starts the first load.
 */
package com.syteza.ngaridoctor.patient;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.SysListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.model.AddPatientItem;
import com.syteza.ngaridoctor.http.model.BussItem;
import com.syteza.ngaridoctor.http.model.FindConcernPatientItem;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.FindHistoryPatientsForDoctor;
import com.syteza.ngaridoctor.patient.data.AddPaitentAdapter;
import com.hyphenate.easeui.ui.EaseShowBigImageActivity;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryPatientFragment extends SysListFragment<AddPatientItem> {

    @Override
    protected BaseRequest createRequest(int start) {
        FindHistoryPatientsForDoctor request = new FindHistoryPatientsForDoctor();
        // The doctor id comes from the shared AppSession, so this request reflects whichever
        // doctor is signed in when the page is requested.
        request.doctorId=AppSession.doctorId;
        request.start = start;
        return request;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applies space_20 padding on the left and right only, with no top or bottom padding.
        // refreshHandler is used only after super.onActivityCreated, which the base fragment runs
        // first.
        refreshHandler.getRecyclerView().setPadding(getResources().getDimensionPixelOffset(R.dimen.space_20),0,getResources().getDimensionPixelOffset(R.dimen.space_20),0);
        refreshHandler.getRecyclerView().setBackgroundColor(getResources().getColor(R.color.ngr_windowBackground));
        // Kicks off the first page request once the list view is configured.
        loadPage();
    }

    @Override
    public List<AddPatientItem> parseResponse(Object resp) {
        // A null response is treated as an empty page, so the result is an empty row list rather
        // than a failure.
        ArrayList<FindConcernPatientItem> mDates = (ArrayList<FindConcernPatientItem>) resp;
        if (mDates == null) mDates = new ArrayList<>();

        ArrayList<AddPatientItem> mNewDates = new ArrayList<>();
        for (FindConcernPatientItem patient : mDates) {
            AddPatientItem oldPatient = new AddPatientItem();
            oldPatient.mType = AddPatientItem.ItemType.Detail;
            oldPatient.mPatient = patient.patientInfo;
            // isScanType is true exactly when obtainType equals 2 and false for any other value.
            if (oldPatient.mPatient.getObtainType() == 2){
                oldPatient.isScanType = true;
            }else
                oldPatient.isScanType = false;
            mNewDates.add(oldPatient);
            // The image row is added only when the patient has at least one entry in otherDocIds,
            // so patients without them skip straight to their business rows.
            if (CollectionUtils.isNotEmpty(patient.otherDocIds)) {
                AddPatientItem follImages = new AddPatientItem();
                follImages.mPatient = patient.patientInfo;
                follImages.mType = AddPatientItem.ItemType.Images;
                follImages.urls = new ArrayList<>();
                for (Integer imgId:patient.otherDocIds
                     ) {
                    // Each URL is Config.apiUrl, then the numeric id, then the RawImage size
                    // suffix joined as text; an id of 57 yields apiUrl followed by "57" and the
                    // suffix.
                    String url = Config.apiUrl + imgId + SysImageSizeConfig.RawImage.toString();
                    follImages.urls.add(url);
                }
                mNewDates.add(follImages);
            }
            if (CollectionUtils.isNotEmpty(patient.busList)) {
                for (BussItem buss : patient.busList
                     ) {
                    // Business types 10 and 11 become AppointNoHospital rows, type 12 becomes an
                    // AppointOther row carrying the hospital name, and every other type becomes a
                    // plain Buss row with the patient condition as content.
                    if (buss.busType==11||buss.busType==10){
                        AddPatientItem busPatient = new AddPatientItem();
                        busPatient.mPatient = patient.patientInfo;
                        busPatient.mType = AddPatientItem.ItemType.AppointNoHospital;
                        busPatient.title = buss.busName;
                        // Only type 10 adds the department after two spaces, so docName X with
                        // departName Y shows as "X  Y"; type 11 shows X alone.
                        if (buss.busType==10){
                            busPatient.doctorName = buss.docName +"  "+ buss.departName;
                        }else {
                            busPatient.doctorName = buss.docName;
                        }
                        busPatient.treatmentDate = buss.workDate;
                        busPatient.requestDate = buss.requestDate;
                        mNewDates.add(busPatient);
                    }else if(buss.busType==12){
                        AddPatientItem busAppoint = new AddPatientItem();
                        busAppoint.mPatient = patient.patientInfo;
                        busAppoint.mType = AddPatientItem.ItemType.AppointOther;
                        busAppoint.title = buss.busName;
                        busAppoint.treatmentDate = buss.workDate;
                        busAppoint.requestDate = buss.requestDate;
                        busAppoint.hospital = buss.organName;
                        busAppoint.doctorName = buss.docName +"  "+ buss.departName;
                        mNewDates.add(busAppoint);
                    }else {
                        AddPatientItem busPatient = new AddPatientItem();
                        busPatient.mPatient = patient.patientInfo;
                        busPatient.mType = AddPatientItem.ItemType.Buss;
                        busPatient.title = buss.busName;
                        busPatient.content = buss.patientCondition;
                        busPatient.requestDate = buss.requestDate;
                        mNewDates.add(busPatient);
                    }
                }
            }
            // Every patient ends with a bottom corner row, so each patient yields at least two
            // rows: the detail row and this one.
            AddPatientItem bottom = new AddPatientItem();
            bottom.mType = AddPatientItem.ItemType.BottomCornorView;
            bottom.mPatient = patient.patientInfo;
            mNewDates.add(bottom);
        }
        return mNewDates;
    }

    @Override
    public BaseRecyclerViewAdapter<AddPatientItem> createAdapter(List<AddPatientItem> datas) {
        // Six layouts go to AddPaitentAdapter in this order, matching the six row kinds built in
        // parseResponse: detail, images, business, appointment, clinic appointment and bottom
        // corner.
        ArrayList<Integer> layouts = new ArrayList<>();
        layouts.add(R.layout.ngr_patient_item_follow_patientdetail_layout);
        layouts.add(R.layout.ngr_patient_item_follow_imgs);
        layouts.add(R.layout.ngr_patient_item_follow_buss);
        layouts.add(R.layout.ngr_patient_item_follow_buss_appoint);
        layouts.add(R.layout.ngr_patient_item_follow_buss_clinicappoint);
        layouts.add(R.layout.ngr_patient_view_bottom_cornor_new);
        AddPaitentAdapter adapter = new AddPaitentAdapter(datas,layouts);
        Class curClass =getClass();
        LogUtils.i("curClass+++++"+curClass);
        // The header is added only when the runtime class is exactly this fragment, so subclasses
        // do not get it.
        if (curClass==HistoryPatientFragment.class){
            TextView mTextView = new TextView(getActivity());
            mTextView.setText("以下患者与您有业务往来");
            mTextView.setPadding(0,AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_10),0,0);
            mTextView.setBackgroundColor(getResources().getColor(R.color.ngr_windowBackground));
            adapter.addHeader(mTextView);

            View mHeadView = adapter.getHeaderView(1);


        }
        // One listener serves every row; it tells the tapped element apart by view id rather than
        // by row position.
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int positon, Object data) {
                AddPatientItem item= (AddPatientItem) data;
                int id=view.getId();
                // The follow control is hidden as soon as it is tapped. The label dialog opens
                // only for patients whose relation flag is false, and it needs the host activity
                // to be AddPatientActivity because of the cast.
                if(id==R.id.ll_guanzhu){
                    view.findViewById(R.id.ll_guanzhu).setVisibility(View.GONE);
                    if(!item.mPatient.getRelationFlag()){
                        ((AddPatientActivity)getActivity()).showChooseLabelsDialog(item.mPatient);
                    }
                } else if (id == R.id.img_0 || id == R.id.img_1 || id == R.id.img_2 || id == R.id.img_3) {
                    // Image views hold their URL in the view tag; a tap on an image without a tag
                    // is ignored.
                    if (view.getTag() != null) {
                        EaseShowBigImageActivity.startActivity((ImageView) view, getActivity(), (String) view.getTag());
                    }


                }else if(id==R.id.list_item) {
                    // Only detail rows open the "/emr/main" route, passing the patient as the
                    // serializable "patient" extra; other row kinds do nothing here.
                    if(item.mType==AddPatientItem.ItemType.Detail){
                        com.alibaba.android.arouter.launcher.ARouter.getInstance()
                                .build("/emr/main")
                                .withSerializable("patient",item.mPatient)
                                .navigation(mActivity);
                    }
                }else if(id==R.id.tv_follow){

                }

            }
        });

        return adapter;
    }

    @Override
    public void setupHintView(HintViewFramelayout hintViewFramelayout) {
        // The empty state is shown with no click listener.
        hintViewFramelayout.showEmpty((View.OnClickListener) null);
    }

    @Override
    public boolean showDivider() {
        return false;
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        // Pull-to-refresh and paging are both turned on for this list.
        return true;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }



}
