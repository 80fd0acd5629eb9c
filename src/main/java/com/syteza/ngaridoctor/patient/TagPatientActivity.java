/*
 * Lists the patients that carry one label, whose name comes from the "tagname" extra, and lets the
 * doctor pick some or all of them for a group SMS or a batch follow-up. Pages of up to ten rows
 * come from FindPatientsByLabelForFollowTask into patientList, and refreshPatientList re-marks
 * checked rows after each page. The total from GetPatientNumByLabel fills the list header. A
 * selection is kept in one of two ways: as an explicit checkedPatients list, or, in select-all
 * mode, as the whole label minus the uncheckedPatients list. Event-bus messages from other screens
 * add a patient, clear the selection or reload the list; the registration made in onCreate is
 * undone in onDestroy.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.JsonUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.FindPatientsByLabelForFollowTask;
import com.syteza.ngaridoctor.action.GetPatientNumByLabel;
import com.syteza.ngaridoctor.event.PatientListRefresh;
import com.syteza.ngaridoctor.patient.data.PatientListAdapter;
import com.syteza.ngaridoctor.patient.event.SelectPatientsEvent;
import com.syteza.ngaridoctor.patient.widget.CreateModelDialog;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;

import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagPatientActivity extends SysFragmentActivity {
    /**
     * Offset of the first row of the next page. Each load-more adds 10 and a refresh resets it to
     * 0. Being static, it is shared by every instance and is also sent with the count request.
     */
    public static int pageOffset = 0;

    private LayoutInflater layoutInflater;
    private ListView patientListView;
    private PatientListAdapter patientAdapter;
    /**
     * Row count of the last page received; fewer than 10 marks it as the final page.
     */
    private int pageItemCount;
    /**
     * True while select-all is on. The selection is then totalCount patients minus
     * uncheckedPatients; when false, the selection is exactly checkedPatients.
     */
    private boolean selectMode;
    private LinearLayout signPatientButton;
    private LinearLayout backButton;
    private LinearLayout selectLayout;
    private LinearLayout rightButton;
    private LinearLayout searchBar;
    private LinearLayout bottomNormalBar;
    private LinearLayout bottomChangeBar;
    private TextView totalNumText;
    private TextView sendMessageText;
    private TextView rightText;
    private TextView groupSendText;
    private TextView batchVisitText;
    public HintViewFramelayout hintView;
    private List<Patient> patientList = new ArrayList<Patient>();
    /**
     * Picks what the send button does: group SMS when true, the follow-up action dialog when
     * false.
     */
    private boolean groupSendMode = true;
    private ArrayList<Patient> checkedPatients = new ArrayList<Patient>();
    private ArrayList<Patient> uncheckedPatients = new ArrayList<Patient>();
    private boolean firstLoad = true;
    private ArrayList<Patient> cachedPatients = new ArrayList<Patient>();

    private PtrClassicFrameLayout refreshFrame;

    private RefreshHandler refreshHandler;
    private TextView titleText;
    private String tagName;
    private ImageView topRightIcon;
    private CreateModelDialog actionDialog;
    private View headerView;
    private TextView headerNumText;
    /**
     * Set to true before every page request and to false when the request fails or returns a
     * non-200 result, so the next load-more asks for the same offset again instead of skipping a
     * page.
     */
    private boolean hasMorePages = true;
    private CheckBox chooseAllCheckBox;
    /**
     * Label total from the count request; select-all uses it to count the selection and it is
     * passed on to the send screens.
     */
    private int totalCount;
    private ResponseHandler
            .FailureListener countFailListener = new ResponseHandler
            .FailureListener() {
        @Override
        public void processFail(int code, String s) {

        }
    };
    private ResponseHandler
            .SuccessListener countSuccessListener = new ResponseHandler
            .SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> info) {
            // Success is found by searching the raw text for "code":200, and "body" then holds an
            // integer, so a count of 25 makes the header read "<tag>(25)".
            if (info.result.indexOf("\"code\":200") != -1) {
                try {
                    JSONObject json = new JSONObject(info.result);
                    totalCount = json.getInt("body");
                    LogUtils.i("tagname++++++" + totalCount);
                    headerNumText.setText(tagName + "(" + totalCount + ")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private ResponseHandler
            .FailureListener patientFailListener = new ResponseHandler
            .FailureListener() {
        @Override
        public void processFail(int code, String s) {
            // A failed page request shows the empty layout and hides both bottom bars only when
            // no patients are listed yet.
            if (patientList.isEmpty()) {
                bottomNormalBar.setVisibility(View.GONE);
                bottomChangeBar.setVisibility(View.GONE);
                refreshHandler.getHintViewFrame().showCustomEmpty(R
                                .layout.ngr_patient_layout_emptypatient,
                        null);
            }
            hasMorePages = false;
            refreshHandler.resetHeader();
            refreshHandler.refresh();
            hintView.hideLoading();

        }
    };
    private ResponseHandler
            .SuccessListener patientSuccessListener = new ResponseHandler
            .SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> info) {
            // Stops the pull and loading indicators before the result is checked, so they stop
            // even for a non-200 result.
            refreshHandler.resetHeader();
            refreshHandler.refresh();
            hintView.hideLoading();
            List<Patient> patients = null;
            if (info.result.indexOf("\"code\":200") != -1) {
                // Offset 0 is the first page, which replaces the list; any later page is appended.
                if (pageOffset == 0) {
                    patientList.clear();
                }
                try {
                    JSONObject json = new JSONObject(info.result);
                    JSONArray jua = json.getJSONArray("body");
                    pageItemCount = jua.length();

                    // The empty layout is shown only when the first page is empty; an empty later
                    // page keeps the rows already shown.
                    if (pageItemCount == 0 && pageOffset == 0) {
                        bottomNormalBar.setVisibility(View.GONE);
                        bottomChangeBar.setVisibility(View.GONE);
                        refreshHandler.getHintViewFrame().showCustomEmpty
                                (R
                                                .layout
                                                .ngr_patient_layout_emptypatient,
                                        null);
                    } else {
                        refreshHandler.getHintViewFrame().hideAll();
                    }
                    // A short page, for example 7 rows, turns load-more off. A final page of
                    // exactly 10 leaves it on, so one more request returns 0 rows and then turns
                    // it off.
                    if (pageItemCount < 10) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                    patients = (List<Patient>) JsonUtils.fromJson(jua.toString(), new
                            TypeToken<List<Patient>>() {
                            }.getType());

                    patientList.addAll(patients);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even if parsing failed, so check marks for the current selection are
                // applied to the rows that did arrive.
                refreshPatientList();
            } else {
                // A non-200 result keeps the offset from moving on at the next load-more.
                hasMorePages = false;
            }

        }
    };
    Handler handler = new Handler();
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int
                position, long id) {
            // Position 0 is the count header added in onCreate, so list row n maps to patientList
            // index n-1.
            if (position == 0) {
                return;
            }
            int i = position - 1;
            // In selectable mode a tap toggles the row. Under select-all the change is recorded as
            // an exception in uncheckedPatients; otherwise checkedPatients is edited directly.
            // Outside selectable mode the tap opens the patient's detail screen by mpiId.
            if (patientAdapter != null && patientAdapter.isSelectable())// 点击事件
            {
                // 单击状体的反选
                if (patientList.get(i).isIschecked()) {
                    patientList.get(i).setIschecked(false);
                    if (selectMode) {
                        uncheckedPatients.add(patientList.get(i));
                    } else {
                        checkedPatients.remove(patientList.get(i));
                    }

                } else// 正选
                {
                    if (selectMode) {
                        uncheckedPatients.remove(patientList.get(i));
                    } else {
                        checkedPatients.add(patientList.get(i));
                    }

                    patientList.get(i).setIschecked(true);

                }

                patientAdapter.setPatients(patientList);
                patientAdapter.notifyDataSetChanged();
                updateTitleText();
                updateSendButton();
            } else {
                // 执行详情代码
                PatientAvatarLoader.startPatientInfo(TagPatientActivity.this,
                        patientList.get(i).getMpiId(), false);
            }

        }
    };

    private void setAdapterSelectable(boolean selectable) {
        if (patientAdapter != null) {
            patientAdapter.setSelectable(selectable);
        }

    }

    /**
     * Builds mpiId sets from both selection lists and checks every loaded row that is explicitly
     * chosen, or, under select-all, not excluded. It only ever sets marks and never clears them.
     * For example, with select-all on and A excluded, a new page holding A and B checks B and
     * leaves A as it was.
     */
    private void refreshPatientList() {
        HashSet<String> mpiIdSet = new HashSet<String>();
        for (int m = 0; m < checkedPatients.size(); m++) {
            mpiIdSet.add(checkedPatients.get(m).getMpiId());
        }
        HashSet<String> uncheckedIdSet = new HashSet<String>();
        for (Patient unchecked : uncheckedPatients) {
            uncheckedIdSet.add(unchecked.getMpiId());
        }
        for (int k = 0; k < patientList.size(); k++) {
            Patient patient = patientList.get(k);
            if (mpiIdSet.contains(patient.getMpiId()) || (selectMode
                    && !uncheckedIdSet.contains(patient.getMpiId()))) {
                patient.setIschecked(true);
            }

        }
        if (patientAdapter != null) {

            patientAdapter.setPatients(patientList);
            patientAdapter.notifyDataSetChanged();
        } else {
            // The adapter is created on the first call, which onCreate makes while patientList is
            // still empty; later calls only push the list and redraw.
            patientAdapter = new PatientListAdapter(getActivity(), patientList,
                    false);
            patientListView.setAdapter(patientAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so the bus stops delivering events to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout
                .ngr_patient_activity_allpatient);
        // The label name is the page title, the header text and a parameter of both server
        // requests.
        tagName = getIntent().getStringExtra("tagname");
        bindViews();
        layoutInflater = LayoutInflater.from(this);
        EventBus.getDefault().register(this);
        refreshFrame = (PtrClassicFrameLayout) findViewById(R
                .id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler
                .ContentType.ListView);
        refreshHandler.setAutoRefresh(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        // The loading view stays up until the first page response, success or failure, hides it.
        hintView.showLoading();
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at the first page and turns load-more back on after a
                // short page turned it off.
                pageOffset = 0;
                refreshHandler.setLoadMoreEnabled(true);
                patientList.clear();
                loadPatients();
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The offset moves on only after a successful page; otherwise the same page is
                // requested again.
                if (hasMorePages) {
                    pageOffset = pageOffset + 10;
                }
                loadPatients();
            }
        });
        patientListView = refreshHandler.getListView();

        headerView = LayoutInflater.from(this).inflate(R
                .layout.ngr_patient_item_headerview_num, patientListView,
                false);
        headerNumText = (TextView) headerView.findViewById(R
                .id.num);
        // The header is added before refreshPatientList installs the adapter; older Android
        // versions reject a header added after setAdapter.
        patientListView.addHeaderView(headerView);
        patientListView.setOnItemClickListener(itemClickListener);
        refreshPatientList();
    }

    private void loadPatients() {
        // Reset for each request; the failure and non-200 paths set it back to false.
        hasMorePages = true;
        FindPatientsByLabelForFollowTask task = new
                FindPatientsByLabelForFollowTask(this, Integer
                .parseInt(AppSession.doctorId), tagName, pageOffset);
        task.setFailureListener(patientFailListener);
        task.setSuccessListener(patientSuccessListener);
        task.sendRequest();
    }

    private void bindViews() {
        chooseAllCheckBox = (CheckBox) findView(R.id
                .cb_chooseall);
        groupSendText = (TextView) findViewById(R.id
                .lblqunfa);
        batchVisitText = (TextView) findViewById(R.id
                .lbladdlable);
        batchVisitText.setText("批量随访");
        bottomChangeBar = (LinearLayout) findViewById(R.id
                .llbottomchange);
        bottomNormalBar = (LinearLayout) findViewById(R.id
                .llbottomnormal);
        sendMessageText = (TextView) findViewById(R.id
                .lblsendgroupmessage);
        hintView = (HintViewFramelayout) findViewById(R.id
                .idhintview);
        selectLayout = (LinearLayout) findViewById(R.id
                .llselect);
        rightText = (TextView) findViewById(R.id.lblright);
        rightText.setTextColor(getResources().getColor(R.color
                .white));
        rightText.setText(getResources().getString(R.string
                .cancel));
        // The cancel text is shown only during selection, and onKeyDown reads its visibility to
        // tell whether selection is active.
        rightText.setVisibility(View.GONE);
        backButton = (LinearLayout) findViewById(R.id
                .llback);
        rightButton = (LinearLayout) findViewById(R.id
                .llrigtht);
        searchBar = (LinearLayout) findViewById(R.id
                .llsearch);
        searchBar.setVisibility(View.VISIBLE);
        signPatientButton = (LinearLayout) findViewById(R.id
                .llsignpatient);
        totalNumText = (TextView) findViewById(R.id
                .lbltotalnum);
        topRightIcon = (ImageView) findViewById(R.id
                .iv_top_right);
        topRightIcon.setVisibility(View.VISIBLE);
        // Clicks on these views are sent to onClick.
        setClickableItems(new int[]{R.id
                .llback, R
                .id.llrigtht, R.id
                .llsearch,
                R
                        .id.llselect, R.id
                .lblsendgroupmessage, R.id.lblqunfa,
                R.id.lbladdlable});
        titleText = (TextView) findViewById(R.id.lblcenter);
        titleText.setText(tagName);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so the header total is updated after
        // returning from another screen.
        refreshTagCount();
    }

    private void refreshTagCount() {
        // 获取分组标签的个数
        requestTagCount();
    }

    private void requestTagCount() {
        GetPatientNumByLabel task = new GetPatientNumByLabel(this,
                Integer.parseInt(AppSession.doctorId), pageOffset, tagName);
        task.setFailureListener(countFailListener);
        task.setSuccessListener(countSuccessListener);
        task.request();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Enters batch follow-up selection. It clears any old picks, replaces the top-right icon
        // with cancel, swaps the bottom bars and turns off pull-to-refresh, because a refresh
        // clears patientList while rows are checked.
        if (i == R.id.lbladdlable) {
            selectMode = false;
            topRightIcon.setVisibility(View.GONE);
            checkedPatients.clear();
            groupSendMode = false;
            backButton.setVisibility(View.GONE);
            rightText.setVisibility(View.VISIBLE);
            bottomNormalBar.setVisibility(View.GONE);
            bottomChangeBar.setVisibility(View.VISIBLE);
            setAllChecked(false);
            updateSendButton();
            setAdapterSelectable(true);
            updateTitleText();
            refreshHandler.setRefreshEnabled(false);
        } else if (i == R.id.lblqunfa) {
            topRightIcon.setVisibility(View.GONE);
            checkedPatients.clear();
            groupSendMode = true;
            refreshHandler.setRefreshEnabled(false);
            selectMode = false;
            backButton.setVisibility(View.GONE);
            rightText.setVisibility(View.VISIBLE);
            bottomNormalBar.setVisibility(View.GONE);
            bottomChangeBar.setVisibility(View.VISIBLE);
            setAllChecked(false);
            setAdapterSelectable(true);
            updateTitleText();
        } else if (i == R.id.llrigtht || i == R
                .id.lblright) {
            // The top-right icon is visible only outside selection, so the same button opens the
            // label's add-patient screen in normal mode and cancels selection otherwise.
            if (topRightIcon.getVisibility() == View.VISIBLE) {
                openNoTagPatients();
            } else {
                exitSelectMode();
            }

        } else if (i == R.id.llback) {
            goBack();

        } else if (i == R.id.llsearch) {
            openSearch();

        } else if (i == R.id.llselect) {
            // Toggles select-all. setAllChecked empties both lists, so each toggle starts with no
            // explicit picks and no exclusions.
            selectMode = !selectMode;
            setAllChecked(selectMode);
            updateSendButton();

            chooseAllCheckBox.setChecked(selectMode);

        } else if (i == R.id.lblsendgroupmessage) {
            if (groupSendMode) {
                sendMessage();
            } else {
                // 批量发送的
                showSendDialog();
            }

        }
    }

    private void openNoTagPatients() {
        NoTagPatientActivity.start(this, tagName);
    }

    /**
     * Restores normal mode. It clears both selection lists and every check mark, turns row taps
     * back to opening details, turns refresh back on and shows the normal bottom bar.
     */
    private void exitSelectMode() {
        topRightIcon.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        refreshHandler.setRefreshEnabled(true);
        selectMode = false;
        uncheckedPatients.clear();
        checkedPatients.clear();
        setAllChecked(false);
        setAdapterSelectable(false);
        sendMessageText.setEnabled(false);
        sendMessageText.setTextColor(getResources().getColor
                (R.color.ngr_textColorSecondary));
        rightText.setVisibility(View.GONE);
        bottomNormalBar.setVisibility(View.VISIBLE);
        bottomChangeBar.setVisibility(View.GONE);
        refreshHandler.resetHeader();
        refreshHandler.refresh();
        chooseAllCheckBox.setChecked(false);
    }

    /**
     * Shows a bottom sheet with two actions. Both build a SelectPatientsEvent with group type 3,
     * the label, the select-all flag and the total, start the next screen, and post exitSelectMode
     * 1000 ms later instead of calling it at once.
     */
    private void showSendDialog() {
        actionDialog = new CreateModelDialog(this, R.style
                .create_model_dialog, new CreateModelDialog
                .OnDialogClickListener() {
            @Override
            public void onClick(View v) {
                int i = v.getId();
                if (i == R.id.tv_select) {
                    // 分组 此处传递的group类型为3
                    SelectPatientsEvent event = new SelectPatientsEvent
                            (checkedPatients, uncheckedPatients, 3, tagName,
                                    selectMode, totalCount);
                    RandomModelActivity.startWithEvent(TagPatientActivity.this,
                            event);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitSelectMode();
                        }
                    }, 1000);
                    actionDialog.dismiss();

                } else if (i == R.id.tv_create) {
                    // 新建的
                    actionDialog.dismiss();
                    SelectPatientsEvent event = new SelectPatientsEvent
                            (checkedPatients, uncheckedPatients, 3, tagName,
                                    selectMode, totalCount);
                    AddFollowUpActivity.start(TagPatientActivity.this, event);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitSelectMode();
                        }
                    }, 1000);
                } else if (i == R.id.tv_cancel) {
                    actionDialog.dismiss();
                }

            }
        });
        actionDialog.show();
        Window window = actionDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Full display width, pinned to the bottom with a transparent background, so the dialog
        // appears as a bottom sheet.
        params.width = getWindowManager().getDefaultDisplay().getWidth();
        params.height = actionDialog.getWindow().getAttributes().height;
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * A send is allowed only for 1 to 200 patients. Under select-all the count is derived: a total
     * of 250 with 60 excluded gives 190 (allowed), while 40 excluded gives 210 (refused).
     * Otherwise the explicit pick count is tested.
     */
    private boolean canSendGroup() {
        if (selectMode) {
            int num = totalCount - uncheckedPatients.size();
            if (num > 0 && num <= 200) {
                return true;
            }

        } else {
            if (checkedPatients.size() > 0 && checkedPatients.size() <= 200) {

                return true;
            }
        }
        return false;
    }

    private void sendMessage() {
        if (!canSendGroup()) {
            return;
        }
        // Exactly one explicit pick opens the single-chat screen with that Patient instead of the
        // group screen.
        if (!selectMode && checkedPatients.size() == 1) {
            // 发送单聊
            Intent intent = new Intent(getApplicationContext(),
                    SendSingleMessageActivity.class);
            intent.putExtra("patient", checkedPatients.get(0));
            startActivity(intent);
            return;
        }
        Intent intent = new Intent(getApplicationContext(),
                SendGroupMessageActivity.class);
        Bundle bundle = new Bundle();
        // The group screen receives the total, the select-all flag, type 3, the label and the
        // mpiIds of both lists, and rebuilds the selection from these extras.
        bundle.putInt("totalnum", totalCount);
        bundle.putBoolean("isshowlableall", selectMode);
        bundle.putInt("type", 3);
        bundle.putString("tagname", tagName);

        List<String> checkedMpiIds = new ArrayList<String>();
        for (Patient patient : checkedPatients) {
            checkedMpiIds.add(patient.getMpiId());
        }
        bundle.putStringArrayList("checked", (ArrayList<String>) checkedMpiIds);
        List<String> uncheckedMpiIds = new ArrayList<String>();
        for (Patient patient : uncheckedPatients) {
            uncheckedMpiIds.add(patient.getMpiId());
        }
        bundle.putStringArrayList("unchecked", (ArrayList<String>)
                uncheckedMpiIds);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    private void openSearch() {
        SearchPatientActivity.startWithLabel(getActivity(), tagName);
    }

    private void goBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // During selection, back only leaves selection, and returning before super keeps the
        // activity open. Otherwise finish() is called and super still runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (rightText.getVisibility() == View.VISIBLE) {
                exitSelectMode();
                return false;
            }
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Another screen can post this event to drop the current selection and return to normal mode.
     */
    public void onEventMainThread(PatientListRefresh refresh) {
        if (refresh != null) {
            exitSelectMode();
        }
    }

    /**
     * Reloads the first page and the label total. patientList is not cleared here; the success
     * handler clears it because the offset is 0.
     */
    public void onEventMainThread(RefreshData event) {
        if (event != null) {
            pageOffset = 0;
            refreshHandler.setLoadMoreEnabled(true);
            loadPatients();
            requestTagCount();
        }
    }

    /**
     * Adds a patient sent over the bus to the explicit picks. It is ignored under select-all and
     * refused with a toast if the mpiId is already picked. A patient found among the loaded rows
     * is swapped for the list's own instance and checked; one not loaded is still added, so a pick
     * can include rows that are not shown.
     */
    public void onEventMainThread(Patient p) {
        if (selectMode) {
            return;
        }
        for (int i = 0; i < checkedPatients.size(); i++) {
            if (checkedPatients.get(i).getMpiId().equals(p.getMpiId())) {
                ToastHelper.show("您已经选择了该患者", Toast.LENGTH_SHORT);
                return;
            }
        }

        for (int k = 0; k < patientList.size(); k++) {
            if (patientList.get(k).getMpiId().equals(p.getMpiId())) {
                p = patientList.get(k);
                p.setIschecked(true);
                patientList.set(k, p);
                break;
            }
        }
        checkedPatients.add(p);
        patientAdapter.notifyDataSetChanged();
        updateSendButton();
        updateTitleText();

    }

    /**
     * Colors and enables the send button from canSendGroup, so it is active only for 1 to 200
     * selected patients.
     */
    private void updateSendButton() {
        if (canSendGroup()) {
            sendMessageText.setTextColor(getResources().getColor
                    (R.color.textColorBlue));
            sendMessageText.setEnabled(true);
        } else {
            sendMessageText.setTextColor(getResources().getColor
                    (R.color.ngr_textColorSecondary));
            sendMessageText.setEnabled(false);
        }

    }

    /**
     * Clears both lists and sets every loaded row to the given state. Rows from later pages get
     * their marks from refreshPatientList while select-all is on. Both branches set the same label
     * and differ only in the send button color.
     */
    private void setAllChecked(boolean checked) {
        checkedPatients.clear();
        uncheckedPatients.clear();
        for (int i = 0; i < patientList.size(); i++) {
            patientList.get(i).setIschecked(checked);
        }
        patientAdapter.notifyDataSetChanged();
        if (checked) {
            totalNumText.setText(getResources().getString
                    (R.string.ngr_patient_choose_all));
            sendMessageText.setTextColor(getResources().getColor
                    (R.color.textColorBlue));
        } else {
            totalNumText.setText(getResources().getString
                    (R.string.ngr_patient_choose_all));
            sendMessageText.setTextColor(getResources().getColor
                    (R.color.ngr_textColorSecondary));
        }

    }

    /**
     * Sets the send button label from the mode and the counter text from the explicit picks; three
     * picks read "已选3人". Under select-all the counter stays on the select-all text.
     */
    private void updateTitleText() {
        if (groupSendMode) {
            sendMessageText.setText("群发短信");
        } else {
            sendMessageText.setText("批量随访");
        }
        totalNumText.setText("全选");
        if (!selectMode) {
            if (checkedPatients.size() > 0) {
                totalNumText.setText("已选" + checkedPatients.size() + "人");
            }
        }
    }

    /**
     * Required by the base activity; this screen does nothing with it.
     */
    @Override
    public void handle(View view, Object obj) {

    }

    @Override
    public Object getInstanceParam(Object param) {
        return null;
    }

    /**
     * Empty event type; receiving any instance on the bus reloads the first page and the total.
     */
    public static class RefreshData implements Serializable {

    }
}
