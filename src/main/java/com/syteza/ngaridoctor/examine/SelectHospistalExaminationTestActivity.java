/*
 * Lists the hospitals returned by findOrgansCanAccreditForLab for the logged-in doctor's organ and
 * an area chosen from the action bar. onCreate loads the list for the session's current area key.
 * Each SelectAreaAddressEvent reloads the list for the new area and relabels the location action.
 * loadHospitals fetches on the io scheduler and passes the list, on the main thread, to
 * showHospitals, which builds the adapter once and afterwards only swaps its data. Tapping a row
 * copies the organ id into the check request given to start and moves on to
 * SelectExaminationTypeTestActivity; tapping the photo opens the hospital home page.
 */
package com.syteza.ngaridoctor.examine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.SelectAreaAddressEvent;
import com.syteza.ngaridoctor.examine.api.CheckApi;
import com.syteza.ngaridoctor.http.model.CheckTestDetialBean;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;
import eh.entity.base.Organ;
import eh.entity.mpi.Patient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SelectHospistalExaminationTestActivity extends SysFragmentActivity {
    private RecyclerView recyclerView;


    private int dataType;
    private String title;

    /**
     * Null until the first showHospitals call; later loads reuse it, so the RecyclerView keeps a
     * single adapter.
     */
    BaseRecyclerViewAdapter<Organ> adapter;
    /**
     * Both extras are read back on a row click: "patient" is forwarded as it is, and
     * "checkRequest" gets the picked organ id before it is forwarded.
     */
    public static void start(Context context,Patient patient,CheckTestDetialBean mCheckTestDetialBean) {
        Intent intent = new Intent(context, SelectHospistalExaminationTestActivity.class);
        intent.putExtra("patient", patient);
        intent.putExtra("checkRequest",mCheckTestDetialBean);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataType = getIntent().getIntExtra("KEY_DATA_INTEGER", 3);
        title = getIntent().getStringExtra("title");
        setContentViewWithHintActionBar(R.layout.ngr_examine_activity_selecthospital);
        // The hint view is shown only when the session has no access token.
        if (TextUtils.isEmpty(AppSession.accessToken)) {
            findViewById(R.id.tv_hospital_hint).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_hospital_hint).setVisibility(View.GONE);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        // This second read sets the value: a missing extra gives 1, and any value above 2, say 3,
        // is clamped back to 1.
        dataType = getIntent().getIntExtra("KEY_DATA_INTEGER", 1);
        if (dataType > 2) {
            dataType = 1;
        }
        // The first load uses the area key stored in the session; an empty key falls back inside
        // loadHospitals.
        loadHospitals(AppSession.getInstance().getAddrAreaItem().getKey());
        setupActionBar();
        // Sticky registration comes after the first load and after the action bar is set up. An
        // area event that was already posted is delivered at once, reloading for that area and
        // calling replaceAction at index 0, so an action must already be there.
        EventBus.getDefault().registerSticky(this);
    }

    private void setupActionBar() {
        this.mHintView.getActionBar().setTitle(getResources().getText(R.string.ngr_examine_select_hospital).toString());
        // A non-empty "title" extra overrides the default title from resources.
        if (!StringUtils.isEmpty(title)){
            this.mHintView.getActionBar().setTitle(title);
        }
        String locateText = AppSession.getInstance().getAddrAreaItem().getText();
        // Area names longer than four characters are cut to four plus an ellipsis, so a
        // six-character name shows its first four characters followed by "...".
        if (locateText.length() > 4) {
            locateText = locateText.substring(0, 4) + "...";
        }
        // This first location action opens the area picker route with no indexes;
        // onEventMainThread later replaces action 0 with one that passes the chosen indexes.
        this.mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_examine_icon_actionbar_location,locateText) {
            @Override
            public void onItemClick(View view) {
                ARouter.getInstance().build("/select/cityarea").navigation(getActivity());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops area events from reaching this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread for each area selection, including a sticky one delivered at
     * registration. It reloads hospitals for the new area key, then replaces the location action
     * at index 0 with one that shows the new, truncated text.
     */
    public void onEventMainThread(final SelectAreaAddressEvent d){
        loadHospitals(d.dicItem.getKey());
        String locateText = d.dicItem.getText();
        if (locateText.length() > 4) {
            locateText = locateText.substring(0, 4) + "...";
        }
        this.mHintView.getActionBar().replaceAction(new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_examine_icon_actionbar_location,locateText) {
            @Override
            public void onItemClick(View view) {
                // Reopening the picker passes the event's princeIndex and cityIndex with the
                // route.
                ARouter.getInstance().build("/select/cityarea").withInt("princeIndex", d.princeIndex).withInt("cityIndex", d.cityIndex).navigation(getActivity());
            }
        }, 0);
    }

    private void loadHospitals(String areaId) {
        // A null or empty area id is replaced by the fixed key "33".
        if (TextUtils.isEmpty(areaId)) {
            areaId = "33";
        }
        mHintView.showLoading();
        // The doctor's organ id scopes the query. This chain needs a logged-in user whose body
        // carries a doctor with a non-null organ, because intValue() unboxes it.
        Doctor doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        // The request runs on the io scheduler and the result arrives on the main thread, where
        // the views can be updated.
        ApiClient.getInstance().create(CheckApi.class).findOrgansCanAccreditForLab(doctor.organ.intValue(),areaId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver() {
            @Override
            public void onNext(@NonNull Object o) {
                // The untyped observer result is cast to ArrayList<Organ> before it is shown.
                handleOrgans((ArrayList<Organ>) o);
            }

            public void handleOrgans(@NonNull ArrayList<Organ> response) {
                showHospitals(response);
                mHintView.hideLoading();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // On failure only the loading state is hidden; the list and the content or empty
                // state from the previous load stay as they were.
                mHintView.hideLoading();
            }
        });
    }

    private void showHospitals(List<Organ> organs) {
        // A null list is treated as empty, so both the empty state and the adapter still receive a
        // list.
        if (organs == null) {
            organs = new ArrayList<>();
        }
        if (CollectionUtils.isNotEmpty(organs)) {
            mHintView.showContent();
        } else {
            mHintView.showEmpty(R.drawable.ngr_examine_icon_empty_hospital, "暂无符合条件的医院", null);
        }
        // Later loads replace the adapter's data in place; the first load builds the adapter, the
        // click listener and the layout manager once.
        if (adapter != null) {
            adapter.setDataList(organs);
            adapter.notifyDataSetChanged();
        } else {

            // Each row's binding returns this same list of ids; the click handler tells the photo
            // from the rest of the row by these two ids.
            List<Integer> ids = new ArrayList<>();
            ids.add(R.id.iv_photo);
            ids.add(R.id.list_item);
           adapter = new BaseRecyclerViewAdapter<Organ>(organs, R.layout.ngr_examine_item_select_hospital) {
               @Override
               public ArrayList<Integer> bindDataToView(VH holder, int position, Organ data) {
                bindOrgan(holder,position,data);
                   return (ArrayList<Integer>) ids;
               }

               public ArrayList<Integer> bindOrgan(VH holder, int position, Organ item) {
                        TextView tvlocation = (TextView) holder.getView(R.id.tv_locatione);
                        TextView tvlevel = (TextView) holder.getView(R.id.tv_level);
                        TextView tvname = (TextView) holder.getView(R.id.tv_name);
                        ImageView ivPoto = (ImageView) holder.getView(R.id.iv_photo);
                        // The image URL joins the API base, the organ's photo path and the organ
                        // image size suffix; the hospital placeholder shows while loading and on
                        // error.
                        Glide.with(SelectHospistalExaminationTestActivity.this).load(Config.apiUrl + item.getPhoto() + SysImageSizeConfig.OrganImage).placeholder(R.drawable.ngr_examine_photo_hospital).error(R.drawable.ngr_examine_photo_hospital).into(ivPoto);
                        tvname.setText(item.shortName);
                        tvlocation.setText(item.address);
                        tvlevel.setText(item.getGradeText());
                        return  (ArrayList<Integer>) ids;
                    }
            };
            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Organ>() {
                @Override
                public void onItemClick(View view, int position, Organ data) {
                    handleItemClick(view,position,data);
                }

                public void handleItemClick(View v, int position, Organ organ) {
                    int id = v.getId();
                    if (id == R.id.iv_photo) {
                        // A photo tap opens the hospital home route, with the organ id converted
                        // to int through Integer.valueOf.
                        ARouter.getInstance().build("/select/hospitalhome").withInt("organId", Integer.valueOf(organ.getOrganId())).navigation(getActivity());
                    } else if (id == R.id.list_item) {
                        // Uses the request passed to start when there is one, otherwise a fresh
                        // one. Only its organId is set before it is passed on together with the
                        // patient extra.
                        CheckTestDetialBean bean = (CheckTestDetialBean) getIntent().getSerializableExtra("checkRequest");
                        if (bean==null){
                            bean = new CheckTestDetialBean();
                        }
                        bean.organId = organ.organId;
                        SelectExaminationTypeTestActivity.start(getActivity(), (Patient) getIntent().getSerializableExtra("patient"), bean);
                    }
                }
            });
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
       }
    }
}
