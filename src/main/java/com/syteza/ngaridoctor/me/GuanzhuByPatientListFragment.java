/*
 * Shows a paged, pull-to-refresh list of the patients tied to the current doctor, where each
 * patient becomes a block of several rows. createRequest asks for one page of
 * FindRelationPatientsWithPage at a given start offset. parseResponse flattens each returned
 * FindConcernPatientItem into AddPatientItem rows: a detail row, an optional image row, one row
 * per business item, and an optional closing corner row. createAdapter hands these rows to
 * FollowmePatientListAdapter with seven layouts. Its click handler opens the patient record from a
 * detail row, or a full-size image from a tagged thumbnail.
 */
package com.syteza.ngaridoctor.me;

import com.alibaba.android.arouter.launcher.ARouter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.SysListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.model.AddPatientItem;
import com.syteza.ngaridoctor.http.model.BussItem;
import com.syteza.ngaridoctor.http.model.FindConcernPatientItem;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.response_legency.FindRelationPatientsWithPage;
import com.syteza.ngaridoctor.me.data.FollowmePatientListAdapter;
import com.syteza.ngaridoctor.zlys.R;
import com.hyphenate.easeui.ui.EaseShowBigImageActivity;

import java.util.ArrayList;
import java.util.List;

public class GuanzhuByPatientListFragment extends SysListFragment<AddPatientItem> {

    @Override
    protected BaseRequest createRequest(int start) {
        // The request carries the logged-in doctor's id and the start offset that the base list
        // passes in for the page being fetched.
        BaseRequest r = new FindRelationPatientsWithPage();
        ((FindRelationPatientsWithPage) r).doctorId = AppSession.doctorId;
        ((FindRelationPatientsWithPage) r).start = start;
        return r;
    }

    @Override
    public void setupHintView(HintViewFramelayout hintView) {
        hintView.showEmptyHint(R.drawable.icon_fans_empty, mActivity.getStringBase(R.string.fans_emptytext), null);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This sets the same space_20 padding on the left and right and none on top or bottom,
        // then a window-colored background, before the first page is requested.
        refreshHandler.getListView().setPadding(getResources().getDimensionPixelOffset(R.dimen.space_20), 0, getResources().getDimensionPixelOffset(R.dimen.space_20), 0);
        refreshHandler.getListView().setBackgroundColor(getResources().getColor(R.color.ngr_windowBackground));
        loadPage();

    }

    /**
     * Pull-to-refresh is on, so the list can be reloaded from the top.
     */
    @Override
    protected boolean isPullRefreshEnabled() {
        return true;
    }


