/*
 * Lists cloud clinic appointment sources for one work date and shift and reports a tapped source
 * to the latest AppointSourceListener. onCreate reads the request package and the requested
 * admission doctor from the launch intent and the login doctor from the session. createRequest
 * builds the query from those values, and parseResponse turns the reply into rows. parseResponse
 * also fills three parallel lists where index i of inSources and outSources comes from the same
 * reply entry, and postAppointSourceEvent relies on that pairing to find the out source for a
 * tapped row.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.SysListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.http.model.AppointSourceDate;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.QueryDoctorSourceCloudConvertOut;
import com.syteza.ngaridoctor.http.response.CloudSourceResponse;
import com.syteza.ngaridoctor.callback.AppointSourceListener;
import com.syteza.ngaridoctor.remoteclinic.data.AppointSourceAdapter;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ClinicAppointSourceFragment extends SysListFragment<AppointSource> {

    /**
     * 换一组源的请求包
     */
    AppointSourceDate appointSourceDate;
    /**
     * 云诊室组合源
     */
    ArrayList<CloudSourceResponse.CloundEntry> cloudEntries;

    /**
     * 住院医生源
     */
    private ArrayList<AppointSource> inDoctorSources, inSources, outSources;

    /**
     * 被申请的入院医生
     */
    Doctor admissionDoctor;

    /**
     * 登录医生
     */
    Doctor loginDoctor;

    /**
     * loadPage runs here, after onCreate has read appointSourceDate, so createRequest always finds
     * the request package set.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appointSourceDate = (AppointSourceDate) getActivity().getIntent()
                .getSerializableExtra("KEY_DATA_SERIALIZABLE");
        admissionDoctor = (Doctor) getActivity().getIntent().getSerializableExtra("doctor");
        loginDoctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
    }

    @Override
    public String getTitle() {
        // The work date is shown as month and day without zero padding, then the weekday name and
        // the work type text, separated by two spaces.
        Date date = DateUtils.parseDateAuto(appointSourceDate.getWorkDate());

        return DateUtils.formatWithPattern(date, "M月d日") + "  " + DateUtils.getWeekdayName(date) + "  "
                + appointSourceDate.getWorkTypeText();
    }

    @Override
    protected BaseRequest createRequest(int pager) {
        QueryDoctorSourceCloudConvertOut request = new QueryDoctorSourceCloudConvertOut();
        request.professionCode = appointSourceDate.getProfessionCode();
        // Appending an empty string turns the numeric doctor ID into the string the request field
        // holds.
        request.inDoctorId = appointSourceDate.getDoctorID() + "";
        // The organ comes from the session's doctor, not from the request package.
        request.inOrganId = AppSession.doctor.getOrgan();
        request.outWorkDate = appointSourceDate.getWorkDate();
        request.workType = appointSourceDate.getWorkType();
        request.logindoctor = AppSession.doctorId;//登录医生
        return request;
    }

    @Override
    public List<AppointSource> parseResponse(Object response) {
        // The reply is a list of cloud entries; it is stored in cloudEntries because
        // buildSourceLists walks that field.
        cloudEntries = (CloudSourceResponse) response;
        // A detached context, a null reply or an empty reply yields no rows, and the three source
        // lists keep whatever an earlier parse left in them.
        if (!isContextEnable() || cloudEntries == null || !CollectionUtils.isNotEmpty(cloudEntries)) {
            return Collections.emptyList();
        }
        // Copies the session doctor's organ text onto loginDoctor, since that doctor is used as
        // the fallback receiving doctor in events.
        loginDoctor.organText = AppSession.doctor.organText;
        // Fresh lists on every parse keep a pull-to-refresh from appending to the previous
        // results.
        inDoctorSources = new ArrayList<>();
        inSources = new ArrayList<>();
        outSources = new ArrayList<>();
        buildSourceLists();
        // The rows shown are the in sources; inSources holds the same objects in the same order.
        return inDoctorSources;
    }

    /**
     * 构建三个源列表，以供点击后使用
     */
    private void buildSourceLists() {
        for (CloudSourceResponse.CloundEntry entry : cloudEntries) {

            // An entry with no in source gets a clone of its out source with the address cleared,
            // the login doctor as owner and source ID 0, and the clone is written back onto the
            // entry.
            if (entry.inSource == null) {
                AppointSource appointSource = entry.outSource.clone();
                appointSource.setClinicAddr("");
                appointSource.setDoctorId(loginDoctor.getDoctorId());
                appointSource.setAppointSourceId(0);
                entry.inSource = appointSource;
            }
            inSources.add(entry.inSource);
            // The entry's doctor may be null; such a row shows the receiving doctor as still to be
            // chosen and posts an event marked as all sources.
            entry.inSource.inDoctor = entry.doctor;
            inDoctorSources.add(entry.inSource);
            outSources.add(entry.outSource);
        }
        // The two sizes are joined as text, so three and three log as "33".
        LogUtils.e("" + inDoctorSources.size() + outSources.size());
    }

    @Override
    public BaseRecyclerViewAdapter<AppointSource> createAdapter(List<AppointSource> data) {
        ArrayList<Integer> types = new ArrayList<>();
        types.add(R.layout.ngr_remoteclinic_item_header_cloud_appoint_source);
        types.add(R.layout.ngr_remoteclinic_item_clinic_source);
        AppointSourceAdapter headerAdapter = new AppointSourceAdapter(data, types);
        BaseRecyclerViewAdapter<AppointSource> adapter = new BaseRecyclerViewAdapter<AppointSource>(data,
                R.layout.ngr_remoteclinic_item_clinic_source) {

            @Override
            public ArrayList bindDataToView(VH holder, int position, AppointSource data) {
                return bindSourceView(holder, position, data);
            }

            public ArrayList<Integer> bindSourceView(VH vh, int position, AppointSource s) {
                TextView time = (TextView) vh.getView(R.id.tv_date), numSource = (TextView) vh.getView(R.id.tv_num);
                StringBuilder stringBuilder = new StringBuilder();
                if (s.getOrganId() == 1000352) {
                    numSource.setVisibility(View.GONE);
                } else {
                    numSource.setVisibility(View.VISIBLE);
                }
                // The start time must split on a space into exactly two parts; the first five
                // characters of the second part, such as 08:30 from 08:30:00, are kept, so with an
                // end of 09:00:00 the text reads 08:30-09:00.
                String[] startTime = s.getStartTime().split(" ");
                if (startTime != null && startTime.length == 2) {
                    stringBuilder.append(startTime[1].substring(0, 5));
                    stringBuilder.append("-");
                }
                String[] endTime = s.getEndTime().split(" ");
                if (endTime != null && endTime.length == 2) {
                    stringBuilder.append(endTime[1].substring(0, 5));
                }
                time.setText(stringBuilder.toString());
                numSource.setText(s.getOrderNum() + "");
                vh.setColoredText(R.id.tv_date, "就诊时间： ", stringBuilder.toString(), mActivity.getColorBase(R.color.ngr_textColorPrimary),
                        mActivity.getColorBase(R.color.ngr_textColorSecondary));
                if (s.inDoctor == null) {
                    vh.setColoredText(R.id.tv_accepteDoctor, "接诊医生： ", "待选", mActivity.getColorBase(R.color.ngr_textColorPrimary),
                            mActivity.getColorBase(R.color.ngr_textColorSecondary));
                } else {
                    // The receiving doctor's ID is compared as a string with the session's doctor
                    // ID; a match shows "我" in blue.
                    if (("" + s.inDoctor.doctorId).equals(AppSession.doctorId)) {
                        vh.setColoredText(R.id.tv_accepteDoctor, "接诊医生： ", "我", mActivity.getColorBase(R.color.ngr_textColorPrimary),
                                mActivity.getColorBase(R.color.textColorBlue));
                    } else {
                        vh.setColoredText(R.id.tv_accepteDoctor, "接诊医生： ", s.inDoctor.name,
                                mActivity.getColorBase(R.color.ngr_textColorPrimary),
                                mActivity.getColorBase(R.color.ngr_textColorSecondary));
                    }

                }
                // Without a receiving doctor the login doctor's hospital is shown, otherwise the
                // source's own organ text.
                if (s.inDoctor == null) {
                    vh.setColoredText(R.id.tv_hospital, "就诊医院： ", AppSession.doctor.getOrganText(),
                            mActivity.getColorBase(R.color.ngr_textColorPrimary),
                            mActivity.getColorBase(R.color.ngr_textColorSecondary));
                } else {
                    vh.setColoredText(R.id.tv_hospital, "就诊医院： ", s.getOrganIdText(), mActivity.getColorBase(R.color.ngr_textColorPrimary),
                            mActivity.getColorBase(R.color.ngr_textColorSecondary));
                }
                return null;
            }
        };

        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<AppointSource>() {
            @Override
            public void onItemClick(View view, int position, AppointSource data) {
                handleItemClick(view, position, data);
            }

            /**
             * 点击源项时发送预约源事件
             */
            public void handleItemClick(View view, int position, AppointSource appointSource) {

                // Only rows of view type 0 post an event; other view types are ignored.
                if (getAdapter().getItemViewType(position) == 0) {
                    postAppointSourceEvent(appointSource);
                }
            }

        });
        return adapter;
    }

    private void postAppointSourceEvent(AppointSource appointSource) {
        AppointSourceEvent appointSourceEvent = new AppointSourceEvent();
        // A source with no receiving doctor marks the event as covering all sources.
        appointSourceEvent.isAllAppointSource = appointSource.inDoctor == null;
        appointSourceEvent.bussType = getActivity().getIntent()
                .getIntExtra("KEY_DATA_INTEGER", 1);
        appointSourceEvent.isCloud = true;

        // Looks up the tapped row in inSources to find its paired out source at the same index; if
        // it is not found, nothing is posted.
        int i = inSources.indexOf(appointSource);
        if (i >= 0) {
            appointSourceEvent.admissionDoctor = admissionDoctor;
            appointSourceEvent.admissionNumSource = outSources.get(i);
            appointSourceEvent.inDoctorSource = appointSource;
            // When the row has no receiving doctor, the login doctor is offered as the one
            // receiving.
            appointSourceEvent.inDoctor = appointSource.inDoctor == null ? loginDoctor : appointSource.inDoctor;
            // The event goes only to the most recently registered listener; if there is none, it
            // is dropped.
            AppointSourceListener sourceListener = ModuleDispatcher.getInstance().getLatest(AppointSourceListener.class);
            if (sourceListener != null) {
                sourceListener.onAppointSourceEvent(appointSourceEvent);
            }
        }
    }

    @Override
    public void setupHintView(HintViewFramelayout framelayout) {
        getActivity().getIntent().getIntExtra("KEY_DATA_INTEGER", 1);
        String info = getString(R.string.ngr_remoteclinic_appoint_no_source_hint);
        // The empty state shows the no-source hint with no icon and no action.
        framelayout.refresh().showEmptyWithAction(-1, info, null, null);
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return true;
    }

    @Override
    protected boolean isPagingEnabled() {
        // With paging off the whole list comes from one request, so createRequest ignores its
        // pager argument.
        return false;
    }

}
