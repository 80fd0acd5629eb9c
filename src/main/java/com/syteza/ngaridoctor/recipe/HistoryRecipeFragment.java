/*
 * Shows one patient's prescriptions written by the current doctor, using SysRxListFragment hooks
 * for paging, refresh and the empty view. onAttach reads the patient's mpiId from the host
 * activity's intent, and onActivityCreated then starts loading, so the first fetchPage already has
 * that id. Each page asks for 10 items, and its subscription is tied to the fragment's DESTROY
 * event. Tapping a row opens RecipeDetailActivity for that recipe.
 */
package com.syteza.ngaridoctor.recipe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.android.sys.component.SysRxListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.recipe.data.HistoryRecipeAdapter;
import com.syteza.ngaridoctor.recipe.request.RecipeRequestApi;
import com.syteza.ngaridoctor.recipe.response.RecipeAndPatient;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.ytjojo.http.ApiClient;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class HistoryRecipeFragment extends SysRxListFragment<RecipeAndPatient> {
    private String patientMpiId;

    @Override
    protected Observable<ArrayList<RecipeAndPatient>> fetchPage(int requestPage) {
        // AppSession.doctorId is parsed as an int on every page request, so it must hold a number
        // here or Integer.parseInt throws.
        return ApiClient.getInstance().create(RecipeRequestApi.class).findRecipeListByDoctorAndPatient(Integer.parseInt(AppSession.doctorId), patientMpiId, requestPage, 10)
                .compose(RxSchedulers
                        .withLifecycle(bindUntilEvent(FragmentEvent.DESTROY)));
    }

    @Override
    public BaseRecyclerViewAdapter<RecipeAndPatient> createAdapter(List<RecipeAndPatient> recipeAndPatients) {
        HistoryRecipeAdapter historyRecipeAdapter = new HistoryRecipeAdapter(recipeAndPatients, R.layout.ngr_recipe_item_eprescribing, getActivity());
        historyRecipeAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<RecipeAndPatient>() {
            @Override
            public void onItemClick(View v, int position, RecipeAndPatient item) {
                RecipeDetailActivity.start(HistoryRecipeFragment.this.getActivity(), item.recipe.getRecipeId(), true);
            }
        });
        return historyRecipeAdapter;
    }

    @Override
    public void bindEmptyView(HintViewFramelayout hintViewFramelayout) {
        hintViewFramelayout.showEmpty(null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read here, before onActivityCreated calls loadData, so patientMpiId is set for the first
        // request; it is null if the intent has no mpiId extra.
        Intent intent = activity.getIntent();
        patientMpiId = intent.getStringExtra("mpiId");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    protected boolean isRefreshEnabled() {
        return true;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    public String getTitle() {
        return getString(R.string.ngr_recipe_hostory_list);
    }
}
