/*
 * Lists the appointment sources for one doctor on one work date and session, and passes the chosen
 * source to whichever AppointSourceListener was registered last. onAttach reads the date record
 * and target doctor from the hosting activity's intent. onActivityCreated sets the hint text and
 * calls loadPage. The overridden hooks supply the request, turn the response into rows and build
 * the clickable adapter. Because getTitle, createRequest and setupHintView all read
 * appointSourceDate, onAttach must have filled it first. Paging is off and pull-to-refresh is on,
 * so every refresh reissues the same single request.
 */
package com.syteza.ngaridoctor.remoteclinic;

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
import com.syteza.ngaridoctor.remoteclinic.data.AppointSourceAdapter;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NormalAppointSourceFragment extends SysListFragment<AppointSource> {

    /**
     * Work date, session and filter values, copied into each request and into the title; filled in
     * onAttach from the intent extra "KEY_DATA_SERIALIZABLE".
     */
    AppointSourceDate appointSourceDate;
    /**
     * Target doctor read from the intent; it is attached as admissionDoctor to every selection
     * event.
     */
    Doctor doctor;
    Doctor currentDoctor;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Precondition: the launching intent must carry a serializable AppointSourceDate and a
        // Doctor under these keys, because later hooks dereference appointSourceDate without a
        // null check.
        appointSourceDate = (AppointSourceDate) super.getActivity().getIntent().getSerializableExtra("KEY_DATA_SERIALIZABLE");
        doctor = (Doctor) super.getActivity().getIntent().getSerializableExtra("doctor");
        currentDoctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TextView textView = (TextView) findViewById(R.id.tv_hint);
        textView.setTextColor(ActivityCompat.getColor(getActivity(), R.color.ngr_textColorSecondary));
        textView.setText("请选择就诊时间");
        this.loadPage();
    }

    @Override
    public String getTitle() {
        // The title joins three parts with two spaces: the month and day formatted with "M月d日",
        // which has no leading zeros, then the weekday name, then the session text.
        Date date = DateUtils.parseDateAuto(appointSourceDate.getWorkDate());
        return DateUtils.formatWithPattern(date, "M月d日") + "  " + DateUtils.getWeekdayName(date) + "  " + appointSourceDate.getWorkTypeText();
    }

    @Override
    public RefreshHandler createRefreshHandler() {
        return new RefreshHandler(getActivity(), R.layout.ngr_remoteclinic_activity_select_appointbydate, R.id.recyclerview);
    }

    @Override
    protected BaseRequest createRequest(int pageIndex) {
        QueryDoctorSource request = new QueryDoctorSource();
        // The doctor id is sent as a string built by concatenating with "". pageIndex is ignored,
        // so every call sends the same filters, which fits with paging being disabled.
        request.doctorId = appointSourceDate.getDoctorID() + "";
        request.oragnID = appointSourceDate.getOragnID();
        request.price = appointSourceDate.getPrice();
        request.professionCode = appointSourceDate.getProfessionCode();
        request.workDate = appointSourceDate.getWorkDate();
        request.workType = appointSourceDate.getWorkType();
        return request;
    }

    @Override
    public List<AppointSource> parseResponse(Object obj) {
        // The response type is itself a list of AppointSource, so the cast value is returned as
        // the rows directly; any other object type would throw ClassCastException.
        QueryDoctorSourceResponse response = (QueryDoctorSourceResponse) obj;
        return response;
    }

    @Override
    public BaseRecyclerViewAdapter<AppointSource> createAdapter(List<AppointSource> source) {
        // The header layout goes first and the source-row layout second; the click handler below
        // treats only view type 1 as a selectable source row.
        ArrayList<Integer> layouts = new ArrayList<>();
        layouts.add(R.layout.ngr_remoteclinic_item_header_cloud_appoint_source);
        layouts.add(R.layout.ngr_remoteclinic_item_doctorresource_date);

        AppointSourceAdapter adapter = new AppointSourceAdapter(source, layouts);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, Object data) {
                onSourceClick(v, position, (AppointSource) data);
            }

            public void onSourceClick(View v, int position, AppointSource admissionNumSource) {
                // only source rows (view type 1) are selectable, not the header
                if (getAdapter().getItemViewType(position) == 1) {
                    AppointSourceEvent event = new AppointSourceEvent();
                    // bussType falls back to 1 when the intent has no "KEY_DATA_INTEGER" extra.
                    event.bussType = getActivity().getIntent().getIntExtra("KEY_DATA_INTEGER", 1);
                    event.admissionNumSource = admissionNumSource;
                    event.admissionDoctor = doctor;
                    // isCloud is fixed to false for every event sent from this list.
                    event.isCloud = false;
                    // Only the most recently registered listener receives the event; if none is
                    // registered, the click has no effect.
                    AppointSourceListener latest = ModuleDispatcher.getInstance().getLatest(AppointSourceListener.class);
                    if (latest != null) {
                        latest.onAppointSourceEvent(event);
                    }
                }
            }
        });
        return adapter;
    }

    @Override
    public void setupHintView(HintViewFramelayout hintviewframelayout) {
        // A cloudClinic value of 1 selects the "no matching source" hint; any other value selects
        // the plain "no source" hint. Both use the same empty-state image and have no action.
        int type= appointSourceDate.getCloudClinic();
        String text;
        if(type==1) {
            text= getString(R.string.ngr_remoteclinic_appoint_no_match_source_hint);
        }else {
            text = getString(R.string.ngr_remoteclinic_appoint_no_source_hint);
        }
        refreshHandler.getHintViewFrame().showEmptyWithAction(R.drawable.ngr_remoteclinic_img_source_empty, text, null, null);
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return true;
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }
}
