/*
 * Lists the doctor's history patients page by page, using the same request as the flattened list
 * but keeping each patient record as a single list item. createRequest builds the request from the
 * session doctor id and the start offset. parseResponse passes the records through unchanged, and
 * AddPaitentOutAdapter renders them with two layouts under a header text. onActivityCreated sets
 * the background and starts the first load.
 */
package com.syteza.ngaridoctor.patient;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.SysListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.model.FindConcernPatientItem;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.FindHistoryPatientsForDoctor;
import com.syteza.ngaridoctor.patient.data.AddPaitentOutAdapter;

import java.util.ArrayList;
import java.util.List;

public class HistoryPatientFragmentNew extends SysListFragment<FindConcernPatientItem> {

    @Override
    protected BaseRequest createRequest(int start) {
        FindHistoryPatientsForDoctor request = new FindHistoryPatientsForDoctor();
        request.doctorId=AppSession.doctorId;
        request.start = start;
        return request;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets only the background; no side padding is applied to this list.
        refreshHandler.getRecyclerView().setBackgroundColor(getResources().getColor(R.color.ngr_windowBackground));
        // Starts the first page request after the base fragment has set up refreshHandler.
        loadPage();
    }

    @Override
    public List<FindConcernPatientItem> parseResponse(Object resp) {
        ArrayList<FindConcernPatientItem> mDates = (ArrayList<FindConcernPatientItem>) resp;
        // A null response becomes an empty list, so an empty page is returned rather than null.
        if (mDates == null) mDates = new ArrayList<>();
        return mDates;
    }

    @Override
    public BaseRecyclerViewAdapter<FindConcernPatientItem> createAdapter(List<FindConcernPatientItem> datas) {
        // Two layouts are passed to AddPaitentOutAdapter, together with the activity as context:
        // the patient detail layout and a nested recycler view layout.
        ArrayList<Integer> layouts = new ArrayList<>();
        layouts.add(R.layout.ngr_patient_item_follow_patientdetail_layout);
        layouts.add(R.layout.ngr_patient_recycleview);
        AddPaitentOutAdapter adapter = new AddPaitentOutAdapter(getActivity(),datas,layouts);
        // The header text is added only when the runtime class is exactly this fragment.
        if (getClass()==HistoryPatientFragmentNew.class){
            TextView mTextView = new TextView(getActivity());
            mTextView.setText("以下患者与您有业务往来");
            mTextView.setPadding(0,AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_10),0,0);
            mTextView.setBackgroundColor(getResources().getColor(R.color.ngr_windowBackground));
            adapter.addHeader(mTextView);

            View mHeadView = adapter.getHeaderView(1);
        }
        return adapter;
    }

    @Override
    public void setupHintView(HintViewFramelayout hintViewFramelayout) {
        hintViewFramelayout.showEmpty((View.OnClickListener) null);
    }

    @Override
    public boolean showDivider() {
        return false;
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return true;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }



}
