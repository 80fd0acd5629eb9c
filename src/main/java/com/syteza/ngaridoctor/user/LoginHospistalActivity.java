/*
 * Lists hospitals for the current area and hands the chosen one to other screens through the
 * default EventBus. On create it loads organs for the area key stored in AppSession and adds an
 * action-bar item that opens the city-area picker. A SelectAreaAddressEvent received on the main
 * thread reloads the list and replaces that item with one showing the new area's text. Rows with a
 * positive organ id post the Organ and close this screen; other rows open HospitalNameActivity for
 * manual entry. A hint with the service phone appears only when no access token is held, and
 * tapping it offers to dial that number.
 */
package com.syteza.ngaridoctor.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.utils.CollectionUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.SelectAreaAddressEvent;
import com.syteza.ngaridoctor.http.request.FindByAddrAreaLikeInWithOtherUnLoginRequest;
import com.syteza.ngaridoctor.http.response.QueryRelaOrganNewResponse;
import com.syteza.ngaridoctor.zlys.R;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Organ;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoginHospistalActivity extends SysFragmentActivity {
    BaseRecyclerViewAdapter<Organ> hospitalAdapter;
    private RecyclerView recyclerView;
    private boolean fromLogin;

    /**
     * The flag is stored under KEY_DATA_BOOLEN and read back in onCreate into fromLogin, with
     * false as the default.
     */
    public static void start(Context context, boolean fromLogin) {
        Intent intent = new Intent(context, LoginHospistalActivity.class);
        intent.putExtra("KEY_DATA_BOOLEN", fromLogin);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromLogin = getIntent().getBooleanExtra("KEY_DATA_BOOLEN", false);
        setContentViewWithHintActionBar(R.layout.activity_selecthospital);
        // The phone hint shows only when AppSession has no access token.
        if (TextUtils.isEmpty(AppSession.accessToken)) {
            findViewById(R.id.tv_hospital_hint).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_hospital_hint).setVisibility(View.GONE);
        }
        ((TextView) findView(R.id.tv_hospital_hint)).setText(Html.fromHtml("<font color='#FFFFFF'>" + getString(R.string.appoint_hospital_tel_hinit) + "</font>" + "<font color='#222222'>" + Config.servicePhone + "</font>"));
        setClickableItems(new int[]{R.id.tv_hospital_hint});
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        // Loads hospitals for the session's saved area; the action bar built next uses that same
        // area's text as its label.
        this.loadHospitalsByArea(AppSession.getInstance().getAddrAreaItem().getKey());
        setupActionBar();
        // Lets onEventMainThread receive area changes; it is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void setupActionBar() {
        mHintView.getActionBar().setTitle("选择医院");
        // This location item is the only action added, which is why onEventMainThread replaces
        // index 0.
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(R.drawable.icon_actionbar_location, AppSession.getInstance().getAddrAreaItem().getText()) {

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

    /**
     * Runs on the main thread for each posted SelectAreaAddressEvent. It reloads with the new key
     * and swaps in a location item labelled with the new area, keeping the same click behaviour.
     */
    public void onEventMainThread(SelectAreaAddressEvent event) {
        this.loadHospitalsByArea(event.dicItem.getKey());
        mHintView.getActionBar().replaceAction(new ActionbarFrameLayout.ActionItem2(R.drawable.icon_actionbar_location, event.dicItem.getText()) {

            @Override
            public void onItemClick(View v) {
                ARouter.getInstance().build("/select/cityarea").navigation(getActivity());

            }


        }, 0);
    }

    /**
     * Shows the loading state, then posts the request. On success the response, itself a list of
     * Organ, fills the list. On failure only the loading state is hidden and the earlier rows
     * stay.
     */
    private void loadHospitalsByArea(String areakey) {
        mHintView.showLoading();
        FindByAddrAreaLikeInWithOtherUnLoginRequest request = new FindByAddrAreaLikeInWithOtherUnLoginRequest();
        // An empty or null key falls back to the fixed key "33", so the request always carries an
        // area.
        if (TextUtils.isEmpty(areakey)) {
            request.area = "33";
        } else {
            request.area = areakey;
        }
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                QueryRelaOrganNewResponse hospitals = (QueryRelaOrganNewResponse) response;
                showHospitals(hospitals);
                mHintView.hideLoading();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String mesage) {
                mHintView.hideLoading();
            }
        });
    }

    /**
     * 列表显示机构名
     *
     * @param hospitals
     */

    private void showHospitals(List<Organ> hospitals) {
        // A null list is treated as empty, so the adapter never receives null.
        if (hospitals == null) {
            hospitals = new ArrayList<Organ>();
        }
        // With no results the hint view switches to its empty state; the adapter is still updated
        // below, so earlier rows disappear.
        if (CollectionUtils.isNotEmpty(hospitals)) {
            mHintView.showContent();
        } else {
            mHintView.showEmpty(R.drawable.icon_empty_hospital, "暂无符合条件的医院", null);
        }
        // The adapter and its click wiring are built only on the first result; later loads replace
        // its data in place.
        if (hospitalAdapter != null) {
            hospitalAdapter.setDataList(hospitals);
            hospitalAdapter.notifyDataSetChanged();
        } else {
            // Clickable ids returned from binding: type-0 rows expose only the row itself, while
            // organ rows expose the row and the photo.
            ArrayList<Integer> emptyClickIds = new ArrayList<Integer>();
            emptyClickIds.add(com.hyphenate.easeui.R.id.list_item);
            ArrayList<Integer> organClickIds = new ArrayList<Integer>();
            organClickIds.add(R.id.iv_photo);
            organClickIds.add(com.hyphenate.easeui.R.id.list_item);
            ArrayList<Integer> layouts=new ArrayList<>();
            layouts.add(R.layout.item_hospital_other);
            layouts.add(R.layout.item_select_hospital);
            hospitalAdapter = new BaseRecyclerViewAdapter<Organ>(hospitals, layouts) {

                @Override
                public int getMultiDataViewType(int position, Organ entry) {
                    return organViewType(position, entry);
                }



                @Override
                public ArrayList<Integer> bindDataToView(VH holder, int position, Organ entry) {
                    return bindOrganViewHolder(holder, position, entry);
                }

                // An organ id of zero or below gives type 0, a row showing only the short name;
                // any positive id gives type 1, the full row. For example, id 0 maps to type 0 and
                // id 12 to type 1.
                public int organViewType(int position, Organ entry) {
                    if (entry.getOrganId() <= 0) {
                        return 0;
                    }
                    return 1;
                }


                public ArrayList<Integer> bindOrganViewHolder(VH viewHolder, int position, Organ entry) {
                    switch (hospitalAdapter.getItemViewType(position)){
                        case 0:
                            TextView nameView=(TextView) viewHolder.findView(R.id.tv_name);
                            nameView.setText(entry.shortName);
                            return emptyClickIds;
                        case 1:
                            nameView=(TextView) viewHolder.findView(R.id.tv_name);
                            nameView.setText(entry.shortName);
                            TextView locationView = (TextView) viewHolder.findView(R.id.tv_locatione);
                            TextView levelView = (TextView) viewHolder.findView(R.id.tv_level);
                            ImageView photoView = (ImageView) viewHolder.findView(R.id.iv_photo);
                            // The photo URL is apiUrl followed by the organ's photo path and the
                            // organ image size suffix; the hospital placeholder covers both
                            // loading and failure.
                            Glide.with(LoginHospistalActivity.this).load(Config.apiUrl + entry.getPhoto() + SysImageSizeConfig.OrganImage).placeholder(R.drawable.photo_hospital).error(R.drawable.photo_hospital).into(photoView);
                            locationView.setText(entry.address);
                            levelView.setText(entry.getGradeText());
                            return organClickIds;
                    }
                    // Any other view type binds nothing and returns no clickable ids.
                    return null;
                }
            };
            hospitalAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Organ>() {
                @Override
                public void onItemClick(View v, int position, Organ item) {
                    handleClick(v,position, item);
                }

                public void handleClick(View v,int position, Organ item) {
                    // Photo taps are registered as clickable but do nothing here.
                    switch (v.getId()) {
                        case R.id.iv_photo:
                            break;
                        case com.hyphenate.easeui.R.id.list_item:
                            // For a positive id, the Organ is posted and this screen closes.
                            // Otherwise HospitalNameActivity opens, and it posts its own Organ and
                            // finishes this activity.
                            if (item.getOrganId() > 0) {
                                EventBus.getDefault().post(item);
                                finish();
                            }else {
                                Intent intent=new Intent(getActivity(),HospitalNameActivity.class);
                                startActivity(intent);
                            }
                            break;
                    }
                }
            });
            // The animator, layout manager and adapter are attached only once, together with the
            // first result.
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(hospitalAdapter);
        }

    }


    @Override
    public void onClick(View v) {
        // Only the phone hint is handled; it opens a confirm dialog showing the service number.
        switch (v.getId()) {
            case R.id.tv_hospital_hint:
                ConfirmDialog.show(getActivity(), Config.servicePhone, new DialogClickListener() {
                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent(Intent.ACTION_CALL,
                                        Uri.parse("tel:" + Config.servicePhone));
                                // ACTION_CALL dials directly; startActivity runs only when
                                // resolveActivity finds a handler, which avoids
                                // ActivityNotFoundException.
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(intent);
                                }
                            }
                        }, new DialogClickListener() {

                            @Override
                            public void onConfirm() {
                            }
                        }
                );
                break;
        }

    }

}