    @Override
    public List<AddPatientItem> parseResponse(Object result) {

        // A null result is treated as an empty list, so the loop below adds nothing and an empty
        // row list is returned.
        ArrayList<FindConcernPatientItem> patients = (ArrayList<FindConcernPatientItem>) result == null ? new ArrayList<FindConcernPatientItem>() : (ArrayList<FindConcernPatientItem>) result;
        ArrayList<AddPatientItem> data = new ArrayList<>();

        // Each patient's rows keep a fixed order: detail, images, business rows, then bottom
        // corner. For example, a patient with two otherDocIds, business types 10 and 5 and
        // relationFlag false yields four rows: Detail, Images, AppointNoHospital and Buss.
        for (FindConcernPatientItem item : patients) {
            AddPatientItem detail =new AddPatientItem();
            detail.mType = AddPatientItem.ItemType.Detail;
            detail.mPatient = item.patientInfo;
            // Only obtainType 2 marks the row as a scan type. Every other value clears the flag,
            // so the field is always set explicitly.
            if(detail.mPatient.getObtainType()==2){
                detail.isScanType = true;
            }else {
                detail.isScanType = false;
            }
            data.add(detail);

            if (CollectionUtils.isNotEmpty(item.otherDocIds)) {
                AddPatientItem images = new AddPatientItem();
                images.mPatient = item.patientInfo;
                images.mType = AddPatientItem.ItemType.Images;
                images.urls = new ArrayList<>();
                for (Integer imgId : item.otherDocIds) {
                    // Each image URL is Config.apiUrl, then the numeric id, then the RawImage size
                    // suffix. All of the patient's images share one Images row.
                    final String url = Config.apiUrl + imgId + SysImageSizeConfig.RawImage.toString();
                    images.urls.add(url);
                }
                data.add(images);
            }

            if (CollectionUtils.isNotEmpty(item.busList)) {

                for (BussItem bussItem : item.busList) {

                    // Types 10 and 11 both become AppointNoHospital rows. Only type 10 appends the
                    // department name after two spaces, so type 11 shows the doctor's name alone.
                    if (bussItem.busType == 10 || bussItem.busType == 11) {
                        AddPatientItem appointNoHos = new AddPatientItem();
                        appointNoHos.mPatient = item.patientInfo;
                        appointNoHos.mType = AddPatientItem.ItemType.AppointNoHospital;
                        appointNoHos.title = bussItem.busName;
                        if (bussItem.busType == 10) {
                            appointNoHos.doctorName = bussItem.docName + "  " + bussItem.departName;
                        } else {
                            appointNoHos.doctorName = bussItem.docName;
                        }
                        appointNoHos.treatmentDate = bussItem.workDate;
                        appointNoHos.requestDate = bussItem.requestDate;
                        data.add(appointNoHos);

                    }
                    else  if (bussItem.busType == 12) {
                        AddPatientItem appointOther = new AddPatientItem();
                        appointOther.mPatient = item.patientInfo;
                        appointOther.mType = AddPatientItem.ItemType.AppointOther;
                        appointOther.title = bussItem.busName;
                        appointOther.treatmentDate = bussItem.workDate;
                        appointOther.requestDate = bussItem.requestDate;
                        appointOther.hospital = bussItem.organName;
                        appointOther.doctorName =bussItem.docName + "  " + bussItem.departName;
                        data.add(appointOther);
                    } else {
                        // Any type other than 10, 11 or 12 falls into a generic Buss row, whose
                        // content is the patient condition text.
                        AddPatientItem bussSingle;
                        bussSingle = new AddPatientItem();
                        bussSingle.mPatient = item.patientInfo;
                        bussSingle.mType = AddPatientItem.ItemType.Buss;
                        bussSingle.title = bussItem.busName;
                        bussSingle.content = bussItem.patientCondition;
                        bussSingle.requestDate = bussItem.requestDate;
                        data.add(bussSingle);
                    }
                }
            }
            // A patient whose relationFlag is false gets no bottom corner row. The continue skips
            // only that last row, because the others are already added.
            if (!item.patientInfo.getRelationFlag()){
                continue;
            }
            AddPatientItem bottom = new AddPatientItem();
            bottom.mType = AddPatientItem.ItemType.BottomCornorView;
            bottom.mPatient = item.patientInfo;
            data.add(bottom);
        }
        return data;
    }

    @Override
    protected boolean isPagingEnabled() {
        // Paging is enabled, which is what gives createRequest its changing start offset.
        return true;
    }

    @Override
    public BaseRecyclerViewAdapter<AddPatientItem> createAdapter(List<AddPatientItem> data) {
        // The seven layouts are passed to FollowmePatientListAdapter in this order, one for each
        // kind of row it draws.
        ArrayList<Integer> layoutIds = new ArrayList<>();
        layoutIds.add(R.layout.item_patient_follow_patientdetail);
        layoutIds.add(R.layout.item_patient_follow_imgs);
        layoutIds.add(R.layout.item_patient_follow_buss);
        layoutIds.add(R.layout.item_patient_follow_buss_appoint);
        layoutIds.add(R.layout.item_patient_follow_buss_clinicappoint);
        layoutIds.add(R.layout.item_patient_follow_btn);
        layoutIds.add(R.layout.view_bottom_cornor_white);
        FollowmePatientListAdapter adapter = new FollowmePatientListAdapter(data, layoutIds);

        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<AddPatientItem>() {
            @Override
            public void onItemClick(View view, int position, AddPatientItem data) {
                handleItemClick(view, position, data);
            }

            public void handleItemClick(View v, int position, AddPatientItem item) {

                // Taps on list_item act only for Detail rows, which route to /emr/main with the
                // patient. Taps on img_0 to img_3 open the full-size image whose URL is held in
                // the view's tag, and views with no tag are ignored.
                switch (v.getId()) {
                    case R.id.list_item:
                        if(item.mType==AddPatientItem.ItemType.Detail){
                            //新的档案首页
                            ARouter.getInstance().build("/emr/main").withSerializable("patient",item.mPatient).navigation(getActivity());
                        }
                        break;
                    case R.id.img_0:
                    case R.id.img_1:
                    case R.id.img_2:
                    case R.id.img_3:
                        if (v.getTag() != null) {
                            EaseShowBigImageActivity.startActivity((ImageView) v, getActivity(), (String) v.getTag());
                        }
                        break;
                }
            }
        });
        return adapter;
    }

    @Override
    public boolean showDivider() {
        // No divider is drawn, because the rows of each patient form one visual block.
        return false;
    }
}
