/*
 * Shows the bookable check sources (time slots) for one chosen examination date and lets the user
 * pick one. onCreate reads the date source and check item from the intent and requests the
 * sources. The request is keyed by the work type, work date and appointment id of the date item.
 * Whatever the request returns, showCheckSources rebuilds the adapter and puts a header above the
 * rows with the date, organ, address and item name. Tapping a row marks it at once and sends a
 * lock request for the current doctor; if the lock fails, the mark is removed again.
 */
package com.syteza.ngaridoctor.examine;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.model.CheckItem;
import com.syteza.ngaridoctor.http.model.CheckRequest;
import com.syteza.ngaridoctor.http.model.CheckSourcesAndCount;
import com.syteza.ngaridoctor.http.model.ExaminationDateSource;
import com.syteza.ngaridoctor.http.request.ExaminationSourcefindByThree;
import com.syteza.ngaridoctor.http.request.LockCheckResource;
import com.syteza.ngaridoctor.http.response.CheckSourceList;

import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SelectExaminationSource extends SysFragmentActivity {

    ExaminationDateSource examinationDateSource;
    BaseRecyclerViewAdapter<CheckSourcesAndCount> adapter;
    List<CheckSourcesAndCount> checkSources;
    /**
     * The row the user last tapped. bindDataToView compares it by reference, so it marks a row
     * only while it is the same instance held in checkSources. It is set on tap before the lock
     * request and cleared if that request fails for the same item.
     */
    CheckSourcesAndCount selectedSource;
    CheckItem checkItem;
    View headerView;
    private RecyclerView recyclerView;
    private TextView nameView;
    private TextView organView;
    private TextView addressView;
    private TextView dateView;

    /**
     * Packs the four arguments as serializable extras under the keys this activity reads back.
     * onCreate reads the date source and the check item; the row click handler re-reads the
     * patient and the check request from the same intent.
     */
    public static void start(Context context, ExaminationDateSource dateSource, CheckItem item, Patient patient, CheckRequest request) {
        Intent intent = new Intent(context, SelectExaminationSource.class);
        intent.putExtra("KEY_DATA_SERIALIZABLE", dateSource);
        intent.putExtra("checkItem", item);
        intent.putExtra("patient", patient);
        intent.putExtra("checkRequest", request);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The RecyclerView fills the whole content area, wrapped by the hint view that supplies
        // the action bar and the loading and empty states used in showCheckSources.
        setContentViewWithHintActionBar(recyclerView);

        // The date-source extra must be present, because loadCheckSources and createHeaderView
        // read its item, organ and organCheckItem without null checks.
        examinationDateSource = (ExaminationDateSource) getIntent().getSerializableExtra("KEY_DATA_SERIALIZABLE");
        checkItem = (CheckItem)getIntent().getSerializableExtra("checkItem");
        setupTitle();

        loadCheckSources();

    }

    /**
     * Both callbacks end in showCheckSources, so the list is built once per load. On failure the
     * error is toasted and an empty list is set, which forces the empty state.
     */
    private void loadCheckSources(){
        ExaminationSourcefindByThree findByThree = new ExaminationSourcefindByThree();
        findByThree.worktype = examinationDateSource.item.getWorkType();
        findByThree.workDate = examinationDateSource.item.getWorkDate();
        findByThree.checkAppointId = examinationDateSource.item.getCheckAppointId();
        JsonHttpUtil.postRequest(findByThree, new JsonHttpUtil.SuccessCallback(){

            @Override
            public void onSuccess(Serializable result) {
                // The response object is a CheckSourceList and is used directly as the list of
                // CheckSourcesAndCount.
                checkSources = (CheckSourceList) result;

                showCheckSources();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String error) {
                Toast.makeText(SelectExaminationSource.this, error, Toast.LENGTH_SHORT).show();
                checkSources = new ArrayList<CheckSourcesAndCount>();
                showCheckSources();
            }
        });

    }


    private void setupTitle() {
        mHintView.getActionBar().setTitle("检查时间");
    }

    private View createHeaderView() {

        // Inflated against recyclerView with attachToRoot false, so it gets layout params from the
        // RecyclerView while the adapter does the attaching.
        headerView = LayoutInflater.from(this).inflate(R.layout.ngr_examine_view_header_select_examination_source, recyclerView, false);
        dateView = (TextView) headerView.findViewById(R.id.tv_date);
        addressView = (TextView) headerView.findViewById(R.id.tv_address);
        organView = (TextView) headerView.findViewById(R.id.tv_organ);
        nameView = (TextView) headerView.findViewById(R.id.tv_name);


        // The header assumes startTime parses to a Date, because the formatting and the Calendar
        // below use the result directly.
        Date date = DateUtils.parseDateAuto(examinationDateSource.item.getStartTime());

        String strDate = DateUtils.formatWithPattern(date,"M月d日");
        String dateName = DateUtils.getWeekdayName(date);


        StringBuilder sb = new StringBuilder();
        // The text is built as month/day, two spaces, the weekday name, two spaces, and then the
        // half-day label added below.
        sb.append(strDate).append("  ").append(dateName).append("  ");

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // Hours 0 to 11 get the morning label and hours 12 to 23 the afternoon label. For example,
        // 11:59 is morning and 12:00 is afternoon.
        if(cal.get(Calendar.HOUR_OF_DAY) < 12){
            sb.append("上午");
        }else  {
            sb.append("下午");
        }
        
        dateView.setText(sb.toString());
        addressView.setText(examinationDateSource.organCheckItem.getCheckAddr());
        organView.setText(examinationDateSource.organ.getName());
        nameView.setText(examinationDateSource.organCheckItem.getCheckItemName());

        return headerView;
    }



    private void showCheckSources() {
        // A non-empty list shows the content. A null or empty list shows the empty view, whose
        // button calls ActivityStack.finishBetween with the hospital-date class and this class.
        // The adapter and header are built in both cases.
        if (CollectionUtils.isNotEmpty(checkSources)) {
            mHintView.showContent();
        } else {
            mHintView.showEmpty(0, null, "更换项目", new ClickListener() {
                @Override
                public void onClickInternal(View v) {
                    ActivityStack.finishBetween(SelectHospitalDate.class, SelectExaminationSource.class);
                }
            });
        }
        // Each call makes a new adapter that replaces the previous one, and addHeader below puts
        // the header from createHeaderView ahead of the source rows.
        adapter = new BaseRecyclerViewAdapter<CheckSourcesAndCount>(checkSources, R.layout.ngr_examine_item_doctorresource_date) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, CheckSourcesAndCount item) {

                final TextView dateView = (TextView) holder.getView(R.id.tv_date);
                final TextView numView = (TextView) holder.getView(R.id.tv_num);

                StringBuilder sb = new StringBuilder();


                String startTime = item.getStartTime();
                // A time is expected as a date and a clock time separated by one space, with the
                // clock part at least five characters long. For "<date> 08:30:00" and "<date>
                // 09:00:00" the row reads "08:30-09:00". If a value does not split into exactly
                // two parts, that side is left out; a bad end time, for example, gives "08:30-".
                String[] startTimes = startTime.split(" ");
                if(startTimes != null && startTimes.length == 2){

                    sb.append(startTimes[1].substring(0,5)).append("-");
                }
                String endTime = item.getEndTime();
                String[] endTimes = endTime.split(" ");

                if(endTimes != null && endTimes.length == 2){

                    sb.append(endTimes[1].substring(0,5));
                }

                dateView.setText(sb.toString());
                numView.setText(item.getOrderNum()+"号");

                // Only the instance stored in selectedSource gets the check-mark drawable. Every
                // other row clears its compound drawables, so a recycled view does not keep an old
                // mark.
                if(selectedSource == item){


                    Drawable drawable= numView.getResources().getDrawable(R.drawable.ngr_examine_icon_choose_mark);
                    //这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    numView.setCompoundDrawables(drawable,null,null,null);
                }else{
                    numView.setCompoundDrawables(null,null,null,null);
                }
                return null;
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<CheckSourcesAndCount>() {
            @Override
            public void onItemClick(View view, int position, CheckSourcesAndCount item) {

                selectSource(view,position,item);
            }

            public void selectSource(View view, int position, CheckSourcesAndCount item) {
                // The row is marked before the server answers. notifyDataSetChanged rebinds every
                // row, so the previous mark disappears.
                selectedSource = item;

                adapter.notifyDataSetChanged();

                Patient patient = (Patient)getIntent().getSerializableExtra("patient");
                CheckRequest checkRequest = (CheckRequest)getIntent().getSerializableExtra("checkRequest");
                SelectExaminationSource source = SelectExaminationSource.this;
                SelectExaminationSource.this.lockCheckSource(item);
            }
        });

        adapter.addHeader(createHeaderView());

        recyclerView.setAdapter(adapter);
    }

    /**
     * Asks the server to lock the source for the current doctor, and success leaves the mark in
     * place. On failure the error is toasted, and the mark is removed only if the failed item is
     * still the selected one. That way, a failure for an earlier tap does not clear a newer
     * selection.
     */
    private void lockCheckSource(final CheckSourcesAndCount item){
        LockCheckResource lockCheckResource = new LockCheckResource();
        lockCheckResource.doctorId = AppSession.doctorId;
        lockCheckResource.checkSourceId = item.getChkSourceId();
        JsonHttpUtil.getRequest(lockCheckResource, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String result) {

            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String error) {
                Toast.makeText(SelectExaminationSource.this, error, Toast.LENGTH_SHORT).show();
                if (selectedSource == item) {
                    selectedSource = null;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
