/*
 * Lists hospitals returned by findOrgansCanAccredit for the logged-in doctor's organ and an area
 * key, and lets the user open a hospital's home page or go on to choose an examination there.
 * onCreate loads organs for the area stored in AppSession, adds a location button to the action
 * bar and registers for sticky EventBus events. A SelectAreaAddressEvent reloads the list for the
 * new area and replaces that button. showOrgans creates the adapter on its first call and
 * afterwards only swaps the data. Choosing a row puts the organ id into the incoming (or a new)
 * CheckRequest and starts SelectExaminationType.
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

import com.alibaba.android.arouter.facade.annotation.Route;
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
import com.syteza.ngaridoctor.http.model.CheckRequest;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;
import eh.entity.base.Organ;
import eh.entity.mpi.Patient;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/examine/hospitallist")
public class SelectHospistalExaminationActivity extends SysFragmentActivity {
    BaseRecyclerViewAdapter<Organ> organAdapter;
    private RecyclerView organListView;
    private String pageTitle;
    /**
     * Read from the "KEY_DATA_INTEGER" extra and clamped in onCreate.
     */
    private int dataMode;

    public static void start(Context ctx, Patient patient, CheckRequest checkRequest) {
        Intent intent = new Intent(ctx, SelectHospistalExaminationActivity.class);
        intent.putExtra("patient", patient);
        intent.putExtra("checkRequest", checkRequest);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataMode = getIntent().getIntExtra("KEY_DATA_INTEGER", 3);
        pageTitle = getIntent().getStringExtra("title");
        setContentViewWithHintActionBar(R.layout.ngr_examine_activity_selecthospital);
        // The hint view is shown only when AppSession has no access token.
        if (TextUtils.isEmpty(AppSession.accessToken)) {
            findViewById(R.id.tv_hospital_hint).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_hospital_hint).setVisibility(View.GONE);
        }
        organListView = (RecyclerView) findViewById(R.id.recyclerview);
        organListView.addItemDecoration(new DividerDecoration(this, RecyclerView.VERTICAL));
        // This second read replaces the first, so a missing extra now gives 1 instead of 3, and
        // any value above 2 is reset to 1 (e.g. 3 becomes 1).
        dataMode = getIntent().getIntExtra("KEY_DATA_INTEGER", 1);
        if (dataMode > 2) {
            dataMode = 1;
        }
        // The initial area key comes from the session; loadOrgans substitutes "33" if it is empty.
        loadOrgans(AppSession.getInstance().getAddrAreaItem().getKey());
        initTitleBar();
        // As a sticky subscriber, this screen also receives the last SelectAreaAddressEvent posted
        // before it opened, which triggers an immediate reload for that area; onDestroy
        // unregisters it.
        EventBus.getDefault().registerSticky(this);
    }


    private void initTitleBar() {
        mHintView.getActionBar().setTitle(getResources().getText(R.string.ngr_examine_select_hospital).toString());
        if (!StringUtils.isEmpty(pageTitle)) {
            mHintView.getActionBar().setTitle(pageTitle);
        }
        String location = AppSession.getInstance().getAddrAreaItem().getText();
        String temp =location;
        // Long area names are cut to their first four characters plus "..."; for example, a
        // six-character name shows four characters and the ellipsis, and a name of four or fewer
        // characters is shown whole.
        if (location.length() > 4) {
            temp = location.substring(0, 4) + "...";
        }
        mHintView.getActionBar()
                .addAction(new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_examine_icon_actionbar_location, temp) {
                    @Override
                    public void onItemClick(View view) {
                        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/select/cityarea")
                                .navigation(SelectHospistalExaminationActivity.this.getActivity());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reloads for the chosen area, then replaces the action at index 0 with a new location button.
     * That button passes the event's princeIndex and cityIndex back to the area picker.
     */
    public void onEventMainThread(final SelectAreaAddressEvent event) {
        loadOrgans(event.dicItem.getKey());
        String location = event.dicItem.getText();
        String temp =location;
        if (location.length() > 4) {
            temp = location.substring(0, 4) + "...";
        }
        mHintView.getActionBar()
                .replaceAction(new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_examine_icon_actionbar_location, temp) {
                    @Override
                    public void onItemClick(View view) {
                        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/select/cityarea").withInt("princeIndex", event.princeIndex)
                                .withInt("cityIndex", event.cityIndex).navigation(SelectHospistalExaminationActivity.this.getActivity());
                    }
                }, 0);
    }

    private void loadOrgans(String area) {
        // An empty area key falls back to "33" so a request is still sent.
        if (TextUtils.isEmpty(area)) {
            area = "33";
        }
        // Loading is shown for each request and hidden in both callbacks.
        mHintView.showLoading();
        // The doctor's organ is read through the login user's body properties and sent along with
        // the area key.
        Doctor mDoctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        ApiClient.getInstance().create(CheckApi.class).findOrgansCanAccredit(mDoctor.organ, area).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new RxObserver<ArrayList<Organ>>() {
            @Override
            public void onNext(@NonNull ArrayList<Organ> s) {
                showOrgans(s);
                mHintView.hideLoading();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                mHintView.hideLoading();
            }

        });
    }

    private void showOrgans(List<Organ> list) {
        // A null result is treated as an empty list, which shows the empty-state message instead
        // of content.
        if (list == null) {
            list = new ArrayList<>();
        }
        if (CollectionUtils.isNotEmpty(list)) {
            mHintView.showContent();
        } else {
            mHintView.showEmpty(R.drawable.ngr_examine_icon_empty_hospital, "暂无符合条件的医院", null);
        }
        // After the first call the existing adapter is reused: only its data is swapped and the
        // view refreshed, and the listener and layout setup below are skipped.
        if (organAdapter != null) {
            organAdapter.setDataList(list);
            organAdapter.notifyDataSetChanged();
            return;
        }
        // bindDataToView returns these ids, and they are the same two view ids the click listener
        // below dispatches on.
        final ArrayList<Integer> ids = new ArrayList<>();
        ids.add(R.id.iv_photo);
        ids.add(R.id.list_item);
        organAdapter = new BaseRecyclerViewAdapter<Organ>(list,
                R.layout.ngr_examine_item_select_hospital) {
            @Override
            public ArrayList bindDataToView(VH holder, int position, Organ organ) {
                TextView locationView = (TextView) holder.getView(R.id.tv_locatione);
                TextView levelView = (TextView) holder.getView(R.id.tv_level);
                TextView nameView = (TextView) holder.getView(R.id.tv_name);
                ImageView photoView = (ImageView) holder.getView(R.id.iv_photo);
                Glide.with(SelectHospistalExaminationActivity.this).load(Config.apiUrl + organ.getPhoto() + SysImageSizeConfig.OrganImage)
                        .placeholder(R.drawable.ngr_examine_photo_hospital)
                        .error(R.drawable.ngr_examine_photo_hospital).into(photoView);
                nameView.setText(organ.shortName);
                locationView.setText(organ.address);
                levelView.setText(organ.getGradeText());
                return ids;
            }
        };
        organAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Organ>() {
            @Override
            public void onItemClick(View view, int position, Organ organ) {
                int id = view.getId();
                // A photo tap opens the hospital home page; a tap on the row body moves on to
                // examination selection.
                if (id == R.id.iv_photo) {
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/select/hospitalhome")
                            .withInt("organId", Integer.valueOf(organ.getOrganId())).navigation(getActivity());
                } else if (id == R.id.list_item) {
                    CheckRequest checkRequest = (CheckRequest) getIntent().getSerializableExtra("checkRequest");
                    // When the intent carries no "checkRequest" extra, a new empty request is
                    // created so the organ id can still be set.
                    if (checkRequest == null) {
                        checkRequest = new CheckRequest();
                    }
                    checkRequest.setOrganId(organ.organId);
                    SelectExaminationType.start(getActivity(),
                            (Patient) getIntent().getSerializableExtra("patient"), checkRequest);
                }
            }
        });
        // The animator, layout manager and adapter are set only once, when the adapter is first
        // created.
        organListView.setItemAnimator(new DefaultItemAnimator());
        organListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        organListView.setAdapter(organAdapter);
    }
}
