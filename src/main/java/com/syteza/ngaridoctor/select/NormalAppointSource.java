/*
 * Shows the appointment slots for one doctor on one work date and shift, and passes the chosen
 * slot on. The date record and doctor come from the host activity's intent in onAttach. A
 * QueryDoctorSource request is built from that record, and the list is shown with pull-to-refresh
 * but no paging. Clicking an item of view type 1 builds an AppointSourceEvent for the newest
 * AppointSourceListener registered in ModuleDispatcher. The title, request and empty hint all
 * dereference sourceDate, so the intent must carry it.
 */
package com.syteza.ngaridoctor.select;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.SysListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.callback.AppointSourceListener;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.http.model.AppointSourceDate;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.QueryDoctorSource;
import com.syteza.ngaridoctor.http.response.QueryDoctorSourceResponse;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 普患号源界面
 */

public class NormalAppointSource extends SysListFragment<AppointSource> {
    /**
     * Read from the intent extra "KEY_DATA_SERIALIZABLE"; it supplies every request parameter as
     * well as the title and the empty-hint choice.
     */
    AppointSourceDate sourceDate;
    /**
     * Doctor from the intent extra "doctor"; it is only forwarded as admissionDoctor in the click
     * event.
     */
    Doctor doctor;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read in onAttach so both fields are set before onActivityCreated calls loadPage, which
        // builds the request from sourceDate.
        sourceDate = (AppointSourceDate) getActivity().getIntent().getSerializableExtra("KEY_DATA_SERIALIZABLE");
        doctor = (Doctor) getActivity().getIntent().getSerializableExtra("doctor");
        currentDoctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TextView tv = (TextView) findViewById(R.id.tv_hint);
        tv.setTextColor(ActivityCompat.getColor(getActivity(), R.color.ngr_textColorSecondary));
        tv.setText("请选择就诊时间");
        loadPage();
    }

    /**
     * The logged-in user's doctor, set in onAttach from the AppSession login body.
     */
    Doctor currentDoctor;

    @Override
    public String getTitle() {
        // The title is the work date as month and day without leading zeros, then the weekday
        // name, then the shift text, with two spaces between the parts.
        Date d = DateUtils.parseDateAuto(sourceDate.getWorkDate());
        return DateUtils.formatWithPattern(d, "M月d日")
                + "  " + DateUtils.getWeekdayName(d) + "  " + sourceDate.getWorkTypeText();
    }

    @Override
    public RefreshHandler createRefreshHandler() {
        return new RefreshHandler(getActivity(), R.layout.ngr_select_activity_select_appointbydate, R.id.recyclerview);
    }

    @Override
    protected BaseRequest createRequest(int what) {
        QueryDoctorSource source = new QueryDoctorSource();
        // Concatenating with "" turns the numeric doctor ID into the string the request field
        // holds.
        source.doctorId = "" +  sourceDate.getDoctorID();
        source.oragnID =  sourceDate.getOragnID();
        source.price =  sourceDate.getPrice();
        source.professionCode =  sourceDate.getProfessionCode();
        source.workDate = sourceDate.getWorkDate();
        source.workType = sourceDate.getWorkType();
        return source;
    }

    @Override
    public List<AppointSource> parseResponse(Object response) {
        // The response object is itself the list, so it is only cast and not copied.
        return ((QueryDoctorSourceResponse) response);
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return true;
    }

    @Override
    protected boolean isPagingEnabled() {
        // With paging off, one request returns every slot for the date and shift.
        return false;
    }

    @Override
    public BaseRecyclerViewAdapter<AppointSource> createAdapter(List<AppointSource> data) {

        // The order of these layouts matters to AppointSourceAdapter, and handleSourceItemClick
        // reacts only to view type 1.
        ArrayList<Integer> typeList = new ArrayList<>();
        typeList.add(R.layout.ngr_select_item_header_cloud_appoint_source);//云门诊
        typeList.add(R.layout.ngr_select_item_doctorresource_date);//普患
        AppointSourceAdapter adapter = new AppointSourceAdapter(data, typeList);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                handleSourceItemClick(view, position, (AppointSource) data);

            }
        });
        return adapter;
    }

    public void handleSourceItemClick(View view, int position, AppointSource admissionNumSource) {
        // Items of any other view type, such as the cloud-clinic header, ignore clicks.
        if (getAdapter().getItemViewType(position) == 1) {
            handleNormalAppointSourceClick( admissionNumSource);

        }
    }

    /**
     * 普患号源点击
     */
    private void handleNormalAppointSourceClick( AppointSource admissionNumSource) {
        final AppointSourceEvent event = new AppointSourceEvent();
        // Business type comes from the host intent and defaults to 1 when that extra is absent.
        event.bussType = getActivity().getIntent().getIntExtra("KEY_DATA_INTEGER", 1);
        event.admissionNumSource = admissionNumSource;
        event.admissionDoctor = doctor;
        event.isCloud=false;
        // If no listener is registered, the click does nothing.
        AppointSourceListener listener = ModuleDispatcher.getInstance().getLatest(AppointSourceListener.class);
        if (listener != null) {
            listener.onAppointSourceEvent(event);
        }

    }

    @Override
    public void setupHintView(HintViewFramelayout frameLayout) {
        // A cloud-clinic date (getCloudClinic() == 1) gets the "no matching source" hint; every
        // other date gets the plain "no source" hint.
        String msg = sourceDate.getCloudClinic() == 1 ? getString(R.string.ngr_select_appoint_no_match_source_hint) : getString(R.string.ngr_select_appoint_no_source_hint);
        refreshHandler.getHintViewFrame().showEmptyWithAction(R.drawable.ngr_select_img_source_empty, msg, null, null);
    }
}
