/*
 * Shows the hospitals that the server returns for the logged-in doctor's organ, the business type
 * and the selected area, and lets the user pick one. The area comes first from AppSession, and
 * later from a SelectAreaAddressEvent received on the EventBus, which reloads the list and
 * replaces the location button in the action bar. Tapping a hospital photo opens the hospital home
 * route. Tapping the row posts the Organ on the EventBus or opens SelectDepartmentActivity,
 * depending on intent extras. The EventBus registration made in onCreate is undone in onDestroy.
 */
package com.syteza.ngaridoctor.select;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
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
import com.ypy.eventbus.EventBus;

import eh.entity.base.Organ;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/select/hospitallist")
public class SelectHospistalActivity extends SysFragmentActivity {
    private RecyclerView recyclerView;
    BaseRecyclerViewAdapter<Organ> hospitalAdapter;
    private int bussType;
    private String hospitalTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This value is read again further below, with a different default, before anything uses
        // it.
        bussType = getIntent().getIntExtra("KEY_DATA_INTEGER", 3);
        hospitalTitle = getIntent().getStringExtra("title");
        setContentViewWithHintActionBar(R.layout.ngr_select_activity_selecthospital);
        // The hint is shown only while there is no access token.
        if (TextUtils.isEmpty(AppSession.accessToken)) {
            findViewById(R.id.tv_hospital_hint).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_hospital_hint).setVisibility(View.GONE);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        // This re-read replaces the value from above, so a missing extra gives 1, and any value
        // above 2 is clamped to 1 (for example 4 becomes 1). It must happen before loadHospitals,
        // which copies bussType into the request.
        bussType = getIntent().getIntExtra("KEY_DATA_INTEGER", 1);
        if (bussType > 2) {
            bussType = 1;
        }

        // The first load uses the area key held in AppSession. Later loads use the key from the
        // area event.
        loadHospitals(AppSession.getInstance().getAddrAreaItem().getKey());

        setupActionBar();

