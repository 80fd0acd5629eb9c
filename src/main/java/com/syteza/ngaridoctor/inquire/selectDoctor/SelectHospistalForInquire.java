/*
 * Lists hospitals linked to the logged-in doctor's organisation in a chosen area, and either
 * returns the tapped hospital or moves on to its department list. The first query uses the
 * session's area; a SelectAreaAddressEvent from the city picker runs a new query and relabels the
 * location action. Each query shows the loading view, posts a QueryRelaOrganNew request and passes
 * the result to showOrgans, which builds the adapter on the first call and only swaps its data
 * afterwards. In picker mode, set by the boolean extra, a tapped hospital is posted on EventBus
 * and the screen closes.
 */
package com.syteza.ngaridoctor.inquire.selectDoctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.SelectAreaAddressEvent;
import com.syteza.ngaridoctor.http.request.QueryRelaOrganNew;
import com.syteza.ngaridoctor.http.response.QueryRelaOrganNewResponse;
import com.syteza.ngaridoctor.inquire.R;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Organ;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectHospistalForInquire extends SysFragmentActivity {

    private RecyclerView recyclerView;
    BaseRecyclerViewAdapter<Organ> adapter;
    private int bussType;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This value is overwritten below, before anything uses it.
        bussType = getIntent().getIntExtra("KEY_DATA_INTEGER", 3);
        title = getIntent().getStringExtra("title");
        this.setContentViewWithHintActionBar(R.layout.ngr_inquire_activity_selecthospital);
        // The hint is shown only when there is no access token.
        if (TextUtils.isEmpty(AppSession.accessToken)) {
            findViewById(R.id.tv_hospital_hint).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_hospital_hint).setVisibility(View.GONE);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        // Example: an extra of 4 becomes 1, and a missing extra gives 1, so the query only ever
        // sends 1 or 2 or a value below 1.
        bussType = getIntent().getIntExtra("KEY_DATA_INTEGER", 1);
        if (bussType > 2) {
            bussType = 1;
        }
        // Runs before sticky registration; if a sticky SelectAreaAddressEvent already exists it is
        // delivered on registration and a second query follows.
        queryOrgans(AppSession.getInstance().getAddrAreaItem().getKey());
        initActionBar();
        // Registering after initActionBar ensures the location action exists before a sticky
        // event's handler replaces index 0.
        EventBus.getDefault().registerSticky(this);

    }

    public static void start(Context context, int bussType){
        Intent i = new Intent(context, SelectHospistalForInquire.class);
        i.putExtra("KEY_DATA_INTEGER", bussType);
        context.startActivity(i);
    }

    private void initActionBar() {
        mHintView.getActionBar().setTitle(getResources().getText(R.string.ngr_inquire_search_by_hospitalr).toString());
        if (!StringUtils.isEmpty(title)) {
            mHintView.getActionBar().setTitle(title);
        }
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_inquire_icon_actionbar_location, AppSession.getInstance().getAddrAreaItem().getText()) {
            @Override
            public void onItemClick(View v) {
                ARouter.getInstance().build("/select/cityarea").navigation(getActivity());
            }
        });

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(final SelectAreaAddressEvent event) {
        queryOrgans(event.dicItem.getKey());
        // Names longer than four characters are cut; example: a six-character name shows its first
        // four followed by "...", a four-character name shows whole.
        String title = (event.dicItem.getText().length() > 4) ? event.dicItem.getText().substring(0, 4) + "..." : event.dicItem.getText();
        mHintView.getActionBar().replaceAction(new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_inquire_icon_actionbar_location, title) {
            @Override
            public void onItemClick(View v) {
                // The picker indices from the event are passed back to the city picker.
                ARouter.getInstance().build("/select/cityarea")
                        .withInt("princeIndex", event.princeIndex)
                        .withInt("cityIndex", event.cityIndex).navigation(getActivity());

            }
        }, 0);
    }

    private void queryOrgans(String areaId) {
        mHintView.showLoading();
        QueryRelaOrganNew request = new QueryRelaOrganNew();
        // The chain assumes a logged-in user with a doctor profile.
        request.organId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().organ;
        request.bussType = bussType;
        // An empty area key falls back to the fixed code "33".
        if (TextUtils.isEmpty(areaId)) {
            request.area = "33";
        } else {
            request.area = areaId;
        }
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                // The response object is itself passed as the organ list.
                QueryRelaOrganNewResponse organResponse = (QueryRelaOrganNewResponse) response;
                showOrgans(organResponse);
                mHintView.hideLoading();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int statusCode, String message) {
                // On failure the list is cleared so the empty-state view appears, and the loading
                // view is hidden.
                showOrgans(null);
                mHintView.hideLoading();
            }
        });
    }

    private void showOrgans(List<Organ> organs) {
        // Null becomes an empty list so the empty-state branch and the adapter never see null.
        if (organs == null) {
            organs = new ArrayList<>();
        }
        if (CollectionUtils.isNotEmpty(organs)) {
            mHintView.hideEmpty();
        } else {
            mHintView.showEmpty(R.drawable.ngr_inquire_icon_empty_hospital, "暂无符合条件的医院", null);
        }
        // The adapter and RecyclerView setup happen once; later queries only replace its data.
        if (adapter != null) {
            adapter.setDataList(organs);
            adapter.notifyDataSetChanged();
        } else {
            // The two ids returned by bindDataToView are the ones the click listener below tells
            // apart.
            final ArrayList<Integer> clickableItems = new ArrayList<>();
            clickableItems.add(R.id.iv_photo);
            clickableItems.add(R.id.list_item);
            adapter = new BaseRecyclerViewAdapter<Organ>(organs, R.layout.ngr_inquire_item_select_hospital) {
                @Override
                public ArrayList<Integer> bindDataToView(VH holder, int position, Organ organ) {
                    final ImageView ivPhoto = (ImageView) holder.getView(R.id.iv_photo);
                    TextView tvLocation = (TextView) holder.getView(R.id.tv_locatione);//地址
                    TextView tvLevel = (TextView) holder.getView(R.id.tv_level);//医院级别
                    TextView tvName = (TextView) holder.getView(R.id.tv_name);//医院名字
                    // The image URL is the API base, the organ's photo path and a size suffix
                    // joined; the same drawable serves as placeholder and error image.
                    Glide.with(SelectHospistalForInquire.this).load(Config.apiUrl + organ.getPhoto() + SysImageSizeConfig.OrganImage)
                            .placeholder(R.drawable.ngr_inquire_photo_hospital).error(R.drawable.ngr_inquire_photo_hospital).into(ivPhoto);
                    tvName.setText(organ.shortName);
                    tvLocation.setText(organ.address);
                    tvLevel.setText(organ.getGradeText());
                    return clickableItems;
                }
            };
            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Organ>() {
                @Override
                public void onItemClick(View convertView, int position, Organ dataSet) {
                    int id = convertView.getId();
                    if (id == R.id.iv_photo) {
                        // The photo opens the hospital home page, separate from the row tap.
                        ARouter.getInstance().build("/select/hospitalhome")
                                .withInt("organId", Integer.valueOf(dataSet.getOrganId()))
                                .navigation(getActivity());
                    } else if (id == R.id.list_item) {
                        // When the boolean extra is set, the tapped Organ is posted on EventBus
                        // and the screen closes.
                        if (getIntent().getBooleanExtra("KEY_DATA_BOOLEN", false)) {
                            EventBus.getDefault().post(dataSet);
                            finish();
                        } else {

                            // This reads the raw intent extra with default 4, not the clamped
                            // bussType; example: started with 4, the query sent 1 but the
                            // department list receives 4.
                            ARouter.getInstance().build("/select/departlist")
                                    .withInt("KEY_DATA_INTEGER", getIntent().getIntExtra("KEY_DATA_INTEGER", 4))
                                    .withInt("organId", dataSet.organId).navigation(getActivity());
                        }
                    }

                }
            });
            // Animator, layout manager and adapter are attached only with the first result.
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        }
    }
}
