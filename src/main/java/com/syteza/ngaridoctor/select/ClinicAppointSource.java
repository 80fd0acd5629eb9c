/*
 * Fragment listing the cloud clinic time slots for one working date, loaded by one unpaged,
 * pull-to-refresh request built from the serialized AppointSourceDate in the host intent.
 * parseResponse turns each response entry into a pair: an inSource for the receiving side, copied
 * from the outSource when the entry has none, and the entry's outSource. The two kinds are kept in
 * index-aligned lists. Rows show the time range, the receiving doctor and the hospital. A click
 * posts an AppointSourceEvent to the latest registered AppointSourceListener, pairing the clicked
 * inSource with the outSource at the same index.
 */
package com.syteza.ngaridoctor.select;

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
import com.lidroid.xutils.util.LogUtils;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ClinicAppointSource extends SysListFragment<AppointSource> {

    /**
     * These three lists are rebuilt on each non-empty response, and inDoctorSources and outSources
     * share indexes, which postAppointSourceEvent depends on.
     */
    private ArrayList<AppointSource> appointSources;
    private ArrayList<AppointSource> inDoctorSources;
    private ArrayList<AppointSource> outSources;
    AppointSourceDate sourceDate;
    /**
     * Raw entries from the last response; buildSourceLists reads them and may fill in their
     * inSource.
     */
    ArrayList<CloudSourceResponse.CloundEntry> cloudEntries;

    //就诊医生
    Doctor doctor;
    //接诊医生
    Doctor loginDoctor;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In the fragment lifecycle onCreate runs first, so sourceDate and both doctors are set
        // before loadPage leads to createRequest.
        loadPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getTitle and createRequest dereference sourceDate without a null check, so this extra
        // must be present.
        sourceDate = (AppointSourceDate) getActivity().getIntent().getSerializableExtra("KEY_DATA_SERIALIZABLE");
        doctor = (Doctor) getActivity().getIntent().getSerializableExtra("doctor");
        loginDoctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
    }

    @Override
    public String getTitle() {
        Date date = DateUtils.parseDateAuto(sourceDate.getWorkDate());
        // Joins the month and day, the weekday name and the work type text with two spaces between
        // each, so the fifth of March begins with 3月5日.
        return DateUtils.formatWithPattern(date, "M月d日") + "  " + DateUtils.getWeekdayName(date) + "  " + sourceDate.getWorkTypeText();
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return true;
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    protected BaseRequest createRequest(int page) {
        QueryDoctorSourceCloudConvertOut queryDoctorSourceCloudConvertOut = new QueryDoctorSourceCloudConvertOut();
        queryDoctorSourceCloudConvertOut.professionCode = sourceDate.getProfessionCode();
        queryDoctorSourceCloudConvertOut.inDoctorId = "" + sourceDate.getDoctorID();
        queryDoctorSourceCloudConvertOut.inOrganId = AppSession.doctor.getOrgan();
        queryDoctorSourceCloudConvertOut.outWorkDate = sourceDate.getWorkDate();
        queryDoctorSourceCloudConvertOut.workType = sourceDate.getWorkType();
        queryDoctorSourceCloudConvertOut.logindoctor = AppSession.doctorId;
        return queryDoctorSourceCloudConvertOut;
    }

    @Override
    public List<AppointSource> parseResponse(Object response) {
        // The response is cast to the list of cloud entries. A null or empty list, or a disabled
        // context, yields an empty result and leaves the previous source lists as they were.
        cloudEntries = (CloudSourceResponse) response;
        List<AppointSource> sources;
        if (isContextEnable()
                && cloudEntries != null
                && CollectionUtils.isNotEmpty(cloudEntries)) {
            //接诊医生当前医院
            loginDoctor.organText = AppSession.doctor.organText;
            // New lists on each parse, so a refresh replaces the previous results instead of
            // appending to them.
            appointSources = new ArrayList<>();
            inDoctorSources = new ArrayList<>();
            outSources = new ArrayList<>();
            buildSourceLists();
            sources = appointSources;
        } else {
            sources = Collections.emptyList();
        }
        return sources;
    }

    /**
     * Fills the three lists in step for each entry. The same inSource object goes into
     * appointSources and inDoctorSources, and the entry's outSource goes into outSources at the
     * same index.
     */
    private void buildSourceLists() {
        for (CloudSourceResponse.CloundEntry cloundEntry : cloudEntries) {
            //没有inSource时，由outSource复制生成
            if (cloundEntry.inSource == null) {
                // The copy gets an empty clinic address, the login doctor's id and appointment
                // source id 0.
                AppointSource appointSource = cloundEntry.outSource.clone();
                appointSource.setClinicAddr("");
                appointSource.setDoctorId(loginDoctor.getDoctorId());
                appointSource.setAppointSourceId(0);
                cloundEntry.inSource = appointSource;
            }
            inDoctorSources.add(cloundEntry.inSource);
            // inDoctor comes from the entry even for a copied source. A null entry doctor leaves
            // inDoctor null, which the rows show as 待选 and the click event marks as covering all
            // sources.
            cloundEntry.inSource.inDoctor = cloundEntry.doctor;
            //合并就诊医生的就诊时间
            appointSources.add(cloundEntry.inSource);
            outSources.add(cloundEntry.outSource);
        }
        // Joins the two sizes as text, so 3 and 3 are logged as 33.
        LogUtils.e("" + appointSources.size() + outSources.size());

    }

    @Override
    public BaseRecyclerViewAdapter<AppointSource> createAdapter(List<AppointSource> mDatas) {
        ArrayList<Integer> layouts = new ArrayList<>();
        layouts.add(R.layout.ngr_select_item_header_cloud_appoint_source);
        layouts.add(R.layout.ngr_select_item_clinic_source);
        AppointSourceAdapter allAdapter = new AppointSourceAdapter(mDatas, layouts);

        // The returned adapter uses only the clinic-source layout, and the fillViews below binds
        // its rows.
        BaseRecyclerViewAdapter<AppointSource> adapter = new BaseRecyclerViewAdapter<AppointSource>(mDatas, R.layout.ngr_select_item_clinic_source) {
            @Override
            public ArrayList bindDataToView(VH vh, int pos, AppointSource data) {
                return fillViews(vh, pos, data);
            }

            public ArrayList<Integer> fillViews(VH vh, int pos, AppointSource clinicAppointSource) {
                TextView startTime = (TextView) vh.getView(R.id.tv_date);
                TextView tvNum = (TextView) vh.getView(R.id.tv_num);
                StringBuilder sb = new StringBuilder();
                // Here the order number is hidden only for organ 1000352, whatever its value.
                if (clinicAppointSource.getOrganId() == 1000352) {
                    tvNum.setVisibility(View.GONE);
                } else {
                    tvNum.setVisibility(View.VISIBLE);
                }
                // Same time formatting as AppointSourceAdapter: the first five characters of the
                // part after the space in each time, joined by a dash.
                String[] startTimes = clinicAppointSource.getStartTime().split(" ");
                if (startTimes != null && startTimes.length == 2) {
                    sb.append(startTimes[1].substring(0, 5));
                    sb.append("-");
                }
                String[] endTimes = clinicAppointSource.getEndTime().split(" ");
                if (endTimes != null && endTimes.length == 2) {
                    sb.append(endTimes[1].substring(0, 5));
                }
                startTime.setText(sb.toString());
                tvNum.setText("" + clinicAppointSource.getOrderNum());
                // Sets tv_date again, this time through setLabelText with the 就诊时间 label before
                // the range.
                vh.setLabelText(R.id.tv_date, "就诊时间： ", sb.toString(), mActivity.getColorBase(R.color.ngr_textColorPrimary),
                        mActivity.getColorBase(R.color.ngr_textColorSecondary));

                // Receiving doctor shows 待选 when there is no inDoctor, 我 in blue when its id as
                // text equals the session doctor id, and otherwise the doctor's name.
                if (clinicAppointSource.inDoctor == null) {
                    vh.setLabelText(R.id.tv_accepteDoctor, "接诊医生： ", "待选", mActivity.getColorBase(R.color.ngr_textColorPrimary),
                            mActivity.getColorBase(R.color.ngr_textColorSecondary));
                } else {
                    if ((clinicAppointSource.inDoctor.doctorId + "").equals(AppSession.doctorId)) {
                        vh.setLabelText(R.id.tv_accepteDoctor, "接诊医生： ", "我",
                                mActivity.getColorBase(R.color.ngr_textColorPrimary),
                                mActivity.getColorBase(R.color.textColorBlue));
                    } else {
                        vh.setLabelText(R.id.tv_accepteDoctor, "接诊医生： ", clinicAppointSource.inDoctor.name, mActivity.getColorBase(R.color.ngr_textColorPrimary),
                                mActivity.getColorBase(R.color.ngr_textColorSecondary));
                    }
                }
                // With no inDoctor the hospital is the session doctor's organ text; otherwise it
                // is the source's own organ text.
                if (clinicAppointSource.inDoctor == null) {
                    vh.setLabelText(R.id.tv_hospital, "就诊医院： ", AppSession.doctor.getOrganText(),
                            mActivity.getColorBase(R.color.ngr_textColorPrimary),
                            mActivity.getColorBase(R.color.ngr_textColorSecondary));
                } else {
                    vh.setLabelText(R.id.tv_hospital, "就诊医院： ", clinicAppointSource.getOrganIdText(),
                            mActivity.getColorBase(R.color.ngr_textColorPrimary),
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

            public void handleItemClick(View view, int position, AppointSource data) {
                // Only positions that the fragment's adapter reports as view type 0 post an event;
                // other rows ignore the click.
                if (getAdapter().getItemViewType(position) == 0)
                    postAppointSourceEvent(data);
            }
        });

        return adapter;
    }

    /**
     * Builds the event for a clicked inSource and sends it only if that object is found in
     * inDoctorSources, because its index selects the matching outSource.
     */
    private void postAppointSourceEvent(AppointSource data) {
        AppointSourceEvent event = new AppointSourceEvent();
        // A source with no inDoctor is flagged as covering all sources, and its inDoctor falls
        // back to the login doctor below.
        event.isAllAppointSource = data.inDoctor == null;
        // The business type is passed through from the intent and defaults to 1.
        event.bussType = getActivity().getIntent().getIntExtra("KEY_DATA_INTEGER", 1);
        event.isCloud = true;
        // indexOf compares with equals; a miss returns -1 and no event is sent.
        int pos = inDoctorSources.indexOf(data);
        if (pos >= 0) {
            event.admissionDoctor = doctor;
            event.admissionNumSource = outSources.get(pos);
            event.inDoctorSource = data;
            event.inDoctor = data.inDoctor == null ? loginDoctor : data.inDoctor;
            //发送事件
            AppointSourceListener listener = ModuleDispatcher.getInstance().getLatest(AppointSourceListener.class);
            // When no listener is registered the event is dropped.
            if (listener != null) {
                listener.onAppointSourceEvent(event);
            }
        }
    }

    @Override
    public void setupHintView(HintViewFramelayout hintViewFramelayout) {
        int bustType = getActivity().getIntent().getIntExtra("KEY_DATA_INTEGER", 1);
        String no_schema = getString(R.string.ngr_select_appoint_no_source_hint);
        // Shows the no-source string as this list's empty state.
        hintViewFramelayout.refresh().showEmptyWithAction(-1, no_schema, null, null);
    }
}
