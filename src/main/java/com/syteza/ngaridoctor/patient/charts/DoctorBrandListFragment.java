/*
 * Paged, refreshable list of one doctor's themes, built on SysRxListFragment. The base class asks
 * fetchPage for pages and shows them through the adapter from createAdapter. onActivityCreated
 * picks the doctor id and starts the first load. Tapping an entry opens DoctorBrandWebActivity
 * with that theme.
 */
package com.syteza.ngaridoctor.patient.charts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.android.sys.component.SysRxListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.patient.charts.adapter.DoctorBrandAdapter;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.patient.http.request.QueryDoctortheme;
import com.syteza.ngaridoctor.patient.http.response.DoctorTheme;
import com.syteza.ngaridoctor.patient.http.response.ResultWrapper;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.ytjojo.http.ApiClient;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class DoctorBrandListFragment extends SysRxListFragment<DoctorTheme> {
    /**
     * Doctor whose themes are listed; set in onActivityCreated before the first load.
     */
    int doctorId;

    @Override
    protected Observable<ArrayList<DoctorTheme>> fetchPage(int pageIndex) {

        // The request is bound through bindUntilEvent to the fragment's DESTROY event, so it ends
        // when the fragment is destroyed.
        QueryDoctortheme queryDoctortheme = new QueryDoctortheme();
        queryDoctortheme.doctorId = doctorId;
        // The page index is sent as start, and the organ comes from the logged-in doctor rather
        // than the listed one.
        queryDoctortheme.start = pageIndex;
        queryDoctortheme.organId = AppSession.doctor.getOrgan();
        // Unwraps ResultWrapper so the base list gets the inner result, or an empty list when it is null.
        return ApiClient.getInstance().create(PatientExtraHttpApi.class).queryDoctorTheme(queryDoctortheme)
                .compose(RxSchedulers.<ResultWrapper<ArrayList<DoctorTheme>>>applySchedulers(this.<ResultWrapper<ArrayList<DoctorTheme>>>bindUntilEvent(FragmentEvent.DESTROY)))
                .map(new Function<ResultWrapper<ArrayList<DoctorTheme>>, ArrayList<DoctorTheme>>() {
                    @Override
                    public ArrayList<DoctorTheme> apply(ResultWrapper<ArrayList<DoctorTheme>> wrapper) throws Exception {
                        return wrapper.result != null ? wrapper.result : new ArrayList<DoctorTheme>();
                    }
                });
    }

    @Override
    public BaseRecyclerViewAdapter<DoctorTheme> createAdapter(List<DoctorTheme> list) {
        // The tapped row's item is cast to DoctorTheme and handed to DoctorBrandWebActivity.start,
        // which carries it in the intent.
        DoctorBrandAdapter doctorBrandAdapter = new DoctorBrandAdapter(list);
        doctorBrandAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int type, Object o) {
                DoctorTheme doctorTheme = (DoctorTheme) o;
                handleItemClick(view, type, doctorTheme);
            }

            public void handleItemClick(View view, int type, DoctorTheme doctorTheme) {
                DoctorBrandWebActivity.start(getActivity(), doctorTheme);
            }
        });
        return doctorBrandAdapter;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses mDoctorId from the intent, or the logged-in doctor's id when it is absent; this
        // must precede loadData because fetchPage reads it.
        doctorId = getActivity().getIntent().getIntExtra("mDoctorId", AppSession.doctor.getDoctorId());
        loadData();
    }

    @Override
    public void setupHintView(HintViewFramelayout frameLayout) {

    }

    @Override
    public String getTitle() {
        return "品牌宣传列表";
    }

    @Override
    protected boolean isRefreshEnabled() {
        return true;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
