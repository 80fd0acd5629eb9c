/*
 * Lists the doctors whose ids arrive as an integer list extra. onCreate builds a recycler view
 * with pull-to-refresh turned off and loads once. The server result goes to showDoctors, which on
 * its first call builds the adapter, the row binding, the click handling and a footer showing the
 * head count. Tapping a row or a photo opens that doctor's info page.
 */
package com.syteza.ngaridoctor.message;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.http.request.FindEffectiveDocByDoctorIdIn;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.zlys.R;

import eh.entity.base.Doctor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupMembersActivity extends SysFragmentActivity {
    RefreshHandler refreshHandler;
    BaseRecyclerViewAdapter<Doctor> memberAdapter;
    RecyclerView recyclerView;
    private ArrayList<Doctor> doctors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshHandler = new RefreshHandler(this, RefreshHandler.ContentType.RecylerView);
        setContentViewWithHintActionBar(refreshHandler.getPtrFrame());
        // With refreshing off, the only load is the one started at the end of onCreate.
        refreshHandler.setRefreshEnabled(false);
        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        mHintView.getActionBar().setTitle("讨论组成员");
        loadDoctors();
    }

    public void loadDoctors() {
        FindEffectiveDocByDoctorIdIn req = new FindEffectiveDocByDoctorIdIn();

        // The extra holds integer doctor ids despite its key name; the whole list is handed to the
        // request through add.
        req.add(getIntent().getIntegerArrayListExtra("KEY_DATA_STRING_ARRAYLIST"));

        JsonHttpUtil.postRequest(req, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                DoctorListResponse doctors = (DoctorListResponse) result;
                showDoctors(doctors);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    /**
     * A null result is treated as an empty list, so the first call still builds the adapter and
     * shows "-- 共0人 --".
     */
    private void showDoctors(List<Doctor> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        if (memberAdapter != null) {
            // Later calls append to the existing rows rather than replace them, and the footer
            // text computed at creation is not updated.
            memberAdapter.addDataList(data);
            memberAdapter.notifyDataSetChanged();
        } else {
            // These two ids are returned from every bind, and they are exactly the ids that
            // openDoctorProfile accepts.
            final ArrayList<Integer> viewIds = new ArrayList<>();
            viewIds.add(R.id.iv_photo);
            viewIds.add(com.hyphenate.easeui.R.id.list_item);
            doctors = new ArrayList<>();
            doctors.addAll(data);
            memberAdapter = new BaseRecyclerViewAdapter<Doctor>(doctors, R.layout.item_doctor_simlpe_info) {
                @Override
                public ArrayList bindDataToView(VH mHolder, int position, Doctor data) {
                    return fillItemView(mHolder, position, data);
                }

                public ArrayList<Integer> fillItemView(VH mHolder, int position, Doctor data) {
                    TextView tvDisease = (TextView) mHolder.getView(R.id.tv_attending_disease);
                    TextView tvHospital = (TextView) mHolder.getView(R.id.tv_department_hospital);
                    TextView tvBager = (TextView) mHolder.getView(R.id.view_bager);
                    TextView tvName = (TextView) mHolder.getView(R.id.tv_name);
                    ImageView headIv = (ImageView) mHolder.getView(R.id.iv_photo);
                    // A missing title gives an empty suffix: name P with title 主任医师 shows "P
                    // 主任医师", and name P with no title shows "P  ".
                    String protitileluebiaoText = "";
                    if (!StringUtils.isEmpty(data.getProTitleText())) {
                        protitileluebiaoText = data.getProTitleText();
                    }
                    tvName.setText(data.name + "  " + protitileluebiaoText);
                    tvBager.setVisibility(View.GONE);
                    tvDisease.setText("擅长:" + data.domain);
                    tvHospital.setText(data.organProfessionText + "  " + data.organText);
                    DoctorUtils.displayAvatar(data, headIv);
                    return viewIds;
                }
            };
            memberAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
                @Override
                public void onItemClick(View v, int position, Doctor data) {
                    openDoctorProfile(v, position, data);
                }

                public void openDoctorProfile(View v, int position, Doctor data) {
                    int id = v.getId();
                    // Clicks from any other view id in the row are ignored.
                    if (id == R.id.iv_photo || id == com.hyphenate.easeui.R.id.list_item) {
                        DoctorUtils.startDoctorInfo(GroupMembersActivity.this, data.doctorId);
                    }
                }
            });
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(memberAdapter);
            TextView footer = new TextView(this);
            footer.setGravity(Gravity.CENTER);
            // The footer is as tall as a list row and uses pixel sizes taken from resources, so
            // setTextSize gets COMPLEX_UNIT_PX to avoid scaling the size twice.
            int size = getResources().getDimensionPixelOffset(com.hyphenate.easeui.R.dimen.list_item_height);
            footer.setLayoutParams(new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            footer.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.textColorBlue));
            footer.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(com.hyphenate.easeui.R.dimen.textsize_28));
            footer.setText("-- 共" + doctors.size() + "人 --");
            // The footer is added after the adapter is attached, so notifyDataSetChanged follows
            // to make it appear.
            memberAdapter.addFooter(footer);
            memberAdapter.notifyDataSetChanged();
        }
    }
}
