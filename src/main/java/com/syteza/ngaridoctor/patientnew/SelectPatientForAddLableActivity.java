/*
 * Shows the doctor's patients as a paged, pull-to-refresh list where rows can be ticked, and posts
 * the ticked set on EventBus when the confirm text is tapped. onCreate takes any already-chosen
 * patients from the intent, builds the views and refresh handler, then requests the first page and
 * the total patient count. Each page response is appended to patients, rows whose mpiId matches a
 * selected patient are marked checked, and the adapter is created or notified. queryOffset is
 * shared between the refresh and load-more listeners and the response handlers: it moves forward
 * by 10 per page and steps back when a page fails. Patients picked in the search screen come back
 * as EventBus Patient events and join the same selection.
 */
package com.syteza.ngaridoctor.patientnew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.hintview.StickyNavLayout;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.JsonUtils;
import com.android.syslib.R;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.FindAllPatientsByDoctorIdTask;
import com.syteza.ngaridoctor.action.GetAllPatientNum;
import com.syteza.ngaridoctor.patient.SearchPatientActivity;
import com.syteza.ngaridoctor.patientnew.adapter.PatientlistForSelectlaberAdapter;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;

import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectPatientForAddLableActivity extends SysFragmentActivity {
    /**
     * Last state reported by the sticky nav layout; only state 1 turns pull-to-refresh on in the
     * refresh handler.
     */
    private int scrollState = 1;
    private StickyNavLayout stickyNavLayout;
    private PatientlistForSelectlaberAdapter patientAdapter;
    private PtrFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Backing rows for the adapter; the adapter is built on this same list, so it is cleared and
     * appended in place and then notified.
     */
    private List<Patient> patients = new ArrayList<Patient>();
    private LinearLayout bottomChangeLayout;
    private TextView centerTitleText, sendGroupText;
    private LinearLayout backLayout;
    private RefreshHandler mRefreshHandler;
    private LinearLayout searchLayout;
    private TextView patientCountText;
    private TextView totalNumText;
    private int patientCount;
    /**
     * Replaced in onCreate by the intent's list; this is the collection posted on EventBus when
     * the doctor confirms.
     */
    private ArrayList<Patient> selectedPatients = new ArrayList<Patient>();
    private ArrayList<Patient> deselectedPatients = new ArrayList<Patient>();
    /**
     * When true, toggling a row records the change in deselectedPatients instead of editing
     * selectedPatients.
     */
    private boolean trackDeselections = false;
    private int pageNumber = 1;
    private int reserved = 0;
    private String allPatientsLabel = "全部患者";
    /**
     * Row offset sent with each page request, in steps of 10. For example, two load-mores give 20,
     * and a failed third load-more moves 30 back to 20.
     */
    private int queryOffset = 0;

    /**
     * The list is cast to Serializable here and read back as an ArrayList in onCreate, so an
     * ArrayList satisfies both casts.
     */
    public static void launch(Context context, List<Patient> list) {
        Intent intent = new Intent(context, SelectPatientForAddLableActivity.class);
        intent.putExtra("patientlist", (Serializable) list);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_selectpatientforlable);
        // Registered before any request is sent so Patient events from the search screen reach
        // onEventMainThread; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initViews();
        // When the intent carries a non-empty selection, the count label and the confirm color
        // start in their selected state.
        selectedPatients = (ArrayList<Patient>) getIntent().getSerializableExtra("patientlist");
        if (CollectionUtils.isNotEmpty(selectedPatients)) {
            totalNumText.setText("已选(" + selectedPatients.size() + "人)");
            sendGroupText.setTextColor(getResources().getColor(R.color.ngr_colorPrimary));
        }
        // Must run before loadPatients, because the success callback uses mRefreshHandler.
        initRefresh();
        loadPatients();
        loadPatientCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        bottomChangeLayout = (LinearLayout) findViewById(R.id.llbottomchange);
        centerTitleText = (TextView) findViewById(R.id.lblcenter);
        sendGroupText = (TextView) findViewById(R.id.lblsendgroupmessage);
        totalNumText = (TextView) findViewById(R.id.lbltotalnum);
        centerTitleText.setText("标签组详情");
        backLayout = (LinearLayout) findViewById(R.id.llback);
        searchLayout = (LinearLayout) findViewById(R.id.ll_searchnew);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        patientCountText = (TextView) findViewById(R.id.tv_tag_namenumber);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.material_style_ptr_frame);
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerview);
        stickyNavLayout = (StickyNavLayout) findViewById(R.id.mStickyNavLayout);
        setClickableItems(new int[]{R.id.llback, R.id.lblsendgroupmessage});
        stickyNavLayout.setOnScollListener(new StickyNavLayout.OnScrollListener() {
            @Override
            public void onScroll(float percent, int x, int y) {
                // Pull-to-refresh is allowed only while the sticky layout reports x at 0; any
                // other value disables it.
                if (x == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }

            }

            @Override
            public void onStateChanged(int scrollState) {
                SelectPatientForAddLableActivity.this.scrollState = scrollState;
                if (SelectPatientForAddLableActivity.this.scrollState == 1) {
                    mRefreshHandler.setRefreshEnabled(true);
                } else {
                    mRefreshHandler.setRefreshEnabled(false);
                }
                LogUtils.e(scrollState + "  onStateChanged " + scrollState);
            }
        });
        // A rate of 0 is passed for the sticky layout's top translation.
        stickyNavLayout.setMaxTopTranslationYRate(0f);
    }

    public void initRefresh() {
        // Auto refresh is off because onCreate calls loadPatients itself.
        mRefreshHandler = new RefreshHandler(getActivity(), refreshLayout, recyclerView);
        mRefreshHandler.setAutoRefresh(false);
        mRefreshHandler.setLoadMoreEnabled(true);
        mRefreshHandler.setRefreshEnabled(true);
        mRefreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                mRefreshHandler.getHintViewFrame().reset();
                mRefreshHandler.resetHeader();
                mRefreshHandler.refresh();
                // A zero offset makes the success handler replace the rows instead of appending to
                // them.
                queryOffset = 0;
                // Turned back on because an earlier short page may have disabled load-more.
                mRefreshHandler.setLoadMoreEnabled(true);
                if (null != patientAdapter) {
                    // Clears the visible rows at once, so stale rows are gone before the new first
                    // page arrives.
                    patients.clear();
                    patientAdapter.notifyDataSetChanged();
                }
                loadPatients();
            }
        });
        mRefreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Advances by one page of 10; the failure handler and the non-200 branch undo this
                // step.
                queryOffset += 10;
                loadPatients();
            }
        });
        recyclerView.setBackgroundColor(ActivityCompat.getColor(getActivity(), R.color.ngr_windowBackground));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    public void loadPatients() {
        FindAllPatientsByDoctorIdTask findPatients = new FindAllPatientsByDoctorIdTask(SelectPatientForAddLableActivity.this, Integer.parseInt(AppSession.doctorId), queryOffset);
        findPatients.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String message) {
                // A failed first page empties the list. A failed later page keeps its rows and
                // moves the offset back, so the next load-more asks for the same page again.
                if (queryOffset == 0) {
                    patients.clear();
                    if (null != patientAdapter)
                        patientAdapter.notifyDataSetChanged();
                }
                if (queryOffset >= 10)
                    queryOffset -= 10;
            }
        });
        findPatients.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> rsp) {
                // The refresh header is reset whether or not the body reports success.
                mRefreshHandler.resetHeader();
                mRefreshHandler.refresh();
                // Success is detected by searching the raw text for code 200, without parsing. Any
                // other response only rolls the offset back.
                if (rsp.result.indexOf("\"code\":200") != -1) {
                    List<Patient> list = null;
                    if (queryOffset == 0) {
                        patients.clear();
                    }
                    try {
                        list = (List<Patient>) JsonUtils.fromJson(
                                new JSONObject(rsp.result).getJSONArray("body").toString(),
                                new TypeToken<List<Patient>>() {
                                }.getType());
                        int len = list.size();
                        // An empty first page hides the bottom bar and the search entry and shows
                        // the empty-patient layout. An empty later page leaves the existing rows
                        // visible.
                        if (len == 0 && queryOffset == 0) {
                            bottomChangeLayout.setVisibility(View.GONE);
                            searchLayout.setVisibility(View.GONE);
                            mRefreshHandler.getHintViewFrame().showEmpty(R.layout.ngr_patient_layout_emptypatient, null);
                        } else {
                            bottomChangeLayout.setVisibility(View.VISIBLE);
                            searchLayout.setVisibility(View.VISIBLE);
                            mRefreshHandler.getHintViewFrame().hide();
                        }
                        // A page with fewer than 10 rows is taken as the last one. For example, 7
                        // rows at offset 20 switch load-more off.
                        if (len < 10) {
                            mRefreshHandler.setLoadMoreEnabled(false);
                        }
                        // If the JSON fails to parse, nothing is appended, but the check-marking
                        // and adapter refresh below still run.
                        patients.addAll(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //判断集合中是否包含选中的list
                    for (int i = 0; i < patients.size(); i++) {
                        for (int j = 0; j < selectedPatients.size(); j++) {
                            if (patients.get(i).getMpiId().equals(selectedPatients.get(j).getMpiId())) {
                                Patient patient = patients.get(i);
                                patient.setIschecked(true);
                                patients.set(i, patient);
                                break;
                            }
                        }
                    }
                    refreshAdapter();
                } else if (queryOffset >= 10) {
                    queryOffset -= 10;
                }
            }
        });
        findPatients.sendRequest();

    }

    /**
     * The adapter is created on the first successful page, sharing the patients list. Later pages
     * only notify it.
     */
    private void refreshAdapter() {
        if (null != patientAdapter) {
            patientAdapter.notifyDataSetChanged();
        } else {
            patientAdapter = new PatientlistForSelectlaberAdapter(SelectPatientForAddLableActivity.this, patients, R.layout.ngr_patient_item_forselectlable, false);
            recyclerView.setAdapter(patientAdapter);
            patientAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position, Object obj) {
                    toggleSelection(v, position, (Patient) obj);
                }

                // Flips the row's checked flag. In the default mode, checking adds the row's
                // Patient object to selectedPatients and unchecking removes it with List.remove,
                // which matches by equals. The confirm color and the selected-count label are then
                // refreshed from selectedPatients.
                public void toggleSelection(View view, int pos, Patient patient) {
                    if (null != patientAdapter) {
                        if (patients.get(pos).isIschecked()) {
                            patients.get(pos).setIschecked(false);
                            if (trackDeselections) {
                                deselectedPatients.add(patients.get(pos));
                            } else {
                                selectedPatients.remove(patients.get(pos));
                            }
                        } else {
                            if (trackDeselections) {
                                deselectedPatients.remove(patients.get(pos));
                            } else {
                                selectedPatients.add(patients.get(pos));
                            }
                            patients.get(pos).setIschecked(true);
                        }
                        // Primary color signals that confirming will post a selection; the
                        // secondary color shows there is nothing to send.
                        if (selectedPatients.size() > 0) {
                            sendGroupText.setTextColor(getResources().getColor(R.color.ngr_colorPrimary));
                        } else {
                            sendGroupText.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
                        }
                        totalNumText.setText("已选(" + selectedPatients.size() + "人)");
                        patientAdapter.notifyDataSetChanged();
                    }
                }
            });


        }
    }

    public void loadPatientCount() {
        GetAllPatientNum getAllPatientNum = new GetAllPatientNum(SelectPatientForAddLableActivity.this, Integer.parseInt(AppSession.doctorId), 0);
        getAllPatientNum.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String message) {

            }
        });
        getAllPatientNum.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> rsp) {
                try {
                    JSONObject json = new JSONObject(rsp.result);
                    // The body is read as one integer, the doctor's total patient count, and shown
                    // beside the all-patients label. Failures and parse errors leave the label
                    // unchanged.
                    patientCount = json.getInt("body");
                    patientCountText.setText(allPatientsLabel + "(" + patientCount + ")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        getAllPatientNum.request();
    }


    /**
     * Receives clicks for the two ids registered through setClickableItems in initViews.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llback) {
            finish();
        } else if (v.getId() == R.id.lblsendgroupmessage) {
            // Confirming with nothing selected does nothing and keeps the screen open. Otherwise
            // the list object itself is posted and the activity closes.
            if (CollectionUtils.isNotEmpty(selectedPatients)) {
                EventBus.getDefault().post(selectedPatients);
                finish();
            }
        }
    }

    private void openSearch() {
        // Passes the negation of searchEnabled, which is false while the field keeps its initial
        // true.
        SearchPatientActivity.startWithType(getActivity(), 0, !searchEnabled, false);
    }

    private boolean searchEnabled = true;

    /**
     * Handles a Patient posted on EventBus, delivered on the main thread. A patient whose mpiId is
     * already in selectedPatients is rejected with a toast. If the patient is in a loaded row,
     * that row's instance is checked and added, so the row shows a tick. Otherwise the event
     * object is added as received and gets ticked later if a loaded page contains it.
     */
    public void onEventMainThread(Patient event) {
        Patient patient = event;
        for (int i = 0; i < selectedPatients.size(); i++) {
            if (selectedPatients.get(i).getMpiId().equals(patient.getMpiId())) {
                ToastHelper.show("您已经选择了该患者", Toast.LENGTH_SHORT);
                return;
            }
        }
        for (int i = 0; i < patients.size(); i++) {
            if (patients.get(i).getMpiId().equals(patient.getMpiId())) {
                patient = patients.get(i);
                patient.setIschecked(true);
                patients.set(i, patient);
                break;
            }
        }
        selectedPatients.add(patient);
        if (selectedPatients.size() > 0) {
            sendGroupText.setTextColor(getResources().getColor(R.color.ngr_colorPrimary));
        } else {
            sendGroupText.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        }
        // This label text differs from the one in toggleSelection by a space before the
        // parenthesis.
        totalNumText.setText("已选 (" + selectedPatients.size() + "人)");
        if (null != patientAdapter) {
            patientAdapter.notifyDataSetChanged();
        }
    }
}
