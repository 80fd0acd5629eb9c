/*
 * Lets the user pick one clinic address for a doctor and hands the choice back to the caller over
 * EventBus before closing. onCreate reads the doctor id and mode from the intent. onStart fetches
 * the employment list on every start, so the list is reloaded when the user returns from the
 * workplace settings screen. loadClinicAddresses flattens each employment into one header row
 * followed by its address rows. showClinicAddresses shows them in a two-type list, where a row
 * with an empty clinic room address counts as a header. The addressList field is reused and
 * cleared on each load.
 */
package com.syteza.ngaridoctor.select;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.NumberFormatUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.FindEmploymentList;
import com.syteza.ngaridoctor.http.request.FindEmploymentListByOther;
import com.syteza.ngaridoctor.http.response.EmploymentAddressList;
import com.syteza.ngaridoctor.http.response.FindEmploymentListResponse;
import com.ypy.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

@Route(path = "/select/clinicaddress")
public class SelectClinicAddressActivity extends SysFragmentActivity{

    /**
     * Flat rows for the list: a header entry built locally that carries only a source level text,
     * followed by that employment's entries that have a clinic room address. Stays null until the
     * first successful load.
     */
    ArrayList<EmploymentAddressList.AddressListEntity> addressList;
    BaseRecyclerViewAdapter<EmploymentAddressList.AddressListEntity> adapter;
    RecyclerView recyclerView;

    /**
     * Doctor whose addresses are listed; it is 0 when the intent has no extra, and the code treats
     * 0 like the signed-in doctor.
     */
    private int doctorId;

