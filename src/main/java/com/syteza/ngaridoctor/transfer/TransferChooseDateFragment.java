/*
 * Shows a doctor's appointment source dates for a patient transfer and passes the chosen source,
 * patient and diagnosis on to TransferApplicationActivity. onStart fires three independent
 * requests: the transfer-center check, the source list and the transfer status. Their results meet
 * in the row click rules, the empty-list hint and the visibility of the add-sign and in-hospital
 * buttons. Tapping a bookable row opens the "/select/sourcelist" route, and an AppointSourceEvent
 * delivered through ModuleDispatcher opens the application screen. An EventBus ClearTopEvent
 * returns to the activity named by the clearTopClassName extra.
 */
package com.syteza.ngaridoctor.transfer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.ConsultSetDetailTask;
import com.syteza.ngaridoctor.callback.AppointSourceListener;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.http.CloudAppointApi;
import com.syteza.ngaridoctor.http.model.AppointSourceDate;
import com.syteza.ngaridoctor.http.model.GroupAppointResource;
import com.syteza.ngaridoctor.http.request.SearchDoctorDateSourcesWithFlagRequest;
import com.syteza.ngaridoctor.http.request.TotalByDoctorDateCloud;
import com.syteza.ngaridoctor.http.response.AppointGroupResourcelist;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.transfer.data.TransferSelectAppointSourceAdapter;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;
import eh.entity.mpi.TransferPatient;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferChooseDateFragment extends SysFragment {
    /**
     * The rows shown in the list: profession header rows mixed with date rows. After the first
     * showDates call this is the same list the adapter holds.
     */
    private ArrayList<AppointSourceDate> dateList;
    BaseRecyclerViewAdapter<AppointSourceDate> dateAdapter;
    RefreshHandler refreshHandler;
    private RecyclerView recyclerView;
    private String classCode;
    private String diagnosis;
    private String clearTopClassName;
    private ArrayList<String> pendingSourceIds = new ArrayList<String>();
    private Doctor doctor = null;
    private Patient patient = null;
    private TransferPatient transferPatient;
    private List<Otherdoc> otherDoctors = null;
    private TextView addSignView;
    private TextView inHospitalView;
    private TextView hintView;
    private View transferLayout;
    /**
     * Null until checkTransferCenterAccount answers. The row click handler treats null as not a
     * transfer-center account.
     */
    private Boolean isTransferCenter;//是否是转诊中心账号
    /**
     * Stays -1 until loadTransferStatus parses a status. The value 1 shows the transfer buttons
     * and the empty-list tip.
     */
    private int transferStatus = -1;

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_appoint_fragment_havesign;
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.ngr_appoint_zhuanzhen_yuyuezhuanzhendate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public void onDetach() {
        super.onDetach();
        // Balances the register in onAttach(Context), so onEventMainThread stops receiving events
        // once the fragment is detached.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment must be registered for ClearTopEvent to reach onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    public View getLayout() {
        return null;
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built with the application context, so the list view does not hold the activity.
        refreshHandler = new RefreshHandler(getActivity().getApplicationContext(), RefreshHandler.ContentType.RecylerView);
        recyclerView = refreshHandler.getRecyclerView();
        setupRefresh();

        LinearLayout rootView = (LinearLayout) findViewById(R.id.root_view);

        // Weight 1 lets the list take the space left by the other children of root_view.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        refreshHandler.getContentView().setLayoutParams(params);
        // Index 0 places the list above the views already inside root_view from the layout file.
        rootView.addView(refreshHandler.getContentView(), 0);

        addSignView = (TextView) findView(R.id.tv_addSign);
        hintView = (TextView) findView(R.id.tv_hint);
        inHospitalView = (TextView) findViewById(R.id.tv_inhospital);

        // These are the two ids that onClick handles.
        setClickableItems(new View[]{addSignView, inHospitalView});
        transferLayout = findViewById(R.id.maddtranferLayout);
        // Stays hidden until loadTransferStatus reports status 1 for a doctor who is not isClinic.
        transferLayout.setVisibility(View.GONE);
    }

    private void setupRefresh() {
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setPullRefreshEnabled(true);
        refreshHandler.setAutoRefresh(false);
        //列表刷新的监听
        refreshHandler.setOnRefreshListener(new RefreshHandler.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadAppointSources();
            }

        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // All extras are read here, before onStart runs. The doctor extra is required: it is
        // dereferenced below and by every request that onStart starts.
        Intent i = getActivity().getIntent();
        doctor = (Doctor) i.getSerializableExtra("doctor");
        patient = (Patient) i.getSerializableExtra("patient");
        clearTopClassName = i.getStringExtra("clearTopClassName");
        transferPatient = (TransferPatient) i.getSerializableExtra("transferandpatient");
        otherDoctors = (List<Otherdoc>) i.getSerializableExtra("docList");
        classCode = i.getStringExtra("classCode");
        diagnosis = i.getStringExtra("zhenduan");
        if (doctor.isClinic) {
            transferLayout.setVisibility(View.GONE);
        }

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_addSign) {
            openTransferApplication(1);

        } else if (id == R.id.tv_inhospital) {
            openTransferApplication(2);

        }
    }

    /**
     * type is 1 for an add-sign transfer and 2 for an in-hospital one. clinictype 1 marks an
     * application made without a chosen source, while a source selection sends 0.
     */
    private void openTransferApplication(int type) {
        Intent i = new Intent(getActivity(), TransferApplicationActivity.class);
        i.putExtra("doctor", doctor);
        i.putExtra("clinictype", 1);
        i.putExtra("transferType", type);
        i.putExtra("patient", patient);
        i.putExtra("transferandpatient", transferPatient);
        i.putExtra("isTransBack", getActivity().getIntent().getBooleanExtra("isTransBack", false));
        if (otherDoctors != null) {
            i.putExtra("docList", (Serializable) otherDoctors);
        }
        // The diagnosis and its classCode are forwarded only when the diagnosis is non-empty and
        // differs from 未确诊.
        if (!StringUtils.isEmpty(diagnosis) && !diagnosis.equals("未确诊")) {
            i.putExtra("zhenduan", diagnosis);
            i.putExtra("classCode", classCode);
        }

        startActivity(i);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The three requests are not chained, so they can finish in any order. A row tap before
        // the center check returns finds isTransferCenter still null, and the empty-list tip can
        // use a transferStatus of -1.
        checkTransferCenterAccount();
        loadAppointSources();
        loadTransferStatus();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // bindUntilEvent(DETACH) ends this subscription when the fragment detaches, so a later
        // attach subscribes again.
        ModuleDispatcher.getInstance().subscribe(AppointSourceListener.class, new AppointSourceListener() {
            @Override
            public void onAppointSourceEvent(AppointSourceEvent event) {
                onAppointSourceSelected(event);
            }
        }, bindUntilEvent(FragmentEvent.DETACH));

    }

    private void checkTransferCenterAccount() {
        // The dialog shown here is dismissed by whichever request callback calls
        // LoadingDialog.dismiss first.
        LoadingDialog.show(getActivity());
        ApiClient.getInstance().create(CloudAppointApi.class).getTransferTypeByDoctorId(doctor.doctorId)
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        // The response is expected to be a Boolean. Any other type throws a
                        // ClassCastException here.
                        handleResult((Boolean) o);
                    }

                    public void handleResult(@NonNull Boolean result) {
                        LoadingDialog.dismiss();
                        isTransferCenter = result;
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        LoadingDialog.dismiss();
                        // A failed check is treated as not a transfer-center account, so booking a
                        // source stays allowed.
                        isTransferCenter = false;
                    }
                });
    }


    /**
     * Path used for isClinic doctors. The response is taken as a flat list of dates, so no
     * profession header rows are built. A failure leaves the list unchanged.
     */
    private void loadCloudDates() {
        TotalByDoctorDateCloud request = new TotalByDoctorDateCloud();
        request.doctorId = "" + doctor.getDoctorId();
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                dateList = (ArrayList) response;
                showDates(dateList);
                // An empty or null result shows the plain empty layout, without the
                // transferStatus-dependent tip used on the other path.
                if (!CollectionUtils.isNotEmpty(dateList)) {
                    refreshHandler.getHintViewFrame().showEmptyLayout(R.layout.ngr_appoint_layout_empty_tranfersource, null);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int statusCode, String error) {

            }
        });
    }

    private void loadTransferStatus() {
        ConsultSetDetailTask task = new ConsultSetDetailTask(getActivity(), doctor.getDoctorId());
        //设置获取转诊状态失败监听器
        task.setFailureListener(new ResponseHandler.FailureListener() {

            @Override
            public void processFail(int code, String e) {
                // Only the dialog is closed on failure, so transferStatus and the button
                // visibility keep their previous values.
                LoadingDialog.dismiss();
            }
        });
        //设置获取转诊状态成功监听器
        task.setSuccessListener(new ResponseHandler.SuccessListener() {

            @Override
            public void processSuccess(ResponseInfo<String> info) {
                LoadingDialog.dismiss();
                String response = info.result;
                // Responses without the "code":200 text are skipped before any JSON parsing, which
                // leaves transferStatus unchanged.
                if (response.indexOf("\"code\":200") == -1) {
                    //fail
                } else {
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONObject body = json.getJSONObject("body");
                        int status = body.getInt("transferStatus");
                        transferStatus = status;
                        // The add-sign and in-hospital buttons show only for status 1 and a doctor
                        // who is not isClinic. For example, status 1 with isClinic true still
                        // hides them.
                        transferLayout.setVisibility(transferStatus == 1 && !doctor.isClinic ? View.VISIBLE : View.GONE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }
        });
        task.sendRequest();
    }


    /**
     * Builds the application intent for a source chosen elsewhere and sends the whole event under
     * KEY_DATA_SERIALIZABLE. The start time comes from admissionNumSource.
     */
    public void onAppointSourceSelected(AppointSourceEvent event) {

        Intent i = new Intent(getActivity(), TransferApplicationActivity.class);
        i.putExtra("time", event.admissionNumSource.getStartTime());
        i.putExtra("doctor", doctor);
        i.putExtra("isTransBack", getActivity().getIntent().getBooleanExtra("isTransBack", false));
        if (otherDoctors != null) {
            i.putExtra("docList", (Serializable) otherDoctors);
        }
        if (transferPatient != null) {
            i.putExtra("transferandpatient", transferPatient);
        }
        if (patient != null) {
            i.putExtra("patient", patient);
        }

        i.putExtra("clinictype", 0);
        // A cloud source whose in-doctor id is 0 is given the logged-in doctor's id.
        // AppSession.doctorId must be numeric, or parseInt throws.
        if (event.isCloud && event.inDoctorSource.getDoctorId() == 0) {
            event.inDoctorSource.setDoctorId(Integer.parseInt(AppSession.doctorId));
        }
        if (!StringUtils.isEmpty(diagnosis) && !diagnosis.equals("未确诊")) {
            i.putExtra("zhenduan", diagnosis);
            i.putExtra("classCode", classCode);
        }
        i.putExtra("KEY_DATA_SERIALIZABLE", event);
        startActivity(i);
    }

    public static class ClearTopEvent {

    }

    /**
     * EventBus calls this method on the main thread because of the onEventMainThread name.
     */
    public void onEventMainThread(ClearTopEvent event) {
        returnToClearTopActivity();
    }

    private void returnToClearTopActivity() {
        // With no clearTopClassName extra, the event is ignored.
        if (!StringUtils.isEmpty(clearTopClassName)) {
            Intent intent = new Intent();
            intent.setClassName(getContext(), clearTopClassName);
            intent.putExtra("ngr_flag_clear_top", true);
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity and
            // finishes every activity above it. The ngr_flag_clear_top extra goes along with it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

    }

    /**
     * Used for both the first load and pull-to-refresh. isClinic doctors take the flat cloud path
     * instead.
     */
    private void loadAppointSources() {
        if (doctor.isClinic) {
            loadCloudDates();
            return;
        }
        SearchDoctorDateSourcesWithFlagRequest req = new SearchDoctorDateSourcesWithFlagRequest();
        req.doctorId = doctor.getDoctorId();
        req.includeCloudSource = 1;
        req.appointType = 3;
        LoadingDialog.show(getActivity());
        JsonHttpUtil.postRequest(req, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                refreshHandler.refresh();
                LoadingDialog.dismiss();
                AppointGroupResourcelist resourcelist = (AppointGroupResourcelist) response;
                // The same list object is cleared and refilled. After the first showDates call it
                // is also the adapter's list, so the rows change before the adapter is notified.
                if (dateList == null) {
                    dateList = new ArrayList<>();
                }
                dateList.clear();
                // Each group becomes one header row followed by its date rows. For example, groups
                // with 3 and 2 dates give 7 rows: header, 3 dates, header, 2 dates. The header
                // stores the organ name in its profession-code field.
                for (GroupAppointResource resource : resourcelist) {
                    AppointSourceDate date = new AppointSourceDate();
                    date.setProfessionCode(resource.getOrganName());
                    date.setProfessionName(resource.getProfessionName());
                    dateList.add(date);
                    dateList.addAll(resource.getDateSource());
                }
                showDates(dateList);
                if (!CollectionUtils.isNotEmpty(dateList)) {
                    // The response can arrive after the fragment has left its activity, and
                    // inflating the empty view would then fail.
                    if (getActivity() == null) {
                        LogUtils.w("null++++");
                        return;
                    }

                    View layout = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_appoint_layout_empty_tranfersource, null);
                    // The no-source tip is shown only when transferStatus is 1. Because the status
                    // request runs in parallel, a status that has not yet arrived hides the tip.
                    if (transferStatus == 1) {
                        layout.findViewById(R.id.tv_nohouce_tip).setVisibility(View.VISIBLE);
                    } else {
                        layout.findViewById(R.id.tv_nohouce_tip).setVisibility(View.GONE);
                    }
                    refreshHandler.getHintViewFrame().setCustomEmptyView(layout);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int statusCode, String error) {
                LoadingDialog.dismiss();
                // A failure still calls refresh and leaves the rows already shown in place.
                refreshHandler.refresh();
            }
        });
    }

    /**
     * Builds the adapter only once. Later calls hand it the given rows and notify it, so row data
     * changes must happen before this call.
     */
    private void showDates(List<AppointSourceDate> sources) {
        if (dateAdapter != null) {
            dateAdapter.setDataList(sources);
            dateAdapter.notifyDataSetChanged();
            return;
        }
        // The first call copies the rows into a new list. From then on, dateList and the adapter
        // share that copy.
        dateList = new ArrayList<>();
        dateList.addAll(sources);
        ArrayList<Integer> layouts = new ArrayList<>();
        // The two item layouts, header first and then source row. Clicks open the source list only
        // for view type 1.
        layouts.add(R.layout.ngr_appoint_item_group_header_resource);
        layouts.add(R.layout.ngr_appoint_item_appoint_resource);

        dateAdapter = new TransferSelectAppointSourceAdapter(dateList, layouts);
        dateAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<AppointSourceDate>() {
            @Override
            public void onItemClick(View view, int position, AppointSourceDate item) {
                handleDateClick(view, position, item);
            }

            public void handleDateClick(View view, int position, AppointSourceDate item) {
                // Rows whose doctor ID is not positive do nothing when tapped.
                if (item.getDoctorID() <= 0) {
                    return;
                }

                // A cloud-clinic source is blocked when the logged-in doctor is the doctor whose
                // sources are listed.
                if (item.getCloudClinic() == 1 && Integer.parseInt(AppSession.doctorId) == doctor.getDoctorId()) {
                    ToastHelper.show(getActivity().getString(R.string.ngr_appoint_zhuanzhen_remotedoctornotself), Toast.LENGTH_SHORT);
                    return;
                }
                // A source with no numbers left shows a message instead of opening.
                if (item.getSourceNum() == 0) {
                    ToastHelper.showMessage(getActivity().getString(R.string.ngr_appoint_zhuanzhen_paibanyuewan));
                    return;
                }
                // A transfer-center account cannot book a source and is told to use an add-sign
                // transfer. A null isTransferCenter lets the tap through.
                if (isTransferCenter != null && isTransferCenter) {
                    new ConfirmDialog.AlertDialogBuilder(getContext()).setMessage("该账号是转诊中心账号，\n不可以申请有号转诊，\n如有需要请申请加号转诊").setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                    return;
                }
                if (dateAdapter.getItemViewType(position) == 1) {
                    // The tapped row and the doctor are passed to the "/select/sourcelist" route
                    // under the keys used in this fragment.
                    ARouter.getInstance().build("/select/sourcelist").withSerializable("KEY_DATA_SERIALIZABLE", item).withSerializable("doctor", doctor).navigation(TransferChooseDateFragment.this.getContext());
                }

            }

        });
        // The adapter is attached only once, on the first showDates call.
        recyclerView.setAdapter(dateAdapter);

    }


}
