/*
 * Lists organs for the inquire flow and passes the user's pick on. onCreate reads the data type
 * and fromType, requests organs filtered by type, and registers on EventBus; onDestroy
 * unregisters. The response fills a recycler adapter, and a search header is added once. Tapping a
 * row's photo opens the hospital home route. Tapping elsewhere on the row posts the Organ, which
 * this class's own onEventMainThread(Organ) receives: it finishes the activity and, unless
 * fromType is "onlineClinic", opens the department picker for that organ.
 */
package com.syteza.ngaridoctor.inquire.search;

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
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.utils.CollectionUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.SelectAreaAddressEvent;
import com.syteza.ngaridoctor.http.request.QueryOrganByDetailTypeRequest;
import com.syteza.ngaridoctor.http.response.QueryOrganByDetailTypeResponse;
import com.syteza.ngaridoctor.inquire.R;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Organ;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectHospistalForInquireActivity extends SysFragmentActivity {
    private RecyclerView organListView;

    /**
     * Created on the first showHospitals call and reused afterwards. addSearchHeader depends on it
     * already existing.
     */
    BaseRecyclerViewAdapter<Organ> organAdapter;
    /**
     * Null until the header is inflated; the null check in addSearchHeader keeps the header to one
     * instance.
     */
    private View searchHeaderView;
    private int dataType;
    private String fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataType = getIntent().getIntExtra("KEY_DATA_INTEGER", 3);
        setContentViewWithHintActionBar(R.layout.ngr_inquire_activity_selecthospital_remote_clinic);
        organListView = (RecyclerView) findViewById(R.id.recyclerview);
        organListView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        // This second read, with default 1, sets the value the rest of the class uses. Without the
        // extra, loadHospitals leaves request.type unset.
        dataType = getIntent().getIntExtra("KEY_DATA_INTEGER", 1);
        fromType = this.getIntent().getStringExtra("fromType")==null?"":this.getIntent().getStringExtra("fromType");
        loadHospitals();
        setupActionBar();
        // Registration lets both onEventMainThread methods receive posts, including the Organ this
        // activity posts itself; onDestroy balances it.
        EventBus.getDefault().register(this);
    }

    private void setupActionBar() {
        mHintView.getActionBar().setTitle(getResources().getText(R.string.ngr_inquire_search_by_hospitalr).toString());


    }



    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadHospitals() {
        mHintView.showLoading();
        QueryOrganByDetailTypeRequest request = new QueryOrganByDetailTypeRequest();
        // Same mapping as the department screen: type 4 becomes request type 2, and type 2 becomes
        // request type 1.
        if (dataType == 4){
            request.type = 2;
        }else if (dataType == 2){
            request.type = 1;
        }
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                // The response is cast and passed to showHospitals as a List<Organ>, so the
                // response type is that list.
                QueryOrganByDetailTypeResponse organResponse = (QueryOrganByDetailTypeResponse) response;
                showHospitals(organResponse);
                // Runs after showHospitals, because the header is attached to the adapter that
                // call creates.
                addSearchHeader();
                SelectHospistalForInquireActivity.this.mHintView.hideLoading();

            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                SelectHospistalForInquireActivity.this.mHintView.hideLoading();
                // On failure, tapping the empty view opens the search screen with "searchhospital"
                // and the current dataType.
                SelectHospistalForInquireActivity.this.mHintView.showEmpty(R.drawable.ngr_inquire_icon_empty_hospital, "暂无符合条件的医院", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchForInquireActivity.launch(SelectHospistalForInquireActivity.this, "searchhospital", dataType);
                    }
                });
            }
        });
    }

    private void addSearchHeader() {
        if (searchHeaderView == null) {
            searchHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_inquire_layout_remote_clinic_search, organListView, false);
            // The header is registered with setClickableItems; onClick below reacts to
            // R.id.llsearch.
            setClickableItems(new View[]{searchHeaderView});
            organAdapter.addHeader(searchHeaderView);
            organAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llsearch) {
            SearchForInquireActivity.launch(SelectHospistalForInquireActivity.this, "searchhospital", dataType);

        }
    }

    private void showHospitals(List<Organ> list) {

        // A null list becomes empty, so the adapter never receives null and the empty view is
        // shown.
        if (list == null) {
            list = new ArrayList<>();
        }
        if (CollectionUtils.isNotEmpty(list)) {
            mHintView.showContent();
        } else {
            mHintView.showEmpty(R.drawable.ngr_inquire_icon_empty_hospital, "暂无符合条件的医院", null);
        }

        // Later calls swap the data into the existing adapter instead of building a new one, which
        // keeps the header already added.
        if (organAdapter != null) {
            organAdapter.setDataList(list);
            organAdapter.notifyDataSetChanged();
        } else {
            // One shared list of the photo and row ids is returned from every bind; onItemClick
            // chooses its action by the id of the view tapped.
            final ArrayList<Integer> viewIds = new ArrayList<>();
            viewIds.add(R.id.iv_photo);
            viewIds.add(R.id.list_item);
            organAdapter = new BaseRecyclerViewAdapter<Organ>(list, R.layout.ngr_inquire_item_select_hospital) {

                @Override
                public ArrayList<Integer> bindDataToView(VH holder, int pos, Organ item) {
                    TextView tv_locatione = (TextView) holder.getView(R.id.tv_locatione);
                    TextView tv_level = (TextView) holder.getView(R.id.tv_level);
                    TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                    ImageView iv_photo = (ImageView) holder.getView(R.id.iv_photo);
                    Glide.with(SelectHospistalForInquireActivity.this)
                            .load(Config.apiUrl + item.getPhoto()+ SysImageSizeConfig.OrganImage)
                            .placeholder(R.drawable.ngr_inquire_photo_hospital)
                            .error(R.drawable.ngr_inquire_photo_hospital)
                            .into(iv_photo);
                    tv_name.setText(item.shortName);
                    tv_locatione.setText(item.address);
                    tv_level.setText(item.getGradeText());
                    return viewIds;
                }



            };
            organAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Organ>() {
                @Override
                public void onItemClick(View v, int pos, Organ item) {
                    int id = v.getId();
                    if (id == R.id.iv_photo) {
                        ARouter.getInstance().build("/select/hospitalhome")
                                .withInt("organId", item.organId)
                                .navigation(SelectHospistalForInquireActivity.this.getActivity());
                    } else if (id == R.id.list_item) {
                        // Picked up by onEventMainThread(Organ) below while this activity is
                        // registered.
                        EventBus.getDefault().post(item);
                    }
                }
            });
            organListView.setItemAnimator(new DefaultItemAnimator());
            organListView.setLayoutManager(new LinearLayoutManager(this));
            organListView.setAdapter(organAdapter);
        }
    }

    /**
     * Any Organ posted while registered lands here. The activity finishes first, then opens the
     * department picker with the organ's id, dataType and fromType. For "onlineClinic" it only
     * finishes.
     */
    public void onEventMainThread(Organ organ){

        finish();
        if (fromType.equals("onlineClinic")){
            return;
        }

        SelectDepartmentForInquireActivity.start(this,organ.organId,dataType,fromType);

    }

    /**
     * Receives SelectAreaAddressEvent posts and takes no action.
     */
    public void onEventMainThread(SelectAreaAddressEvent addressEvent){


    }
}
