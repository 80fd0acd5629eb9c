/*
 * Lists hospitals (Organ items) for a consultation type and passes the chosen one on to the
 * department picker. onCreate reads the type and fromType, requests the hospitals, and registers
 * itself with EventBus. On success the list is built and a search header is added once; on failure
 * an empty view opens search when tapped. Tapping a row posts the Organ on EventBus, and this
 * activity's own onEventMainThread(Organ) receives it, finishes, and, unless fromType is
 * "onlineClinic", starts SelectDepartmentForCCActivity with the organ id, type and fromType.
 * Tapping the photo opens the hospital home route instead.
 */
package com.syteza.ngaridoctor.consultation;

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
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.utils.CollectionUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.SelectAreaAddressEvent;
import com.syteza.ngaridoctor.http.request.QueryOrganByDetailTypeRequest;
import com.syteza.ngaridoctor.http.response.QueryOrganByDetailTypeResponse;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Organ;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 专科 - 选择医院
 *
 */
public class SelectHospistalForCCActivity extends SysFragmentActivity{
    private RecyclerView recyclerView;
    BaseRecyclerViewAdapter<Organ> adapter;
    private View searchHeaderView;
    /**
     * Holds the consultation type; 4 maps to request type 2 and 2 maps to request type 1, in both
     * loadHospitals and the department picker.
     */
    private int requestType;
    private String fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        // Overwritten by the read below, so when the extra is missing the value ends up 1, not 3.
        requestType = getIntent().getIntExtra("KEY_DATA_INTEGER", 3);
        setContentViewWithHintActionBar(R.layout.ngr_consult_activity_selecthospital_remote_clinic);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        // This read is the one that takes effect.
        requestType = getIntent().getIntExtra("KEY_DATA_INTEGER", 1);
        //根据标记来判断是远程会诊还是远程门诊
        fromType = getIntent().getStringExtra("fromType") == null ? "" : getIntent().getStringExtra("fromType");
        loadHospitals();
        initActionBar();
        // registerSticky also delivers any sticky events already posted for the subscribed types,
        // Organ and SelectAreaAddressEvent.
        EventBus.getDefault().registerSticky(this);
    }

    private void initActionBar() {
        mHintView.getActionBar().setTitle(getResources().getText(R.string.ngr_consult_search_by_hospitalr).toString());
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops posted Organ events from reaching a destroyed instance.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadHospitals() {
        mHintView.showLoading();
        QueryOrganByDetailTypeRequest request = new QueryOrganByDetailTypeRequest();
        // Any type other than 4 or 2 leaves the request's type at its default.
        if (requestType == 4) {
            request.type = 2;
        } else if (requestType == 2) {
            request.type = 1;
        }

        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable rep) {
                QueryOrganByDetailTypeResponse response = (QueryOrganByDetailTypeResponse) rep;

                // The list must be built before addSearchHeader, which adds the header to the
                // adapter created here.
                setupHospitalList(response);
                addSearchHeader();
                mHintView.hideLoading();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                mHintView.hideLoading();
                // The empty view doubles as a way into search, using the same key and type as the
                // header.
                mHintView.showEmptyView(R.drawable.ngr_consult_icon_empty_hospital, "暂无符合条件的医院", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchForCCActivity.startSearch(SelectHospistalForCCActivity.this, "searchhospital", requestType);
                    }
                });
            }
        });

    }

    private void addSearchHeader() {
        // The guard keeps a reload from adding a second header.
        if (searchHeaderView == null) {
            searchHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_consult_layout_remote_clinic_search, recyclerView, false);
            // Header clicks go to onClick, which acts only on R.id.llsearch.
            setClickableItems(new View[]{searchHeaderView});
            adapter.addHeader(searchHeaderView);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        if (resId == R.id.llsearch) {
            SearchForCCActivity.startSearch(this, "searchhospital", requestType);
        }

    }

    private void setupHospitalList(List<Organ> items) {
        // A null reply is treated as an empty list, which shows the empty view with no tap action.
        if (items == null) {
            items = new ArrayList<Organ>();
        }
        if (CollectionUtils.isNotEmpty(items)) {
            mHintView.hideEmptyView();
        } else {
            mHintView.showEmptyView(R.drawable.ngr_consult_icon_empty_hospital, "暂无符合条件的医院", null);
        }
        // An existing adapter is reused so the header added earlier stays in place.
        if (adapter != null) {
            adapter.setDataList(items);
            adapter.notifyDataSetChanged();
        } else {
            // These ids are returned from bindDataToView so taps on the photo or the row reach the
            // item listener with that view.
            final ArrayList<Integer> clickableIds = new ArrayList<Integer>();
            clickableIds.add(R.id.iv_photo);
            clickableIds.add(R.id.list_item);
            adapter = new BaseRecyclerViewAdapter<Organ>(items,
                    R.layout.ngr_consult_item_select_hospital) {

                @Override
                public ArrayList<Integer> bindDataToView(BaseRecyclerViewAdapter.VH holder, final int position, Organ data) {
                    TextView tv_locatione = holder.getView(R.id.tv_locatione);
                    TextView tv_level = holder.getView(R.id.tv_level);
                    TextView tv_name = holder.getView(R.id.tv_name);
                    ImageView iv_photo = holder.getView(R.id.iv_photo);
                    final String url = data.getPhoto();
                    // The URL is Config.apiUrl, then the photo path, then the organ size suffix,
                    // with the same placeholder for loading and for errors.
                    Glide.with(SelectHospistalForCCActivity.this).load(Config.apiUrl + url + SysImageSizeConfig.OrganImage).placeholder(R.drawable.ngr_consult_photo_hospital).error(R.drawable.ngr_consult_photo_hospital)
                            .into(iv_photo);
                    tv_name.setText(data.shortName);
                    tv_locatione.setText(data.address);
                    tv_level.setText(data.getGradeText());
                    return clickableIds;
                }
            };
            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Organ>() {
                @Override
                public void onItemClick(View view, int viewType, Organ data) {
                    int id = view.getId();
                    // The photo opens the hospital home; the row posts the Organ, which
                    // onEventMainThread(Organ) in this class receives.
                    if (id == R.id.iv_photo) {
                        ARouter.getInstance().build("/select/hospitalhome").
                                                withInt("organId", data.organId).navigation();
                    } else if (id == R.id.list_item) {
                        EventBus.getDefault().post(data);
                    }
                }
            });
            {
                // The layout manager and animator are set only when the first adapter is created.
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Receives area-address events but does nothing with them.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(SelectAreaAddressEvent event) {

    }

    public void onEventMainThread(Organ organ) {
        // Finishes first; for "onlineClinic" finishing is all it does.
        finish();
        if (fromType.equals("onlineClinic")) {
            return;
        }
        // Passes fromType on, so the department picker can offer "no limit" for "remoteClinic"
        // with type 4.
        SelectDepartmentForCCActivity.start(SelectHospistalForCCActivity.this, organ.organId, requestType, fromType);
    }

}
