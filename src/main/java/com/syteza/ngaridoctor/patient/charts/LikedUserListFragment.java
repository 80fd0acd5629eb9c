/*
 * Shows a paged, refreshable list of the users who liked a doctor, read from the hosting
 * activity's intent. Once the activity exists, onActivityCreated reads the doctor id and the
 * ranking flag, may add a ranking action to the action bar, and then starts loading. The base list
 * calls fetchPage with each page's start offset and builds the adapter through createAdapter.
 * Tapping a row opens that entry's doctor homepage.
 */
package com.syteza.ngaridoctor.patient.charts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysRxListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.patient.charts.adapter.LikedUserListAdapter;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.patient.http.request.RankingQueryVO;
import com.syteza.ngaridoctor.patient.http.response.Feedback;
import com.syteza.ngaridoctor.patient.http.response.RankingInfo;
import com.syteza.ngaridoctor.patient.http.response.ResultWrapper;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.ytjojo.http.ApiClient;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class LikedUserListFragment extends SysRxListFragment<Feedback> {

    /**
     * Filled from the intent extra "mDoctorId" in onActivityCreated. It defaults to the logged-in
     * doctor, and fetchPage and createAdapter both read it.
     */
    int doctorId;
    LikedUserListAdapter likedUserAdapter;
    boolean showRankAction;

    @Override
    protected Observable<ArrayList<Feedback>> fetchPage(final int start) {
        // The query carries the viewed doctor and the base list's start offset, so each page is
        // requested by its offset rather than by a page number.
        RankingQueryVO vo = new RankingQueryVO();
        vo.userId = doctorId;
        vo.start = start;
        // The request is tied to the fragment lifecycle up to DESTROY. Only the wrapper's result
        // list, or an empty list when it is null, is handed back to the base list.
        return ApiClient.getInstance()
                .create(PatientExtraHttpApi.class).queryDocThumbsUp(vo).compose(RxSchedulers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .map(new Function<ResultWrapper<ArrayList<Feedback>>, ArrayList<Feedback>>() {
                    @Override
                    public ArrayList<Feedback> apply(ResultWrapper<ArrayList<Feedback>> resultWrapper) throws Exception {
                        return resultWrapper.result != null ? resultWrapper.result : new ArrayList<Feedback>();
                    }
                });
    }

    @Override
    public BaseRecyclerViewAdapter<Feedback> createAdapter(List<Feedback> list) {

        // The flag tells the adapter whether the list belongs to the logged-in doctor's own
        // account. For example, opening it with no "mDoctorId" extra makes the two ids equal, so
        // the flag is true.
        likedUserAdapter = new LikedUserListAdapter(list, doctorId == AppSession.doctor.getDoctorId());
        likedUserAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object itemData) {
                openDoctorHomepage((Feedback) itemData);
            }
        });

        return likedUserAdapter;
    }

    /**
     * Wraps only the row's doctor in a fresh RankingInfo, because the homepage route takes a
     * RankingInfo under the key "mRankingInfo"; the other ranking fields stay unset.
     */
    private void openDoctorHomepage(Feedback info) {
        com.syteza.ngaridoctor.patient.http.response.RankingInfo mRankingInfo = new com.syteza.ngaridoctor.patient.http.response.RankingInfo();
        mRankingInfo.doctor = info.doctor;
        ARouter.getInstance().build("/patient/doctorhomepage")
                .withObject("mRankingInfo", mRankingInfo).navigation(getContext());

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ARouter.getInstance().inject(this);
        // Both extras are read before loadData, because fetchPage builds its query from doctorId.
        doctorId = getActivity().getIntent().getIntExtra("mDoctorId", AppSession.doctor.getDoctorId());
        showRankAction = getActivity().getIntent().getBooleanExtra("showRankAction", false);
        // The ranking action appears only when the caller passes showRankAction=true. Tapping it
        // routes to "/patient/doctorchars" without extras.
        if (showRankAction) {
            ActionbarFrameLayout.ActionItem2 item = new ActionbarFrameLayout.ActionItem2("排行榜", -1) {
                @Override
                public void onItemClick(View v) {
                    ARouter.getInstance().build("/patient/doctorchars").navigation(LikedUserListFragment.this.getContext());

                }
            };
            mRootHintView.getActionBar().addAction(item);
        }
        // Loading starts only here, after the fields it depends on have been set.
        loadData();
    }

    @Override
    public void bindEmptyView(HintViewFramelayout emptyView) {
     
    }

    @Override
    public String getTitle() {
        return "点赞列表";
    }

    /**
     * Pull-to-refresh and paging are both on, so the base list asks fetchPage for offset 0 on
     * refresh and for further offsets as the list scrolls.
     */
    @Override
    protected boolean isRefreshEnabled() {
        return true;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