        // Registering lets onEventMainThread receive area changes. It is paired with the
        // unregister in onDestroy so the finished activity stops getting events.
        EventBus.getDefault().register(this);

    }

    /**
     * The title defaults to the resource string and is replaced by the "title" extra when that is
     * non-empty. A location button showing the current area text is then added.
     */
    private void setupActionBar() {
        mHintView.getActionBar().setTitle(getResources().getText(R.string.ngr_select_search_by_hospitalr).toString());
        if (!StringUtils.isEmpty(hospitalTitle)) {
            mHintView.getActionBar().setTitle(hospitalTitle);
        }

        String location = AppSession.getInstance().getAddrAreaItem().getText();
        // Area names longer than four characters are cut to four plus an ellipsis, so a
        // seven-character name "ABCDEFG" shows as "ABCD...".
        if (location.length() > 4) location = location.substring(0, 4) + "...";

        mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_select_icon_actionbar_location, location) {
            @Override
            public void onItemClick(View v) {
                Intent i = new Intent(SelectHospistalActivity.this, SelectCityAreaActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The ypy EventBus delivers this on the main thread by method name. It reloads with the new
     * area key and swaps the action at index 0 for one whose picker intent carries the event's
     * province and city indices.
     */
    public void onEventMainThread(final SelectAreaAddressEvent event) {
        loadHospitals(event.dicItem.getKey());

        String location = event.dicItem.getText();
        if (location.length() > 4) location = location.substring(0, 4) + "...";

        mHintView.getActionBar().replaceAction(new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_select_icon_actionbar_location, location) {
            @Override
            public void onItemClick(View v) {
                Intent i = new Intent(SelectHospistalActivity.this, SelectCityAreaActivity.class);
                i.putExtra("princeIndex", event.princeIndex);
                i.putExtra("cityIndex", event.cityIndex);
                startActivity(i);
            }
        }, 0);

    }

    /**
     * Shows loading and sends the doctor's organ id, bussType and area. On success the response is
     * handed to showHospitals as a List of Organ. On failure only the loading view is hidden, so
     * the previous list stays.
     */
    private void loadHospitals(String area) {
        mHintView.showLoading();
        QueryRelaOrganNew qron = new QueryRelaOrganNew();
        qron.organId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().organ;
        qron.bussType = bussType;
        if (TextUtils.isEmpty(area))
            qron.area = "33";//没有选择地区则默认为33
        else
            qron.area = area;
        JsonHttpUtil.postRequest(qron, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable data) {
                QueryRelaOrganNewResponse response = (QueryRelaOrganNewResponse) data;
                showHospitals(response);
                mHintView.hideLoading();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errcode, String errmsg) {
                mHintView.hideLoading();
            }
        });
    }

    /**
     * A null list is treated as empty, which shows the empty-state view. The adapter is built on
     * the first call, and later calls only swap its data.
     */
    private void showHospitals(List<Organ> organs) {
        if (organs == null) organs = new ArrayList<Organ>();
        if (CollectionUtils.isNotEmpty(organs)) {
            mHintView.showContent();
        } else
            mHintView.showEmpty(R.drawable.ngr_select_icon_empty_hospital, "暂无符合条件的医院", null);

        if (hospitalAdapter != null) {
            hospitalAdapter.setDataList(organs);
            hospitalAdapter.notifyDataSetChanged();
        } else {
            // ids of the item views that receive clicks
            final ArrayList<Integer> itemIds = new ArrayList<>();
            itemIds.add(R.id.iv_photo);
            itemIds.add(R.id.list_item);
            // Each bound row returns the same shared list of clickable view ids.
            hospitalAdapter = new BaseRecyclerViewAdapter<Organ>(organs, R.layout.ngr_select_item_select_hospital) {
                @Override
                public ArrayList bindDataToView(VH vh, int index, Organ data) {
                    return bindOrganView(vh, index, data);
                }

                public ArrayList<Integer> bindOrganView(VH vh, int index, final Organ data) {

                    TextView tv_locatione = (TextView) vh.getView(R.id.tv_locatione);
                    TextView tv_level = (TextView) vh.getView(R.id.tv_level);
                    TextView tv_name = (TextView) vh.getView(R.id.tv_name);
                    ImageView iv_photo = (ImageView) vh.getView(R.id.iv_photo);
                    // The image URL is the API base, the organ's photo path and the organ image
                    // size suffix joined together. The same drawable serves as placeholder and
                    // error image.
                    Glide.with(SelectHospistalActivity.this).load(Config.apiUrl + data.getPhoto() + SysImageSizeConfig.OrganImage).placeholder(R.drawable.ngr_select_photo_hospital).error(R.drawable.ngr_select_photo_hospital).into(iv_photo);
                    tv_name.setText(data.shortName);
                    tv_locatione.setText(data.address);
                    tv_level.setText(data.getGradeText());
                    return itemIds;
                }
            };

            hospitalAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Organ>() {
                @Override
                public void onItemClick(View v, int position, Organ data) {
                    handleClick(v, position, data);
                }

                // Branches on which clickable view was tapped: the photo or the whole row.
                public void handleClick(View v, int position, final Organ data) {
                    int id = v.getId();
                    if (id == R.id.iv_photo) {
                        //进入医院首页
                        ARouter.getInstance()
                                .build("/select/hospitalhome")
                                .withInt("organId", data.getOrganId())
                                .navigation(getActivity());
                    } else if (id == R.id.list_item) {
                        // With KEY_DATA_BOOLEN set, the chosen Organ is posted and the screen
                        // closes. This check comes first, so it wins when event_without_finish is
                        // also set.
                        if (getIntent().getBooleanExtra("KEY_DATA_BOOLEN", false)) {
                            EventBus.getDefault().post(data);
                            SelectHospistalActivity.this.finish();
                            return;
                        }

                        // Posts the Organ but keeps this list open, so more than one hospital can
                        // be sent.
                        if (getIntent().getBooleanExtra("event_without_finish", false)) {
                            EventBus.getDefault().post(data);
                            return;
                        }
                        // Without either flag, department selection opens. It passes the raw
                        // KEY_DATA_INTEGER extra (default 4), not the clamped bussType.
                        SelectDepartmentActivity.start(SelectHospistalActivity.this, data.organId, getIntent().getIntExtra("KEY_DATA_INTEGER", 4));
                    }
                }

            });

            // The animator and layout manager are set only once, when the adapter is first
            // created.
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(hospitalAdapter);
        }

    }

}