    /**
     * When true, loadClinicAddresses asks for the passed doctorId's own list as is, even 0 or
     * another doctor's id, and skips the own-or-other choice.
     */
    private boolean selfMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_select_activity_select_clinicaddress);

        doctorId = getIntent().getIntExtra("KEY_DATA_INTEGER", 0);
        //self mode loads the own employment list of the passed doctorId
        selfMode = getIntent().getBooleanExtra("KEY_DATA_BOOLEN", false);
        recyclerView = (RecyclerView) findViewById(R.id.mRecylerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));

        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_select_select_clinicaddr));

        // Registers the configure row with the base activity's click handling so onClick receives
        // it. The row is shown only when doctorId is 0 or matches AppSession.doctorId as a string,
        // e.g. 15 against "15".
        setClickableItems(R.id.mLayout_ConfigClinicAddr);
        if (doctorId == 0 || ("" + doctorId).equals(AppSession.doctorId)) {
            findViewById(R.id.mLayout_ConfigClinicAddr).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.mLayout_ConfigClinicAddr).setVisibility(View.GONE);
        }



    }

    @Override
    protected void onStart() {
        super.onStart();

        // Loading here rather than in onCreate refetches whenever the screen starts again, such as
        // after the workplace settings screen opened from onClick finishes.
        loadClinicAddresses();
    }

    /**
     * Picks one of three requests. With selfMode it sends the passed doctorId. Otherwise, when
     * doctorId is 0 or equals the session id, it sends the session id. Any other doctor goes
     * through the by-other request together with the signed-in doctor's organ.
     */
    private void loadClinicAddresses() {
        BaseRequest request;

        if(selfMode){
            FindEmploymentList r = new FindEmploymentList();
            r.doctorId = doctorId + "";
            request = r;
        }else{
            if(doctorId == 0 || ("" + doctorId).equals(AppSession.doctorId)){
                FindEmploymentList r = new FindEmploymentList();
                r.doctorId = AppSession.doctorId;
                request = r;
            }else{
                FindEmploymentListByOther r = new FindEmploymentListByOther();
                r.doctorId = doctorId;
                r.oganId = AppSession.getInstance().doctor.organ;
                request = r;
            }
        }


        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                FindEmploymentListResponse response = (FindEmploymentListResponse) result;
                // Reusing and clearing the list keeps a reload from appending to the rows of the
                // previous load.
                if(addressList == null){
                    addressList = new ArrayList<EmploymentAddressList.AddressListEntity>();
                }else {
                    addressList.clear();
                }
                if(CollectionUtils.isNotEmpty(response)) {
                    // not show null address and absent session point
                    for (EmploymentAddressList l : response) {
                        // Employments with no address list, or with a department or organ id of 0
                        // or less, are left out entirely.
                        if(CollectionUtils.isNotEmpty(l.getAddressList()) && l.getDepartId() > 0 && l.getOrganId() > 0){
                            EmploymentAddressList.AddressListEntity sl = new EmploymentAddressList.AddressListEntity();
                            // Header row: organ text and department text joined by two spaces,
                            // with no clinic room address, which makes getMultiDataViewType treat
                            // it as view type 0.
                            sl.setSourceLevelText(l.getOrganText() + "  " + l.getDepartText());
                            int size = l.getAddressList().size();
                            // Removes entries without a clinic room address from the response's
                            // own list through the iterator and counts the removals, so the later
                            // loop and the back-references see only entries with an address.
                            ListIterator<EmploymentAddressList.AddressListEntity> it = l.getAddressList().listIterator();
                            int count = 0;
                            while(it.hasNext()){
                                EmploymentAddressList.AddressListEntity e = it.next();
                                if(TextUtils.isEmpty(e.getClinicRoomAddr())){
                                    it.remove();
                                    count++;
                                }
                            }
                            // Every address was removed, e.g. size 2 and count 2, so neither the
                            // header nor any row is added for this employment.
                            if (count == size) {
                                continue;
                            }
                            if(CollectionUtils.isNotEmpty(l.getAddressList())){
                                addressList.add(sl);
                            }
                            for(EmploymentAddressList.AddressListEntity e : l.getAddressList()){
                                addressList.add(e);
                                // Each address row keeps a link to its employment, so the entity
                                // posted on selection carries its employment with it.
                                e.employmentAddressList = l;
                            }
                        }

                    }
                }
                // Runs even when nothing survived filtering, so the empty state is shown.
                showClinicAddresses(addressList);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int statusCode, String errorMsg) {
                // On failure the empty view acts as a retry button that repeats the same request
                // choice.
                mHintView.showEmpty(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadClinicAddresses();
                    }
                });
            }
        });

    }

    /**
     * Builds a new adapter on each call. The two layouts are listed in the same order as the 0 and
     * 1 view types handled in bindDataToView.
     */
    private void showClinicAddresses(List<EmploymentAddressList.AddressListEntity> addressList) {
        ArrayList<Integer> viewTypes = new ArrayList<>();
        viewTypes.add(R.layout.ngr_select_item_header_selectclinicaddres);
        viewTypes.add(R.layout.ngr_select_item_clinicaddr);

        if (CollectionUtils.isNotEmpty(addressList)) {
            mHintView.showContent();
        } else {
            // An empty list for the signed-in doctor offers a link to the workplace settings
            // screen; for another doctor, clicking the empty view does nothing.
            if(doctorId == 0 || ("" + doctorId).equals(AppSession.doctorId)) {
                mHintView.showEmpty(0, null, "配置我的诊室地址", new ClickListener() {
                    @Override
                    public void onClickInternal(View v) {
                        ARouter.getInstance().build("/settings/myworkplace").navigation(getActivity());
                    }
                });
            }else {
                mHintView.showEmpty(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }

        }
        adapter = new BaseRecyclerViewAdapter<EmploymentAddressList.AddressListEntity>(addressList, viewTypes) {
            @Override
            public ArrayList bindDataToView(VH viewHodler, int position, EmploymentAddressList.AddressListEntity entity) {
                int viewType = getItemViewType(position);
                switch (viewType) {
                    case 0: {
                        //bindSourceLevels
                        TextView tv_name = (TextView) viewHodler.getView(R.id.tv_name);
                        tv_name.setText(entity.getSourceLevelText());

                    }
                    break;
                    case 1: {
                        //bindClinicaddr
                        TextView tv_clinicRoomAddr = (TextView) viewHodler.getView(R.id.tv_clinicRoomAddr);
                        TextView tv_profession = (TextView) viewHodler.getView(R.id.tv_profession);
                        TextView price = (TextView) viewHodler.getView(R.id.tv_price);
                        TextView sourcelevel = (TextView) viewHodler.getView(R.id.tv_sourcelevel);
                        tv_clinicRoomAddr.setText(entity.getClinicRoomAddr());
                        tv_profession.setText(entity.getAppointDepartName());
                        sourcelevel.setText(entity.getSourceLevelText());
                        // Price goes through NumberFormatUtils.formatInteger and gets the 元
                        // currency suffix.
                        price.setText(NumberFormatUtils.formatInteger(entity.getPrice())+"元");


                    }
                    break;
                }
                return null;
            }

            @Override
            public int getMultiDataViewType(int position, EmploymentAddressList.AddressListEntity value) {
                // After the filtering in loadClinicAddresses only header rows lack a clinic room
                // address, so an empty address marks a header.
                if (TextUtils.isEmpty(value.getClinicRoomAddr())) {
                    return 0;
                }
                return 1;
            }
        };

        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<EmploymentAddressList.AddressListEntity>() {
            @Override
            public void onItemClick(View view, int position, EmploymentAddressList.AddressListEntity data) {
                // Only address rows react, and tapping a header does nothing. The chosen entity is
                // posted on the default EventBus and the screen closes.
                int viewType = adapter.getItemViewType(position);
                switch (viewType) {
                    case 1:
                        EventBus.getDefault().post(data);
                        finish();
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opens the workplace settings screen; onStart reloads the list when this screen comes
        // back.
        if(id == R.id.mLayout_ConfigClinicAddr){
            ARouter.getInstance().build("/settings/myworkplace").navigation(getActivity());
        }
    }

}
