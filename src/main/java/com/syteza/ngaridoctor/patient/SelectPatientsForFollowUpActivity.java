/*
 * Lets the doctor pick patients for a follow-up plan from a paged, filterable list, and hands the
 * choice back over EventBus. The incoming SelectPatientsEvent restores the filter, the label and
 * the selection. loadPage() then sends one of four list requests by patientType, and each list
 * success callback appends rows to items, refreshes row flags through syncRowSelection() and ends
 * the loading state. Selection has two modes: explicit picks kept in selectedPatients, or
 * all-selected with exclusions kept in unselectedPatients, and totalCount from fetchTotalCount()
 * backs the save check. Changing the filter through the title popup resets rows, counters and
 * selection before reloading, and Save posts a new SelectPatientsEvent and closes the screen.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler.FailureListener;
import com.android.sys.http.ResponseHandler.SuccessListener;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.CountNotAddLabelPatientAction;
import com.syteza.ngaridoctor.action.FindPatientsByLabelForFollowTask;
import com.syteza.ngaridoctor.action.FindSignedPatientsForFollowTask;
import com.syteza.ngaridoctor.action.FollowPatientListRequest;
import com.syteza.ngaridoctor.action.GetAllPatientNum;
import com.syteza.ngaridoctor.action.GetPatientNumByLabel;
import com.syteza.ngaridoctor.action.NotLabeledPatientRequest;
import com.syteza.ngaridoctor.action.RelationLabelRequest;
import com.syteza.ngaridoctor.action.SignPatientNumRequest;
import com.syteza.ngaridoctor.doctortag.DoctorTagStore;
import com.syteza.ngaridoctor.http.response_legency.FindAllConcernedPatientResponse;
import com.syteza.ngaridoctor.http.response_legency.FindNotAddLabelPatientResponse;
import com.syteza.ngaridoctor.http.response_legency.FindSignPatientByDoctorIdWithPageResponse;
import com.syteza.ngaridoctor.patient.data.SelectPatientsForFollowUpAdapter;
import com.syteza.ngaridoctor.patient.data.SelectPatientsForFollowUpAdapter.AdapterParam;
import com.syteza.ngaridoctor.patient.event.SelectPatientsEvent;
import com.syteza.ngaridoctor.popup.SelectPopup;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;

import eh.entity.mpi.Labels;
import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPatientsForFollowUpActivity extends SysFragmentActivity {

    private ImageView titleSpinner;
    /**
     * Filled by labelsCallback with each label's name and patient count.
     */
    private ArrayList<Labels> labels = new ArrayList<>();
    private TextView titleView;
    /**
     * Popup entries: the three fixed filters from initTitle(), then label names appended by
     * labelsCallback. A popup index maps straight to a position in this list.
     */
    private ArrayList<String> labelNames = new ArrayList<>();
    private PtrClassicFrameLayout frameLayout;
    private RefreshHandler refreshHandler;
    private PinnedSectionListView listView;
    private SelectPatientsForFollowUpAdapter adapter;
    private int patientType = 0;// 0：全部；1：已签约；2：未标签患者；3：按标签名称
    /**
     * Patient rows appended by the list callbacks since the last reset; header rows are not
     * counted. For filter 0 it works with otherCount to give the server offset in loadPage().
     */
    private int itemCount = 0;
    /**
     * Of itemCount, the rows appended under the "other" status. Every row of filters 1 to 3 counts
     * here too.
     */
    private int otherCount = 0;
    /**
     * All list rows, including the null-patient section headers added for filter 0. Passed to the
     * adapter in initAdapter(), and each change here is followed by
     * adapter.notifyDataSetChanged().
     */
    private ArrayList<AdapterParam> items = new ArrayList<>();
    private SelectPopup filterPopup;
    /**
     * Tracks whether the filter popup is showing, to choose the up or down arrow. The popup's
     * dismiss listener sets it back to false.
     */
    private boolean spinnerOpen;
    private int selectedFilterIndex;
    private String labelName;
    /**
     * Set by onLoadMore and cleared by endLoading(), so only one load-more request runs at a time.
     */
    private boolean loadingMore;
    /**
     * Explicit picks keyed by mpiId, used when allSelected is false. Insertion order is kept, so
     * toPatientList() returns patients in the order they were picked.
     */
    public LinkedHashMap<String, Patient> selectedPatients = new LinkedHashMap<>();
    /**
     * Patients excluded while allSelected is true, keyed by mpiId. syncRowSelection() clears the
     * flag of every row found here.
     */
    public HashMap<String, Patient> unselectedPatients = new HashMap<>();
    /**
     * Chooses the selection mode: true means every patient of the current filter is chosen except
     * those in unselectedPatients, and false means only those in selectedPatients.
     */
    boolean allSelected;
    private TextView selectCountView;
    private LinearLayout bottomLayout;
    private TextView saveView;
    /**
     * Last page from the all-patients request. loadPage() reads its two lists to choose which
     * group to ask for next, and pull-to-refresh clears it.
     */
    private FindAllConcernedPatientResponse.FindAllConcernedPatientBody body;
    CheckBox selectAllCheckBox;
    SelectPatientsEvent patientsEvent;
    /**
     * Patient count for the current filter, set by countCallback. It keeps its last value when a
     * count request fails.
     */
    int totalCount;

    /**
     * Puts the event under the key that readSelectionEvent() reads back.
     */
    public static void start(Context context, SelectPatientsEvent selectedPatients) {
        Intent intent = new Intent(context, SelectPatientsForFollowUpActivity.class);
        intent.putExtra("SelectPatientsEvent", selectedPatients);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. readSelectionEvent() runs first so that initTitle() sees the passed
        // labelName and fetchTotalCount() counts the passed filter type. initList() builds
        // refreshHandler and the adapter, and initFooter() finds the footer views, before
        // loadPage(0, true) and updateFooter() use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_select_patients_for_followup);
        readSelectionEvent();
        initTitle();
        initList();
        initFooter();
        loadPage(0, true);
        updateFooter();
        EventBus.getDefault().register(this);
        fetchTotalCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with register() in onCreate, so Patient events stop reaching this activity once
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Needs the SelectPatientsEvent extra that start(Context, SelectPatientsEvent) puts in; without
     * it the first getter call throws NullPointerException. Restores the mode, the filter and both
     * maps, so the screen reopens with the earlier selection.
     */
    private void readSelectionEvent() {
        patientsEvent = (SelectPatientsEvent) getIntent().getSerializableExtra("SelectPatientsEvent");
        selectedPatients = toOrderedPatientMap(patientsEvent.getmSelectedPatients());
        unselectedPatients = toPatientMap(patientsEvent.getUnSelectedPatients());
        allSelected = patientsEvent.isAllFlag();
        patientType = patientsEvent.getType();
        labelName = patientsEvent.getLabelName();

    }

    /**
     * Keys patients by mpiId. A null or empty list gives a new empty map, so callers never get
     * null, and a repeated mpiId keeps the last patient.
     */
    HashMap<String, Patient> toPatientMap(ArrayList<Patient> patients) {
        if (CollectionUtils.isNotEmpty(patients)) {
            HashMap<String, Patient> patientMap = new HashMap<>();
            for (Patient patient : patients) {
                patientMap.put(patient.getMpiId(), patient);
            }
            return patientMap;
        }
        return new HashMap<>();
    }

    /**
     * Same as toPatientMap(), but in a LinkedHashMap so that list order is kept for
     * selectedPatients. A repeated mpiId keeps its first position and takes the last patient.
     */
    LinkedHashMap<String, Patient> toOrderedPatientMap(ArrayList<Patient> patients) {
        if (CollectionUtils.isNotEmpty(patients)) {
            LinkedHashMap<String, Patient> patientMap = new LinkedHashMap<>();
            for (Patient patient : patients) {
                patientMap.put(patient.getMpiId(), patient);
            }
            return patientMap;
        }
        return new LinkedHashMap<>();
    }

    /**
     * Returns the map values in the map's iteration order; null or empty gives an empty list. Used
     * to pack both maps into the SelectPatientsEvent on save.
     */
    ArrayList<Patient> toPatientList(Map<String, Patient> patients) {
        if (patients == null || patients.isEmpty()) {
            return new ArrayList<Patient>();
        }
        ArrayList<Patient> patientArrayList = new ArrayList<Patient>();
        for (Map.Entry<String, Patient> entry : patients.entrySet()) {
            patientArrayList.add(entry.getValue());
        }
        return patientArrayList;
    }

    /**
     * Sends one page request for the current patientType. Filters 1 to 3 use startIndex directly.
     * Filter 0 ignores it after the first page, because items then holds header rows, so the
     * offset comes from the counters instead.
     */
    private void loadPage(int startIndex, boolean showProgress) {
        // The title must be set before the request, since the type-3 fetch in
        // loadPatientsByLabel(int, boolean) reads the label name back from titleView.
        titleView.setText(labelName);
        // Shows the footer again, since endLoading() or failCallback may have hidden it after an
        // empty or failed load.
        bottomLayout.setVisibility(View.VISIBLE);
        switch (patientType) {
            case 0:
                // Worked case: a first page of 3 scancode and 7 other rows leaves itemCount 10,
                // otherCount 7 and body.other non-empty, so the next call is loadAllPatients(2,
                // 7). A page of 10 scancode rows and no other rows gives loadAllPatients(1, 10).
                // When both lists of the last body are empty, neither branch sends anything.
                if (itemCount != 0) {
                    if (body.other != null && body.other.size() > 0) {
                        loadAllPatients(2, otherCount, showProgress);
                    } else if (body.scancode != null && body.scancode.size() > 0) {
                        loadAllPatients(1, itemCount - otherCount, showProgress);
                    }
                } else {
                    // With no rows loaded yet, group 1 is asked for from startIndex.
                    loadAllPatients(1, startIndex, showProgress);
                }
                break;
            case 1:
                loadSignedPatients(startIndex, showProgress);
                break;
            case 2:
                loadNotLabeledPatients(startIndex, showProgress);
                break;
            case 3:
                loadPatientsByLabel(startIndex, showProgress);
                break;
        }
    }

    private void initTitle() {
        titleView = (TextView) findViewById(R.id.title);
        titleSpinner = (ImageView) findViewById(R.id.title_spinner);
        // Default title when no label was passed. The order of the three labelNames entries below
        // fixes popup indices 0 to 2 used in showFilterPopup().
        if (StringUtils.isEmpty(labelName)) {
            labelName = getString(R.string.ngr_patient_allpatient);
        }
        String allPatients = getText(R.string.ngr_patient_allpatient).toString();
        labelNames.add(allPatients);
        String sign = getText(R.string.ngr_patient_signpatient).toString();
        labelNames.add(sign);
        String daizhuan = getText(R.string.ngr_patient_followup_weibiaoqianhuanzhe).toString();
        labelNames.add(daizhuan);

        // These ids, plus R.id.save registered in initFooter(), are the ones onClick(View)
        // handles.
        setClickableItems(new int[]{R.id.left, R.id.title, R.id.title_spinner, R.id.llsearch, R.id.cb_chooseall, R.id.select_count});
        // The label request is asynchronous, so label entries join labelNames only after
        // labelsCallback runs. A popup opened before that shows just the three fixed entries.
        fetchLabels();
    }

    private void initFooter() {
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        selectCountView = (TextView) findViewById(R.id.select_count);
        saveView = (TextView) findViewById(R.id.save);
        setClickableItems(new int[]{R.id.save});
        // The check box is also a click target, registered in initTitle(), and toggleSelectAll()
        // keeps its checked state equal to allSelected.
        selectAllCheckBox = (CheckBox) findView(R.id.cb_chooseall);
    }

    /**
     * Ends both the refresh and the load-more state after any list response. With no rows it hides
     * the footer and shows the empty view, and loadPage() shows the footer again on the next
     * request.
     */
    private void endLoading() {
        if (items.size() == 0) {
            bottomLayout.setVisibility(View.GONE);
            refreshHandler.getHintViewFrame().showEmpty(0, null, null, null);
        } else {
            refreshHandler.getHintViewFrame().showContent();
        }
        refreshHandler.refreshComplete();
        refreshHandler.loadMoreComplete();
        // Clearing the flag here lets the next scroll to the end request another page.
        loadingMore = false;
    }

    private void initList() {
        frameLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(frameLayout, RefreshHandler.ContentType.PinnedSectionListView);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh drops the loaded rows and counters but keeps both selection
                // maps and allSelected, so syncRowSelection() can re-mark rows as they come back.
                body = null;
                items.clear();
                itemCount = 0;
                otherCount = 0;
                adapter.notifyDataSetChanged();
                // Re-enabled because an earlier empty page may have switched load-more off.
                refreshHandler.setLoadMoreEnabled(true);
                loadPage(0, false);
            }
        });
        // Auto refresh is off, and onCreate sends the first request itself through loadPage(0,
        // true).
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        listView = refreshHandler.getPinnedSectionListView();
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Blocks a second page request until the first one is answered. endLoading() clears
                // the flag on both success and failure.
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                // items.size() is the right offset for filters 1 to 3, which add no header rows.
                // Filter 0 ignores it and uses its counters.
                loadPage(items.size(), false);
            }
        });
        initAdapter();
    }


    private void initAdapter() {
        int[] layoutIds = {R.layout.ngr_patient_item_pinner_title, R.layout.ngr_patient_item_select_patient_for_followup};
        adapter = new SelectPatientsForFollowUpAdapter(items, layoutIds, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back: with no explicit picks the screen closes at once, and otherwise a confirm dialog
        // asks first. In all-selected mode selectedPatients is empty, so the screen closes without
        // asking.
        if (id == R.id.left) {
            if (selectedPatients.size() == 0) {
                super.finish();
                return;
            }
            ConfirmDialog.show(this, getString(R.string.ngr_patient_followup_tuichuttishi), new DialogClickListener() {
                @Override
                public void onConfirm() {
                    finish();
                }
            });
        } else if (id == R.id.llsearch) {
            // Opens patient search with these extras. A Patient posted on EventBus while this
            // screen is registered is handled in onEventMainThread(Patient).
            Intent intent = new Intent(this, SearchPatientActivity.class);
            intent.putExtra("isGoPatientInfo", false);
            intent.putExtra("type", 0);
            intent.putExtra("needFollow", true);
            startActivity(intent);
        } else if (id == R.id.title || id == R.id.title_spinner) {
            // Flips the arrow state before showing the popup; the popup's dismiss listener resets
            // it.
            spinnerOpen = !spinnerOpen;
            titleSpinner.setImageResource(spinnerOpen ? R.drawable.ngr_patient_shangsanjiao : R.drawable.ngr_patient_xiasanjiao);
            showFilterPopup();
        } else if (id == R.id.save) {
            // Save is ignored when nothing would be chosen. All-selected example: totalCount 5
            // with 5 exclusions returns here, while 4 exclusions lets the event post. When
            // totalCount is still 0 and there are no exclusions, the size test fails, so saving
            // goes ahead.
            if (allSelected) {
                if (unselectedPatients.size() == totalCount && unselectedPatients.size() > 0) {
                    return;
                }
            } else {
                if (selectedPatients.size() == 0) {
                    return;
                }
            }
            // The event carries both lists, the filter type, labelName, the mode flag and
            // totalCount, so a later start() with this event restores the same state through
            // readSelectionEvent().
            EventBus.getDefault().post(new SelectPatientsEvent(toPatientList(selectedPatients), toPatientList(unselectedPatients), patientType,
                    labelName, allSelected, totalCount));
            finish();
        } else if (id == R.id.select_count || id == R.id.cb_chooseall) {
            toggleSelectAll();
        }
    }

    /**
     * Flips between the two selection modes for the loaded rows. Both maps are cleared either way,
     * so earlier explicit picks and exclusions are dropped.
     */
    private void toggleSelectAll() {
       // With no rows there is nothing to select, so the box is forced back to unchecked and
       // allSelected stays as it was.
       if(!CollectionUtils.isNotEmpty(items)){
           selectAllCheckBox.setChecked(false);
           return;
       }
        allSelected=!allSelected;
        selectAllCheckBox.setChecked(allSelected);
        int count = items.size();
        selectedPatients.clear();
        if (allSelected) {
            for (int i = 0; i < count; i++) {
                AdapterParam item = items.get(i);
                Patient patient = item.patient;
                // Rows of patients with an unfinished follow-up keep their current flag. Header
                // rows have a null patient and are skipped.
                if (patient != null && !patient.haveUnfinishedFollow) {
                    item.selected = true;
                }
            }
            unselectedPatients.clear();
            selectedPatients.clear();
        } else {
            // Every patient row is cleared, including those left alone when selecting.
            for (int i = 0; i < items.size(); i++) {
                AdapterParam item = items.get(i);
                Patient patient = item.patient;
                if (patient != null) {
                    item.selected = false;
                }
            }
            unselectedPatients.clear();
            selectedPatients.clear();
        }
        updateFooter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * A new popup is built on each open from the current labelNames, so labels that arrived later
     * are included, and selectedFilterIndex marks the current entry.
     */
    private void showFilterPopup() {
        filterPopup = new SelectPopup(this);
        filterPopup.show(titleView, labelNames, new SelectPopup.OnSelectListener() {
            @Override
            public void onItemSelected(int index, String label) {
                // Indices 0 to 2 are the fixed entries added in initTitle(). From index 3 on, entries
                // are label names, in the order labelsCallback appended them.
                selectedFilterIndex = index;
                titleSpinner.setImageResource(spinnerOpen ? R.drawable.ngr_patient_shangsanjiao : R.drawable.ngr_patient_xiasanjiao);
                switch (index) {
                    case 0:
                        patientType = 0;
                        labelName = getString(R.string.ngr_patient_allpatient);
                        resetForFilter();
                        loadPage(0, true);
                        break;
                    case 1:
                        patientType = 1;
                        labelName = getString(R.string.ngr_patient_signpatient);
                        resetForFilter();
                        loadPage(0, true);
                        break;
                    case 2:
                        patientType = 2;
                        labelName = getString(R.string.ngr_patient_followup_weibiaoqianhuanzhe);
                        resetForFilter();
                        loadPage(0, true);
                        break;
                    default:
                        patientType = 3;
                        // Label entries start at index 3, so this is the label that
                        // loadPatientsByLabel() later reads back from the title.
                        labelName = labelNames.get(index);
                        labelName = labelNames.get(index);
                        resetForFilter();
                        loadPage(0, true);
                        break;
                }
            }
        }, selectedFilterIndex);
        // Runs however the popup closes, with or without a pick, so the arrow always returns to
        // pointing down.
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleSpinner.setImageResource(R.drawable.ngr_patient_xiasanjiao);
                spinnerOpen = false;
            }
        });
    }

    /**
     * Resets the rows, the counters and both selection modes when the filter changes. Callers set
     * patientType and labelName first, because fetchTotalCount() here requests the total for the
     * new filter, and a type-3 total is looked up by labelName.
     */
    private void resetForFilter() {
        // Rows are cleared first, so the list shows nothing while the new filter loads.
        items.clear();
        // Asked here, after the caller set patientType and labelName. The answer arrives later in
        // countCallback.
        fetchTotalCount();
        selectedPatients.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        itemCount = 0;
        otherCount = 0;
        refreshHandler.setLoadMoreEnabled(true);
        selectedPatients.clear();
        unselectedPatients.clear();
        // Any filter change ends all-selected mode and unchecks the box, so the next filter starts
        // with nothing chosen.
        allSelected = false;
        selectAllCheckBox.setChecked(allSelected);
        updateFooter();
    }

    /**
     * Used by every list request and by the label request. It ends the loading state, then hides
     * the footer even when rows are already shown.
     */
    private FailureListener failCallback = new FailureListener() {
        @Override
        public void processFail(int code, String msg) {
            endLoading();
            bottomLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Handles filter 0. Scancode rows come first under one "scancode" header, then other rows
     * under one "other" header. Headers are added only at the start of each group, so later pages
     * continue the same section.
     */
    private SuccessListener patientListCallback = new SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> info) {
            // A parse exception is only printed; no rows are added and endLoading() is not
            // reached.
            ObjectMapper mapper = Config.jsonMapper;
            try {
                // Only a raw result containing a 200 code is parsed. Otherwise no rows are added,
                // but endLoading() still runs below.
                if (info.result.indexOf("\"code\":200") != -1) {
                    // Sets the date pattern on the shared Config.jsonMapper before the response's
                    // dates are read.
                    mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindAllConcernedPatientResponse response =
                            mapper.readValue(info.result, FindAllConcernedPatientResponse.class);
                    body = response.getBody();
                    // Example: a first page of 3 scancode and 7 other rows builds 12 items (a
                    // scancode header, 3 rows, an other header and 7 rows) and leaves itemCount 10
                    // and otherCount 7.
                    if (body.scancode != null) {
                        int count = body.scancode.size();
                        if (patientType == 0 && count > 0 && items.size() == 0) {//添加scancode分组标题
                            items.add(new AdapterParam(null, "scancode", false, false));
                        }
                        for (int i = 0; i < count; i++) {
                            items.add(new AdapterParam(body.scancode.get(i), "scancode", false, false));
                            itemCount++;
                        }
                    }
                    if (body.other != null) {
                        int count2 = body.other.size();
                        if (patientType == 0) {
                            if (count2 > 0 && items.size() == 0) {//添加other分组标题
                                items.add(new AdapterParam(null, "other", false, false));
                            } else if (count2 > 0 && items.get(items.size() - 1).status.equals("scancode")) {//添加other分组标题
                                items.add(new AdapterParam(null, "other", false, false));
                            }
                        }
                        for (int i = 0; i < count2; i++) {
                            items.add(new AdapterParam(body.other.get(i), "other", false, false));
                            itemCount++;
                            otherCount++;
                        }
                    }
                    // Load-more is switched off when the page has neither list, or when both lists
                    // are empty.
                    if (body.other == null && body.scancode == null) {
                        refreshHandler.setLoadMoreEnabled(false);
                    } else if (body.other != null && body.other.size() == 0 && body.scancode != null && body.scancode.size() == 0) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                }
                // syncRowSelection() runs after the rows are appended, so new rows take the flags
                // of the current selection mode.
                endLoading();
                syncRowSelection();
                adapter.notifyDataSetChanged();

            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles filter 1. Rows go under the "other" status with no header row, so items.size() stays
     * equal to the number of patients loaded and serves as the next offset.
     */
    private SuccessListener signPatientCallback = new SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> info) {
            ObjectMapper mapper = Config.jsonMapper;
            try {
                if (info.result.indexOf("\"code\":200") != -1) {
                    mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindSignPatientByDoctorIdWithPageResponse signPatientResponse = mapper.readValue(info.result, FindSignPatientByDoctorIdWithPageResponse.class);
                    if (signPatientResponse.getBody() != null && signPatientResponse.getBody().size() > 0) {
                        int count = signPatientResponse.getBody().size();
                        for (int i = 0; i < count; i++) {
                            items.add(new AdapterParam(signPatientResponse.getBody().get(i), "other", false, false));
                            itemCount++;
                            otherCount++;
                        }
                    }
                    // An empty body list switches load-more off.
                    if (signPatientResponse.getBody() != null && signPatientResponse.getBody().size() == 0) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                }
                endLoading();
                syncRowSelection();
                adapter.notifyDataSetChanged();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles filter 2 the same way as signPatientCallback, with rows read from a
     * FindNotAddLabelPatientResponse.
     */
    private SuccessListener notLabelCallback = new SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> info) {
            ObjectMapper mapper = Config.jsonMapper;
            try {
                if (info.result.indexOf("\"code\":200") != -1) {
                    mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindNotAddLabelPatientResponse response =
                            mapper.readValue(info.result, FindNotAddLabelPatientResponse.class);
                    if (response.getBody() != null && response.getBody().size() > 0) {
                        int count = response.getBody().size();
                        for (int i = 0; i < count; i++) {
                            items.add(new AdapterParam(response.getBody().get(i), "other", false, false));
                            itemCount++;
                            otherCount++;
                        }
                    }
                    if (response.getBody() != null && response.getBody().size() == 0) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                }
                endLoading();
                syncRowSelection();
                adapter.notifyDataSetChanged();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * EventBus calls this on the main thread for each posted Patient and adds it as an explicit
     * pick. Checks run in order: a patient with an unfinished follow-up, the limit of 200, then a
     * repeat by mpiId, each with its own toast.
     */
    public void onEventMainThread(Patient patient) {
        if (patient.haveUnfinishedFollow) {
            ToastHelper.showResource(R.string.ngr_patient_followup_yijingtianjiasuifang, Config.shortTimeout);
            return;
        }
        // The test is for exactly 200, the most this method lets the map reach, one pick at a
        // time.
        if (selectedPatients.size() == 200) {
            ToastHelper.showResource(R.string.ngr_patient_followup_xuanzeshangxian, Config.shortTimeout);
            return;
        }
        if (!(selectedPatients.isEmpty()) && (selectedPatients.get(patient.getMpiId()) != null)) {
            ToastHelper.showResource(R.string.ngr_patient_followup_yijingtianjiahuanzhe, Config.shortTimeout);
            return;
        }
        selectedPatients.put(patient.getMpiId(), patient);
        updateFooter();
        // In all-selected mode, updateFooter() and syncRowSelection() do not read
        // selectedPatients, so the new pick shows no change on screen.
        syncRowSelection();
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks for 10 rows from the given group and offset for the doctor in AppSession. showProgress
     * is true only from onCreate and filter changes; refresh and load-more pass false.
     */
    private void loadAllPatients(int type, int startIndex, boolean showProgress) {
        FollowPatientListRequest request = new FollowPatientListRequest(this,
                Integer.parseInt(AppSession.doctorId), type, startIndex, 10);
        request.setFailureListener(failCallback);
        request.setSuccessListener(patientListCallback);
        request.sendRequest();
        if (showProgress) {
            refreshHandler.getHintViewFrame().showLoading();
        }
    }

    /**
     * Same flow for signed patients; this request is given no page size here.
     */
    private void loadSignedPatients(int startIndex, boolean showProgress) {
        FindSignedPatientsForFollowTask signedPatientsRequest = new FindSignedPatientsForFollowTask(this,
                Integer.parseInt(AppSession.doctorId), startIndex);
        signedPatientsRequest.setFailureListener(failCallback);
        signedPatientsRequest.setSuccessListener(signPatientCallback);
        signedPatientsRequest.sendRequest();
        if (showProgress) {
            refreshHandler.getHintViewFrame().showLoading();
        }
    }

    /**
     * Same flow for patients without a label, 10 rows a page.
     */
    private void loadNotLabeledPatients(int startIndex, boolean showProgress) {
        NotLabeledPatientRequest notLabeledPatientRequest = new NotLabeledPatientRequest(this,
                Integer.parseInt(AppSession.doctorId), startIndex, 10);
        notLabeledPatientRequest.setFailureListener(failCallback);
        notLabeledPatientRequest.setSuccessListener(notLabelCallback);
        notLabeledPatientRequest.sendRequest();
        if (showProgress) {
            refreshHandler.getHintViewFrame().showLoading();
        }
    }

    /**
     * Refreshes the footer for the current mode. In explicit mode it shows the count of picks and
     * colors Save blue, or the primary color when there are none. In all-selected mode the text
     * stays the fixed default, and Save changes color only when every counted patient is excluded.
     */
    public void updateFooter() {
        // Fixed default text, kept for all-selected mode and for explicit mode with no picks.
        String selectCount = "全选";
        if (allSelected) {
            if (totalCount > 0 && unselectedPatients.size() == totalCount) {
                saveView.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
            }
        } else {
            if (selectedPatients.size() > 0) {
                selectCount = getString(R.string.ngr_patient_followup_gongjiren, selectedPatients.size());
                selectCountView.setText(selectCount);
                saveView.setTextColor(getResources().getColor(R.color.textColorBlue));
            } else {
                saveView.setTextColor(getResources().getColor(R.color.ngr_colorPrimary));
            }
        }
        selectCountView.setText(selectCount);
    }

    /**
     * The label fetch uses failCallback like the list requests, so a failed fetch also ends the
     * loading state and hides the footer.
     */
    private void fetchLabels() {
        RelationLabelRequest request = new RelationLabelRequest(this, AppSession.doctorId);
        request.setFailureListener(failCallback);
        request.setSuccessListener(labelsCallback);
        request.fetchRelationLabels();
    }

    /**
     * Each filter type has its own count request, all answered by countCallback. Type 3 counts by
     * labelName, so it must be set first, and a type outside 0 to 3 sends nothing.
     */
    private void fetchTotalCount() {
        if (patientType == 0) {
            GetAllPatientNum request = new GetAllPatientNum(this, Integer.parseInt(AppSession.doctorId),
                    0);
            // Count failures are ignored, leaving totalCount unchanged.
            request.setFailureListener(ignoredFailCallback);
            request.setSuccessListener(countCallback);
            request.request();
        } else if (patientType == 1) {
            SignPatientNumRequest request = new SignPatientNumRequest(this,
                    Integer.parseInt(AppSession.doctorId), 0);
            request.setFailureListener(ignoredFailCallback);
            request.setSuccessListener(countCallback);
            request.fetchSignPatientNum();
        } else if (patientType == 2) {
            CountNotAddLabelPatientAction request =
                    new CountNotAddLabelPatientAction(this, Integer.parseInt(AppSession.doctorId), 0);
            request.setFailureListener(ignoredFailCallback);
            request.setSuccessListener(countCallback);
            request.execute();
        } else if (patientType == 3) {
            GetPatientNumByLabel mRequest = new GetPatientNumByLabel(this, Integer.parseInt(AppSession.doctorId),
                    0, labelName);
            mRequest.setFailureListener(ignoredFailCallback);
            mRequest.setSuccessListener(countCallback);
            mRequest.request();
        }
    }

    private FailureListener ignoredFailCallback = new FailureListener() {
        @Override
        public void processFail(int code, String msg) {
        }
    };

    /**
     * Reads the body as an array of [name, count] pairs and stores the raw array in
     * DoctorTagStore. It then appends each name to labelNames after the three fixed entries, in
     * the order received.
     */
    private SuccessListener labelsCallback = new SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> info) {
            if (info.result.indexOf("\"code\":200") != -1) {
                try {
                    JSONObject jsonObject = new JSONObject(info.result);
                    JSONArray jsonArray = jsonObject.getJSONArray("body");
                    DoctorTagStore doctorTagStore = new DoctorTagStore(getApplicationContext());
                    doctorTagStore.setDoctorTag(jsonArray.toString());
                    // A JSONException stops the loop; pairs read before it stay in both lists.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Labels labels = new Labels();
                        JSONArray array = jsonArray.getJSONArray(i);
                        labels.setLabelsName(array.getString(0));
                        labels.setLabelsCount(array.getInt(1));
                        SelectPatientsForFollowUpActivity.this.labels.add(labels);
                        labelNames.add(array.getString(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private SuccessListener countCallback = new SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> info) {
            if (info.result.indexOf("\"code\":200") != -1) {
                try {
                    JSONObject jsonObject = new JSONObject(info.result);
                    LogUtils.e(info.result);
                    // totalCount is what the Save check and updateFooter() compare with the number
                    // of exclusions.
                    totalCount = jsonObject.getInt("body");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The label is read from titleView, which loadPage() has just set to labelName, so filter 3
     * asks for the chosen label's patients.
     */
    private void loadPatientsByLabel(int startIndex, boolean showProgress) {
        FindPatientsByLabelForFollowTask request = new FindPatientsByLabelForFollowTask(this, Integer.parseInt(AppSession.doctorId)
                , titleView.getText().toString(), startIndex);
        request.setFailureListener(failCallback);
        request.setSuccessListener(searchCallback);
        request.sendRequest();
        if (showProgress) {
            refreshHandler.getHintViewFrame().showLoading();
        }
    }

    /**
     * Handles filter 3 as signPatientCallback does, reading the reply as a
     * FindNotAddLabelPatientResponse.
     */
    private SuccessListener searchCallback = new SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> info) {
            ObjectMapper mapper = Config.jsonMapper;
            try {
                if (info.result.indexOf("\"code\":200") != -1) {
                    mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindNotAddLabelPatientResponse response =
                            mapper.readValue(info.result, FindNotAddLabelPatientResponse.class);
                    if (response.getBody() != null && response.getBody().size() > 0) {
                        int count = response.getBody().size();
                        for (int i = 0; i < count; i++) {
                            items.add(new AdapterParam(response.getBody().get(i), "other", false, false));
                            itemCount++;
                            otherCount++;
                        }
                    }
                    if (response.getBody() != null && response.getBody().size() == 0) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                }
                endLoading();
                syncRowSelection();
                adapter.notifyDataSetChanged();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Recomputes every patient row's flag from the map of the current mode, skipping header rows.
     * Example in all-selected mode: with one excluded mpiId loaded, that row is cleared and each
     * other loaded row is marked.
     */
    private void syncRowSelection() {
        if (allSelected) {
            int len = items.size();
            for (int j = 0; j < len; j++) {
                AdapterParam item = items.get(j);
                if (item.patient != null) {
                    String mpiId = item.patient.getMpiId();
                    Patient match = unselectedPatients.get(mpiId);
                    if (match != null) {
                        item.selected = false;
                    } else {
                        item.selected = true;
                    }
                }

            }
        } else {
            // Explicit mode: a row is marked only when its mpiId is in selectedPatients, so picks
            // made on earlier pages or restored from the event show up as their rows load.
            int len = items.size();
            for (int j = 0; j < len; j++) {
                AdapterParam item = items.get(j);
                if (item.patient != null) {
                    String mpiId = item.patient.getMpiId();
                    Patient match = selectedPatients.get(mpiId);
                    if (match != null) {
                        item.selected = true;
                    } else {
                        item.selected = false;
                    }
                }
            }
        }
    }
}
