/*
 * Lists a doctor's bookable appointment sources under organ and profession header rows, and lets
 * the user pick one to open SelectAppointSourceByDate. onCreate reads the doctor from the intent.
 * A clinic doctor gets clinic sources only. Any other doctor gets loadAllSources, which fetches
 * grouped sources and then clinic sources and leaves the choice of view and tabs to
 * showSourcesByAvailability. Every list the user sees is held in normalSources, the one list the
 * single adapter displays. sourceType records which loader a pull-to-refresh should rerun. When a
 * load yields no rows, loadConsultStatus decides whether the empty view offers a transfer action.
 */
package com.syteza.ngaridoctor.select;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.component.j.ToastHelper;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.model.AppointSourceDate;
import com.syteza.ngaridoctor.http.model.GroupAppointResource;
import com.syteza.ngaridoctor.http.request.QueryConsultRequest;
import com.syteza.ngaridoctor.http.request.SearchDoctorDateSourcesWithFlagRequest;
import com.syteza.ngaridoctor.http.request.TotalByDoctorDateCloud;
import com.syteza.ngaridoctor.http.response.AppointGroupResourcelist;
import com.syteza.ngaridoctor.http.response.QueryConsultResponse;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

@Route(path = "/select/appointsource")
public class SelectAppointSource extends SysFragmentActivity {

