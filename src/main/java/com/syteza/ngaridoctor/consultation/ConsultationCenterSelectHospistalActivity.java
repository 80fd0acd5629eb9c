/*
 * Lists organs for selection and forwards the chosen one to the department picker. organType,
 * taken from the KEY_DATA_INTEGER extra, is normalized in onCreate and mapped to the request type
 * in loadHospitals. The results fill a RecyclerView whose adapter is created once and later only
 * refilled, with a search header added after the first success. The activity registers on the
 * EventBus: an area event reloads the list and updates the action bar. Tapping a row posts the
 * Organ, which comes back to onEventMainThread(Organ) and starts SelectDepartmentForCCActivity.
 */
package com.syteza.ngaridoctor.consultation;

import com.alibaba.android.arouter.launcher.ARouter;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.utils.CollectionUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.SelectAreaAddressEvent;
import com.syteza.ngaridoctor.http.request.QueryOrganByDetailTypeRequest;
import com.syteza.ngaridoctor.http.response.QueryOrganByDetailTypeResponse;

import eh.entity.base.Organ;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConsultationCenterSelectHospistalActivity extends SysFragmentActivity {
    BaseRecyclerViewAdapter<Organ> hospitalAdapter;
    private RecyclerView recyclerView;
    /**
     * organType is read from the extras twice in onCreate, and only the second read, with default
     * 1, takes effect.
     */
    private int organType;
    private String groupId;
    private View remoteClinicHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        // The second read below replaces this value before any use, so the default of 3 never
        // reaches the request.
        organType = getIntent().getIntExtra("KEY_DATA_INTEGER", 3);
        groupId = getIntent().getStringExtra("groupId");
        setContentViewWithHintActionBar(R.layout.ngr_consult_activity_selecthospital);
        // The hint is shown only when there is no access token and is hidden otherwise.
        if (TextUtils.isEmpty(AppSession.accessToken)) {
            findViewById(R.id.tv_hospital_hint).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_hospital_hint).setVisibility(View.GONE);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        organType = getIntent().getIntExtra("KEY_DATA_INTEGER", 1);
        // Values above 2 other than 4 fall back to 1, so 3 becomes 1. The values 2, 4 and anything
        // smaller are kept.
        if (organType > 2 && organType != 4) {
            organType = 1;
        }
        loadHospitals();
        setActionBarTitle();
        // Sticky registration also hands over the most recent sticky event of each handled type,
        // if there is one. So an area already chosen triggers a reload right away.
        com.ypy.eventbus.EventBus.getDefault().registerSticky(this);
    }

    private void setActionBarTitle() {
        mHintView.getActionBar().setTitle(getResources().getText(R.string.ngr_consult_search_by_hospitalr).toString());
    }

    @Override
    protected void onDestroy() {
        // This pairs with the sticky registration in onCreate, so events stop reaching the
        // activity once it is destroyed.
        com.ypy.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(final SelectAreaAddressEvent event){
        // Reloads with the same organType, then replaces action bar item 0 with a location action
        // labelled with the chosen area's text. Tapping that action opens the city area selector.
        loadHospitals();
        mHintView.getActionBar().replaceAction(new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_consult_icon_actionbar_location, event.dicItem.getText()) {
            @Override
            public void onItemClick(View v) {
                ARouter.getInstance().build("/select/cityarea").navigation(getActivity());
            }
        }, 0);
    }

    private void loadHospitals() {
        mHintView.showLoading();
        QueryOrganByDetailTypeRequest request = new QueryOrganByDetailTypeRequest();
        // organType 4 sends type 2 and organType 2 sends type 1. Any other value, such as 1,
        // leaves type unset.
        if (organType == 4) {
            request.type = 2;
        } else if (organType == 2) {
            request.type = 1;
        }
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                QueryOrganByDetailTypeResponse hospitalListResponse = (QueryOrganByDetailTypeResponse) result;
                // The response itself is used as the organ list. The header is added afterwards so
                // that hospitalAdapter exists when addRemoteClinicHeader reads it.
                showHospitals(hospitalListResponse);
                addRemoteClinicHeader();
                mHintView.hideLoading();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String message) {
                mHintView.hideLoading();
                // On failure, the empty view opens the hospital search with the current organType
                // when tapped. Any list shown before stays in the adapter.
                mHintView.showEmptyView(R.drawable.ngr_consult_icon_empty_hospital, "暂无符合条件的医院", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchForCCActivity.startSearch(ConsultationCenterSelectHospistalActivity.this, "searchhospital", organType);
                    }
                });
            }
        });
    }

    private void addRemoteClinicHeader() {
        // The null check adds the header only once, however many times the list reloads.
        if (remoteClinicHeader == null) {
            remoteClinicHeader = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_consult_layout_remote_clinic_search, recyclerView, false);
            // Registering the header as clickable routes its clicks to onClick, where the llsearch
            // id opens the search.
            setClickableItems(new View[]{remoteClinicHeader});
            hospitalAdapter.addHeader(remoteClinicHeader);
            hospitalAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
       if(view.getId() == R.id.llsearch){
           SearchForCCActivity.startSearch(this, "searchhospital", organType);
       }
    }


    private void showHospitals(List<Organ> hospitals) {
       // A null list is treated as empty, so the empty view shows and the adapter still receives a
       // list.
       if(hospitals == null)
           hospitals = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(hospitals)) {
            mHintView.hideEmptyView();
        } else {
            mHintView.showEmptyView(R.drawable.ngr_consult_icon_empty_hospital, "暂无符合条件的医院", null);
        }
        // After the first load, the adapter and its header are reused and only the data is
        // swapped.
        if(hospitalAdapter!=null){
            hospitalAdapter.setDataList(hospitals);
            hospitalAdapter.notifyDataSetChanged();
            return;
        }
        final ArrayList<Integer> clickids = new ArrayList<>();
        clickids.add(R.id.iv_photo);
        clickids.add(R.id.list_item);
        hospitalAdapter = new BaseRecyclerViewAdapter<Organ>(hospitals, R.layout.ngr_consult_item_select_hospital) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, Organ data) {
                TextView locationLabel = (TextView) holder.findView(R.id.tv_locatione);
                TextView levelLabel = (TextView) holder.findView(R.id.tv_level);
                TextView departmentName = (TextView) holder.findView(R.id.tv_name);
                ImageView photo = (ImageView) holder.findView(R.id.iv_photo);
                String photoImgId = data.getPhoto();
                Glide.with(ConsultationCenterSelectHospistalActivity.this).load(Config.apiUrl + photoImgId + SysImageSizeConfig.OrganImage).placeholder(R.drawable.ngr_consult_photo_hospital).error(R.drawable.ngr_consult_photo_hospital).into(photo);
                departmentName.setText(data.shortName);
                locationLabel.setText(data.address);
                levelLabel.setText(data.getGradeText());
                // Returning these ids lets the photo and the row report clicks separately to the
                // item listener below.
                return clickids;
            }
        };
        hospitalAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Organ>() {
            @Override
            public void onItemClick(View view, int position, Organ data) {
                int id = view.getId();
                if (id == R.id.iv_photo) {
                    ARouter.getInstance().build("/select/hospitalhome").withInt("organId", Integer.valueOf(data.getOrganId())).navigation(getActivity());
                } else if (id == R.id.list_item) {
                    // The organ is posted rather than handled here, and this activity receives it
                    // in onEventMainThread(Organ).
                    com.ypy.eventbus.EventBus.getDefault().post(data);
                }
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(hospitalAdapter);

    }

    public void onEventMainThread(Organ organ){
        // Any Organ posted while this activity is registered, not only its own rows, starts the
        // department picker with that organ's id and the normalized organType.
        SelectDepartmentForCCActivity.start(this, organ.organId, organType);
    }
}
