/*
 * Lists the organs that match a query type derived from the launch business type, with a search
 * header added once above the list. Tapping a row's photo opens that hospital's home page, while
 * tapping the row posts the Organ on EventBus. This activity is itself registered as a sticky
 * subscriber, so its Organ handler receives the post, finishes the screen, and, unless fromType is
 * "onlineClinic", opens department selection for that organ. Requests are bound to the activity's
 * destroy event and the hint view switches between loading, empty and content states.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.utils.CollectionUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.SelectAreaAddressEvent;
import com.syteza.ngaridoctor.http.response.QueryOrganByDetailTypeResponse;
import com.syteza.ngaridoctor.remoteclinic.http.AppointSourceApi;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Organ;

import java.util.ArrayList;
import java.util.List;

public class SelectHospistalForRemoteClinicActivity extends SysFragmentActivity {

    private RecyclerView organList;
    BaseRecyclerViewAdapter<Organ> organAdapter;
    private int bussType;
    private String fromType;
    private View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwritten by the second read below; only that later default of 1 takes effect when the
        // extra is absent.
        bussType = getIntent().getIntExtra("KEY_DATA_INTEGER", 3);
        setContentViewWithHintActionBar(R.layout.ngr_remoteclinic_activity_selecthospital_remote_clinic);
        organList = (RecyclerView) findViewById(R.id.recyclerview);
        organList.addItemDecoration(new DividerDecoration(this,1));
        bussType = getIntent().getIntExtra("KEY_DATA_INTEGER", 1);
        // A missing fromType becomes an empty string, so the equals check in the Organ handler
        // cannot throw.
        fromType = getIntent().getStringExtra("fromType") == null ? "" : getIntent().getStringExtra("fromType");
        loadOrgans();
        setActionBarTitle();
        // Sticky registration also delivers the latest sticky event of each handled type at once;
        // it is undone in onDestroy.
        EventBus.getDefault().registerSticky(this);
    }

    private void setActionBarTitle() {
        mHintView.getActionBar().setTitle(getResources().getText(R.string.ngr_remoteclinic_search_by_hospitalr).toString());
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadOrgans() {
        mHintView.showLoading();
        // Business type maps to query type 4→2, 2→1, 3→3, and anything else →0; for example, the
        // default business type 1 queries with 0. The initial 3 is always replaced.
        int queryType = 3;
        if (bussType == 4) {
            queryType = 2;
        } else if (bussType == 2) {
            queryType = 1;
        } else if (bussType == 3) {
            queryType = 3;
        }else {
            queryType = 0;
        }
        ApiClient.getInstance().create(AppointSourceApi.class)
                .queryOrganByDetailType("", "", queryType)
                .compose(RxSchedulers.<QueryOrganByDetailTypeResponse>applySchedulers(this.<QueryOrganByDetailTypeResponse>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver<QueryOrganByDetailTypeResponse>() {

                    @Override
                    public void onError(Throwable t) {
                        mHintView.hideLoading();
                        // On any error the empty state offers a tap that opens the hospital search
                        // with the same business type.
                        mHintView.showEmpty(R.drawable.ngr_remoteclinic_icon_empty_hospital, "暂无符合条件的医院", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SearchForRemoteClinicActivity.start(SelectHospistalForRemoteClinicActivity.this, "searchhospital", bussType);
                            }
                        });
                    }

                    @Override
                    public void onNext(QueryOrganByDetailTypeResponse response) {
                        showOrgans(response);
                        // Runs after showOrgans because the header is attached to the adapter that
                        // showOrgans creates on the first load.
                        addSearchHeader();
                        SelectHospistalForRemoteClinicActivity.this.mHintView.hideLoading();

                    }
                });

    }

    private void addSearchHeader() {

        // The null check adds the header only once, even if organs are loaded again.
        if (headerView == null) {
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_remoteclinic_layout_remote_clinic_search, organList, false);
            setClickableItems(headerView);
            organAdapter.addHeader(headerView);
            organAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the llsearch view is handled; it opens the search screen in hospital mode with this
        // screen's business type.
        if (v.getId() == R.id.llsearch) {
            SearchForRemoteClinicActivity.start(this, "searchhospital", bussType);
            return;
        }
    }

    private void showOrgans(List<Organ> organs) {
        // A null response is treated as an empty list, which shows the empty state without a
        // search action.
        if (organs == null) {
            organs = new ArrayList<>();
        }
        if (CollectionUtils.isNotEmpty(organs)) {
            mHintView.showContent();
        } else {
            mHintView.showEmpty(R.drawable.ngr_remoteclinic_icon_empty_hospital, "暂无符合条件的医院", null);
        }
        // Later loads reuse the existing adapter and only swap its data, keeping the header and
        // click listener in place.
        if (organAdapter != null) {
            organAdapter.setDataList(organs);
            organAdapter.notifyDataSetChanged();
            return;
        }
        // The photo and the whole row are the two views the click listener below tells apart.
        final ArrayList<Integer> ids = new ArrayList<>();
        ids.add(R.id.iv_photo);
        ids.add(R.id.list_item);
        this.organAdapter = new BaseRecyclerViewAdapter<Organ>(organs,R.layout.ngr_remoteclinic_item_select_hospital) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, final int position, Organ item) {
                return bindOrgan(holder, position, item);
            }

            public ArrayList<Integer> bindOrgan(VH holder, final int position, final Organ item) {
                final TextView lbllocationView = (TextView) holder.getView(R.id.tv_locatione);
                final TextView lblgradeView = (TextView) holder.getView(R.id.tv_level);
                final TextView lblnameView = (TextView) holder.getView(R.id.tv_name);
                final ImageView imageView = (ImageView) holder.getView(R.id.iv_photo);

                Glide.with(SelectHospistalForRemoteClinicActivity.this)
                        .load(Config.apiUrl + item.getPhoto() + SysImageSizeConfig.OrganImage)
                        .placeholder(R.drawable.ngr_remoteclinic_photo_hospital)
                        .error(R.drawable.ngr_remoteclinic_photo_hospital)
                        .into(imageView);

                lblnameView.setText(item.shortName);
                lbllocationView.setText(item.address);
                lblgradeView.setText(item.getGradeText());
                return ids;
            }
        };
        organAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Organ>() {
            @Override
            public void onItemClick(View view, int position, Organ item) {
                onOrganClick(view,position,item);
            }

            public void onOrganClick(View view1, int position, Organ item) {
                int id = view1.getId();
                if (id == R.id.iv_photo) {
                    ARouter.getInstance().build("/select/hospitalhome").withInt("organId", item.getOrganId()).navigation(getActivity());
                } else if (id == R.id.list_item) {
                    // A row tap posts the organ, which this activity's own Organ handler receives
                    // because the activity is registered on EventBus.
                    EventBus.getDefault().post(item);
                }
            }
        });

            organList.setItemAnimator(new DefaultItemAnimator());
            organList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            organList.setAdapter(organAdapter);

    }

    public void onEventMainThread(Organ organ) {
        // The screen finishes in both cases; for "onlineClinic" the posted organ is left for other
        // subscribers, and nothing further is opened here.
        finish();
        if (fromType.equals("onlineClinic")) {
            return;
        }
        // Passes the same business type and fromType on, so department selection applies the same
        // request mapping and "no limit" rule.
        SelectDepartmentForClinicAppointActivity.start(SelectHospistalForRemoteClinicActivity.this, organ.organId, bussType, fromType);
    }

    public void onEventMainThread(SelectAreaAddressEvent event) {
    }




}