    private RecyclerView recyclerView;
    private PtrClassicFrameLayout refreshFrame;
    /**
     * Required intent extra under KEY_DATA_SERIALIZABLE; onCreate dereferences it at once, so the
     * activity cannot start without it. It is also forwarded to the transfer route and to
     * SelectAppointSourceByDate.
     */
    Doctor doctor;
    /**
     * Read from KEY_DATA_INTEGER with a default of 1 and only passed on to
     * SelectAppointSourceByDate under the same key.
     */
    int       dataInteger;
    RefreshHandler refreshHandler;
    /**
     * Built once by updateAdapter over normalSources; later updates only notify it, so
     * normalSources is always changed in place with clear and addAll, never replaced.
     */
    BaseRecyclerViewAdapter<AppointSourceDate> adapter;
    /**
     * Last consult status reply, set by loadConsultStatus.
     */
    QueryConsultResponse queryConsultResponse;
    private RelativeLayout sourceTypeLayout;
    private TextView normalSourceView;
    private TextView clinicSourceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_select_activity_select_appoint_source);

        sourceTypeLayout = (RelativeLayout) findViewById(R.id.rl_source_type);
        dataInteger = getIntent().getIntExtra("KEY_DATA_INTEGER", 1);
        doctor = (Doctor) getIntent().getSerializableExtra("KEY_DATA_SERIALIZABLE");

        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        clinicSourceView = (TextView) findViewById(R.id.tv_clinic_source);
        normalSourceView = (TextView) findViewById(R.id.tv_normal_source);
        sourceHintView = (TextView) findViewById(R.id.tv_source_hint);

        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_select_selectappointsource));
        setupRefresh();

        // A clinic doctor goes straight to clinic mode. Other doctors get loadAllSources, which
        // sets sourceType itself from what comes back.
        if (!doctor.isClinic) {
            loadAllSources();
        } else {
            sourceType = SourceType.CLINIC;
            loadClinicSources();
        }

        // Logs the event only on a fresh start, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null) {
            EventStatistics.onEvent(this, "NRD_NRD_Source_select");
        }
        // Routes taps on the two source tabs to onClick.
        setClickableItems(new int[]{R.id.tv_normal_source, R.id.tv_clinic_source});
    }

    /**
     * Names the current loader: NORMAL reruns loadNormalSources, CLINIC reruns loadClinicSources
     * and ALL reruns loadAllSources. It is set by onCreate, the tab taps,
     * showSourcesByAvailability and the failure paths of loadAllSources.
     */
    enum SourceType {
        NORMAL, CLINIC, ALL
    }

    /**
     * Rows shown by the adapter, including header rows; the same list object for the activity's
     * lifetime.
     */
    private ArrayList<AppointSourceDate> normalSources = new ArrayList<>();
    /**
     * Flattened grouped rows from the first request in loadAllSources, kept apart so
     * showSourcesByAvailability can copy them into normalSources.
     */
    private ArrayList<AppointSourceDate> groupSources = new ArrayList<>();
    /**
     * Flat clinic sources from the second request in loadAllSources.
     */
    private ArrayList<AppointSourceDate> clinicSources = new ArrayList<>();
    private SourceType sourceType = SourceType.NORMAL;

    /**
     * Enables pull-to-refresh only, with no automatic refresh and no load-more. Each pull reruns
     * the loader that matches sourceType, so a tab tap or the outcome of loadAllSources changes
     * what a pull reloads.
     */
    private void setupRefresh() {
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {

                if (sourceType == SourceType.NORMAL) {
                    loadNormalSources();
                } else if (sourceType == SourceType.CLINIC) {
                    loadClinicSources();
                } else if (sourceType == SourceType.ALL) {
                    loadAllSources();
                }
            }
        });
    }

    /**
     * Empty-view action that opens the transfer application route with this doctor and the patient
     * extra from the starting intent.
     */
    ClickListener transferClickListener = new ClickListener() {
        @Override
        public void onClickInternal(View v) {
            ARouter.getInstance().build("/transfer/transferapplication").withSerializable("doctor", doctor).withSerializable("patient", getIntent().getSerializableExtra("patient")).navigation(getActivity());
        }
    };

    /**
     * Hint line above the list; assigned in onCreate and given text only by
     * showSourcesByAvailability.
     */
    private TextView sourceHintView;

    /**
     * Used only after a load leaves no rows. A transfer status of 1 adds an action button wired to
     * transferClickListener. Any other status, a null reply or a failed request shows the plain
     * empty view.
     */
    private void loadConsultStatus() {
        QueryConsultRequest request = new QueryConsultRequest();
        request.doctorId = doctor.getDoctorId() + "";
        JsonHttpUtil.request(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                queryConsultResponse = (QueryConsultResponse) serializable;
                if (queryConsultResponse != null && queryConsultResponse.getTransferStatus() == 1) {
                    refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_select_img_source_empty, getString(R.string.ngr_select_appoint_no_source_hint), "申请转诊", transferClickListener);
                } else {
                    refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_select_img_source_empty, getString(R.string.ngr_select_appoint_no_source_hint), null);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_select_img_source_empty, getString(R.string.ngr_select_appoint_no_source_hint), null);
            }
        });

    }

    /**
     * Loads the doctor's clinic sources as a flat list, groups them under headers with
     * groupSourcesByOrgan and shows them. It serves as the CLINIC loader for onCreate, the clinic
     * tab and pull-to-refresh.
     */
    private void loadClinicSources() {
        refreshHandler.getHintViewFrame().showLoading();
        TotalByDoctorDateCloud request = new TotalByDoctorDateCloud();
        request.doctorId = doctor.getDoctorId() + "";
        JsonHttpUtil.request(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                refreshHandler.refresh();
                refreshHandler.getHintViewFrame().hideLoading();
                // Cleared first so a refresh replaces the previous rows instead of appending to
                // them.
                normalSources.clear();
                normalSources.addAll((ArrayList<AppointSourceDate>) serializable);
                groupSourcesByOrgan();
                updateAdapter();

                // Checked after grouping, which adds headers only when there are sources, so an
                // empty reply still counts as empty here.
                if (!CollectionUtils.isNotEmpty(normalSources)) {
                    loadConsultStatus();
                }

            }
        }, new JsonHttpUtil.FailCallback() {
            // On failure normalSources and the adapter are left untouched, so the previous rows
            // stay on screen.
            @Override
            public void onFail(int code, String msg) {
                refreshHandler.refresh();
                refreshHandler.getHintViewFrame().hideLoading();
            }
        });
    }

    /**
     * Fetches the grouped sources first and requests the clinic sources only after that succeeds,
     * so both lists are fresh when showSourcesByAvailability runs. If either request fails,
     * sourceType becomes ALL, so the next pull-to-refresh repeats the whole chain.
     */
    private void loadAllSources() {
        SearchDoctorDateSourcesWithFlagRequest request = new SearchDoctorDateSourcesWithFlagRequest();
        request.doctorId = doctor.getDoctorId();
        request.includeCloudSource = 1;
        LoadingDialog.show(this.getActivity());
        JsonHttpUtil.request(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {

                refreshHandler.refresh();
                LoadingDialog.dismiss();
                AppointGroupResourcelist grouplist = (AppointGroupResourcelist) serializable;
                // Fills groupSources, not normalSources, so the rows on screen stay as they are
                // until showSourcesByAvailability decides what to show.
                groupSources.clear();
                // Flattens the server groups into one list of a header followed by that group's
                // date sources. For example, groups of 2 and 3 sources give 7 rows.
                for (GroupAppointResource resource : grouplist) {
                    //获取分组头部信息，拼装到列表
                    AppointSourceDate groupInfo = new AppointSourceDate();
                    groupInfo.setProfessionCode(resource.getOrganName());
                    groupInfo.setProfessionName(resource.getProfessionName());
                    groupInfo.setOragnIDText(resource.getOrganName());

                    groupSources.add(groupInfo);

                    //拼装分组依托机构和科室
                    groupSources.addAll(resource.getDateSource());
                }

                // Same request as loadClinicSources sends, but its result goes to clinicSources
                // instead of the displayed list.
                TotalByDoctorDateCloud request = new TotalByDoctorDateCloud();
                request.doctorId = doctor.getDoctorId() + "";
                JsonHttpUtil.request(request, new JsonHttpUtil.SuccessCallback() {
                    @Override
                    public void onSuccess(Serializable serializable) {
                        refreshHandler.refresh();
                        refreshHandler.getHintViewFrame().hideLoading();
                        clinicSources.clear();
                        clinicSources.addAll((ArrayList<AppointSourceDate>) serializable);

                        showSourcesByAvailability();

                    }
                }, new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int code, String msg) {
                        refreshHandler.refresh();
                        refreshHandler.getHintViewFrame().hideLoading();
                        sourceType = SourceType.ALL;
                    }
                });
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
                refreshHandler.refresh();
                sourceType = SourceType.ALL;
            }
        });
    }

    /**
     * Sends the same grouped request as loadAllSources but writes the header-and-source rows
     * straight into normalSources and shows them. It is used by the normal tab and by
     * pull-to-refresh in NORMAL mode, and an empty result hands over to loadConsultStatus.
     */
    private void loadNormalSources() {

        SearchDoctorDateSourcesWithFlagRequest request = new SearchDoctorDateSourcesWithFlagRequest();
        request.doctorId = doctor.getDoctorId();
        request.includeCloudSource = 1;
        LoadingDialog.show(this.getActivity());
        JsonHttpUtil.request(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                refreshHandler.refresh();
                LoadingDialog.dismiss();
                AppointGroupResourcelist grouplist = (AppointGroupResourcelist) serializable;
                // Cleared before the loop so repeated loads do not duplicate rows.
                normalSources.clear();
                for (GroupAppointResource resource : grouplist) {
                    //获取分组头部信息，拼装到列表
                    AppointSourceDate groupInfo = new AppointSourceDate();
                    groupInfo.setProfessionCode(resource.getOrganName());
                    groupInfo.setProfessionName(resource.getProfessionName());
                    groupInfo.setOragnIDText(resource.getOrganName());

                    normalSources.add(groupInfo);

                    //拼装分组依托机构和科室
                    normalSources.addAll(resource.getDateSource());

                }

                updateAdapter();
                if (!CollectionUtils.isNotEmpty(normalSources)) {
                    loadConsultStatus();
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
                refreshHandler.refresh();
            }
        });

    }

    /**
     * Regroups the flat normalSources in place. Each distinct pair of organ ID and profession code
     * gets one header row with the organ text and profession name, followed by its sources in
     * input order. Groups come out in the order each was first seen.
     */
    private void groupSourcesByOrgan() {
        LinkedHashMap<String, ArrayList<AppointSourceDate>> group = new LinkedHashMap<>();

        for (AppointSourceDate source : normalSources) {

            // The key is the organ ID and the profession code joined as text, so organ 12 with
            // code "03" keys as "1203".
            String groupId = source.getOragnID() + source.getProfessionCode();
            if (group.containsKey(groupId)) {
                //直接加入该组
                group.get(groupId).add(source);
            } else {
                //新建组并加入
                group.put(groupId, new ArrayList<AppointSourceDate>());
                // The header sets only the organ text and profession name and no doctor ID; the
                // adapter draws a row as a header when getDoctorID() is not above 0.
                group.get(groupId).add(new AppointSourceDate() {{
                    //创建组头部，记录分组信息
                    setOragnIDText(source.getOragnIDText());
                    setProfessionName(source.getProfessionName());
                }});

                group.get(groupId).add(source);
            }

        }

        // Rewrites normalSources in place so the adapter sees the grouped order. Example: A (organ
        // 1, code x), B (organ 2, code x) and C (organ 1, code x) become header 1x, A, C, header
        // 2x, B.
        normalSources.clear();
        for (String key : group.keySet()) {
            normalSources.addAll(group.get(key));
        }

    }

    /**
     * Runs once loadAllSources has both lists. If both have rows, it shows the tabs without a
     * hint, sets ALL and shows the grouped rows with the normal tab highlighted. Grouped rows
     * alone set NORMAL with a hint line. Clinic rows alone set CLINIC with a hint line and are
     * grouped here, since they arrive flat. If neither has rows, it hides the tabs and leaves the
     * empty view to loadConsultStatus.
     */
    private void showSourcesByAvailability() {
        if (CollectionUtils.isNotEmpty(groupSources) && CollectionUtils.isNotEmpty(clinicSources)) {
            sourceTypeLayout.setVisibility(View.VISIBLE);
            sourceHintView.setVisibility(View.GONE);
            sourceType = SourceType.ALL;
            normalSources.clear();
            normalSources.addAll(groupSources);
            highlightTab(normalSourceView);
            updateAdapter();
        } else if (CollectionUtils.isNotEmpty(groupSources) && !CollectionUtils.isNotEmpty(clinicSources)) {
            sourceTypeLayout.setVisibility(View.VISIBLE);
            sourceHintView.setVisibility(View.VISIBLE);
            sourceHintView.setText("*温馨提示：以下号源为普通号源");
            sourceType = SourceType.NORMAL;
            normalSources.clear();
            normalSources.addAll(groupSources);
            updateAdapter();
        } else if (!CollectionUtils.isNotEmpty(groupSources) && CollectionUtils.isNotEmpty(clinicSources)) {
            sourceTypeLayout.setVisibility(View.VISIBLE);
            sourceHintView.setVisibility(View.VISIBLE);
            sourceType = SourceType.CLINIC;
            sourceHintView.setText("*温馨提示：以下号源为云门诊号源");
            normalSources.clear();
            normalSources.addAll(clinicSources);
            groupSourcesByOrgan();

            updateAdapter();
        } else if (!CollectionUtils.isNotEmpty(groupSources) && !CollectionUtils.isNotEmpty(clinicSources)) {
            sourceTypeLayout.setVisibility(View.GONE);
            loadConsultStatus();

        }
    }

    /**
     * The first call builds the adapter with two row layouts, header first and source second.
     * Every later call only notifies it and switches from the hint view to the list.
     */
    private void updateAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            refreshHandler.getHintViewFrame().showContent();
            return;
        }
        ArrayList<Integer> types = new ArrayList<>();
        types.add(R.layout.ngr_select_item_group_header_resource);
        types.add(R.layout.ngr_select_item_appoint_resource);

        adapter = new SelectAppointSourceAdapter(normalSources, types);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<AppointSourceDate>() {

            @Override
            public void onItemClick(View view, int position, AppointSourceDate date) {
                // Only source rows, view type 1, react to taps; tapping a header does nothing. A
                // full source shows an alert. A cloud clinic source of the logged-in doctor is
                // refused with a toast. Any other source opens SelectAppointSourceByDate with the
                // source, the doctor and dataInteger.
                if (adapter.getItemViewType(position) == 1) {
                    if (date.getSourceNum() == 0) {
                        //号源约完,无法预约
                        ConfirmDialog.showAlert(SelectAppointSource.this.getActivity(), "该条排班的号源已全部约完", null);
                        return;
                    }
                    if (date.getCloudClinic() == 1 && doctor.getDoctorId().toString().equals(AppSession.doctorId)) {
                        //不能给自己发送远程门诊预约
                        ToastHelper.showShort("不能给自己发送远程门诊预约");
                        return;
                    }
                    Intent intent = new Intent(SelectAppointSource.this, SelectAppointSourceByDate.class);
                    intent.putExtra("KEY_DATA_SERIALIZABLE", date);
                    intent.putExtra("doctor", doctor);
                    intent.putExtra("KEY_DATA_INTEGER", dataInteger);

                    startActivity(intent);
                }

            }

        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sets sourceType before loading so a later pull-to-refresh reruns the same loader, then
     * highlights the tapped tab and reloads.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_normal_source) {
            sourceType = SourceType.NORMAL;
            highlightTab((TextView) v);
            loadNormalSources();
        } else if (v.getId() == R.id.tv_clinic_source) {
            sourceType = SourceType.CLINIC;
            highlightTab((TextView) v);
            loadClinicSources();
        }
    }

    /**
     * Resets both tabs to the gray style before styling the chosen one, so only the tapped tab
     * keeps the blue look.
     */
    private void highlightTab(TextView tv) {

        for (TextView textView : new TextView[]{normalSourceView, clinicSourceView}) {
            textView.setBackground(getResources().getDrawable(R.drawable.ngr_select_corner_reg_gray));
            textView.setTextColor(Color.parseColor("#818181"));
        }
        tv.setBackground(getResources().getDrawable(R.drawable.ngr_select_corner_reg_blue));
        tv.setTextColor(getResources().getColor(R.color.ngr_colorPrimary));
    }
}
