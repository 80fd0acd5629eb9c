/*
 * A patient search screen that keeps up to 20 recent search keys and shows them as list rows under
 * a clear-all header while the search box is empty. A key is submitted from the keyboard's search
 * action or by tapping a history row. Submitting moves the key to the front of the history, shows
 * a loading dialog and sends one request, chosen by the intent's "type" extra. The success
 * callbacks fill the shared patients list, swap the history adapter for a patient adapter and
 * toggle the empty view. Tapping a patient either opens patient info or posts the Patient on the
 * event bus and closes the screen. The history is read from preferences when the views are built
 * and written back in onDestroy.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.http.ResponseHandler;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.FindPatientsByName;
import com.syteza.ngaridoctor.action.FindPatientsByNameForFollowTask;
import com.syteza.ngaridoctor.action.FindSignPatientForSearch;
import com.syteza.ngaridoctor.action.SearchNotAddLabelPatientAction;
import com.syteza.ngaridoctor.http.request.FindLabelPatient;
import com.syteza.ngaridoctor.patient.data.DeletableTextAdapter;
import com.syteza.ngaridoctor.patient.data.PatientListAdapter;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;

import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/patient/searchpatient")
public class SearchPatientActivity extends SysFragmentActivity implements TextWatcher, TextView.OnEditorActionListener {
    /**
     * Starts the search with no extras, so onCreate falls back to type 0, opening patient info on
     * tap, and the plain by-name request.
     */
    public static void start(Context desActivity) {
        Intent intent = new Intent(desActivity, SearchPatientActivity.class);
        desActivity.startActivity(intent);
    }

    public static void startWithType(Context desActiviity, int intType, boolean isGoPatientInfo, boolean needFollow) {
        // Sets only the type and the two flags that onCreate reads; no labelName is put, so a type
        // 3 search started this way sends a null label name.
        Intent intent = new Intent(desActiviity, SearchPatientActivity.class);
        intent.putExtra("type", intType);
        intent.putExtra("isGoPatientInfo", isGoPatientInfo);
        intent.putExtra("needFollow", needFollow);
        desActiviity.startActivity(intent);
    }

    /**
     * 携带标签名启动搜索页
     */
    public static void startWithLabelType(Context desActiviity, int intType, boolean isGoPatientInfo, boolean needFollow, String labelName) {
        Intent intent = new Intent(desActiviity, SearchPatientActivity.class);
        intent.putExtra("labelName", labelName);
        intent.putExtra("type", intType);
        intent.putExtra("isGoPatientInfo", isGoPatientInfo);
        intent.putExtra("needFollow", needFollow);
        desActiviity.startActivity(intent);
    }

    /**
     * 携带标签名以 type 3 启动搜索页
     */
    public static void startWithLabel(Context desActiviity, String labelName) {
        // needFollow is read only by the type 0 branch of doSearch, so with type 3 it does not
        // change which request is sent.
        Intent intent = new Intent(desActiviity, SearchPatientActivity.class);
        intent.putExtra("type", 3);
        intent.putExtra("isGoPatientInfo", true);
        intent.putExtra("needFollow", true);
        intent.putExtra("labelName", labelName);
        desActiviity.startActivity(intent);
    }

    /**
     * Label name from the intent. Only the type 3 request sends it, and it is null when the
     * launcher passes none.
     */
    private String labelName;
    private PatientListAdapter patientAdapter;
    private View headerView;
    private SysEditText searchEdit;
    private ListView listView;
    private Button cancelButton;
    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyLabel;
    /**
     * Most-recent-first search keys, capped at 20 by addHistory. The same list object backs
     * historyAdapter, so edits show after notifyDataSetChanged or a fresh setAdapter.
     */
    private ArrayList<String> searchHistory;
    private DeletableTextAdapter historyAdapter;
    /**
     * Results of the latest search, indexed directly by list position once the history header has
     * been removed. doSearch replaces it with a new empty list on each call.
     */
    private List<Patient> patients;

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Page index sent with every request. Nothing here changes it from 0, so only the first page
     * is asked for.
     */
    private int pageIndex = 0;

    boolean ready = true;

    private InputMethodManager inputMethodManager;
    /**
     * Preference store for the history. It stays null when onCreate returns early, because
     * initHeader never runs in that case.
     */
    private PreferenceHelper cacheStore;


    /**
     * 搜索类型，决定使用的搜索接口；3 为查询 labelName 标签下的患者
     */
    private int searchType;
    private boolean goPatientInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_search);
        // When the session refuses the activity, onCreate stops after setContentView and leaves
        // the views, the history and the intent fields unset.
        if (!AppSession.getInstance().isActivityAllowed(this))
            return;
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        Intent intent = this.getIntent();
        // Missing extras default to opening patient info on tap, no follow-up variant, type 0 and
        // a null label name.
        goPatientInfo = intent.getBooleanExtra("isGoPatientInfo", true);
        needFollow = intent.getBooleanExtra("needFollow", false);
        labelName = intent.getStringExtra("labelName");
        searchType = intent.getIntExtra("type", 0);
        initViews();
    }

    private void initViews() {
        emptyLayout = (LinearLayout) findViewById(R.id.ll_quesheng);

        emptyImage = (ImageView) findViewById(R.id.imgempty);

        emptyLabel = (TextView) findViewById(R.id.lblempty);

        listView = (ListView) findViewById(R.id.lvsearchpatient);

        listView.setOnItemClickListener(mNoDoubleItemClickListener);

        cancelButton = (Button) findViewById(R.id.btncancel);
        cancelButton.setOnClickListener(mNoDoubleClickListener);
        searchEdit = (SysEditText) findViewById(R.id.edtsearchcontent);
        searchEdit.setDelIconShow(true);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(this);

        initHeader();
    }

    private void initHeader() {
        loadHistory();
        // The list is passed as parent only for layout params, with attachToRoot false. This lets
        // the list add the header later and remove it again.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_patient_item_header_search, listView, false);
        headerView.findViewById(R.id.tv_clear).setOnClickListener(mNoDoubleClickListener);
        // Shows the loaded history as soon as the screen opens.
        setHistoryVisible(true);
    }

    private void loadHistory() {
        cacheStore = new PreferenceHelper(getActivity(), AppConstants.SEARCH_PATIENT_CACHE);
        // The history is stored as a JSON array of strings; a missing or empty value starts an
        // empty list.
        String history = cacheStore.getString2(AppConstants.SEARCH_PATIENT_HISTORY, "");
        if (TextUtils.isEmpty(history)) {
            searchHistory = new ArrayList<>();
        } else {
            searchHistory = (ArrayList<String>) JsonParse.getInstance().parseList(history, String.class);
        }
        historyAdapter = new DeletableTextAdapter(getActivity(), searchHistory);
    }

    private void addHistory(String string) {
        // A repeated key moves to the front instead of being duplicated: with history [b, a],
        // adding a gives [a, b]. A new key arriving when 20 entries exist first drops the last,
        // oldest one, so the size never passes 20.
        if (searchHistory.contains(string)) {
            searchHistory.remove(string);
            searchHistory.add(0, string);
        } else {
            if (searchHistory.size() >= 20) {
                searchHistory.remove(searchHistory.size() - 1);
            }
            searchHistory.add(0, string);
        }
    }

    public void setHistoryVisible(boolean visible) {
        if (visible) {
            // Guards against stacking headers, since this runs every time the search text is
            // cleared.
            if (listView.getHeaderViewsCount() == 0) {
                listView.addHeaderView(headerView);
            }
            // With an empty history the header is still added, but the adapter already set is left
            // in place.
            if (CollectionUtils.isNotEmpty(searchHistory)) {
                listView.setAdapter(historyAdapter);
            }
        } else {
            // Removing both the header and the adapter is what lets showPatientList treat list
            // positions as indexes into patients.
            listView.removeHeaderView(headerView);
            listView.setAdapter(null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void resloveIntent(Intent intent) {

    }

    @Override
    public void handle(View v, Object param) {

    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.btncancel) {
            closeActivity();
        } else if (vId == R.id.tv_clear) {
            // Only the in-memory list is emptied. Preferences receive the empty list when
            // saveHistory runs in onDestroy.
            searchHistory.clear();
            setHistoryVisible(false);
        }
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The activity is finished here, and the super call still gets the key event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked view's id tells the row kinds apart: the delete icon or the text of a
        // history row, or a patient row.
        int vId = view.getId();
        // history rows sit below the header view, hence position - 1
        if (vId == R.id.iv_del) {
            // Removes the key in place; it also drops out of the saved history when onDestroy
            // writes it.
            searchHistory.remove(position - 1);
            historyAdapter.notifyDataSetChanged();
        } else if (vId == R.id.list_item) {
            // Drops the history adapter before searching. Setting the text fires onTextChanged,
            // but because the text is not empty the history is not brought back.
            listView.setAdapter(null);
            searchEdit.setText(searchHistory.get(position - 1));
            searchEdit.setSelection(searchHistory.get(position - 1).length());
            performSearch();
        } else if (vId == R.id.list_item_patient) {
            if (!goPatientInfo) {
                // With goPatientInfo false the screen acts as a picker: the chosen Patient goes to
                // EventBus subscribers and the activity closes.
                EventBus.getDefault().post(patients.get(position));
                finish();
            } else {
                PatientAvatarLoader.startPatientInfo(SearchPatientActivity.this, patients.get(position).getMpiId(), false);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the box brings the history back and hides the empty view. Non-empty text does
        // nothing until a search is submitted.
        if (TextUtils.isEmpty(s)) {
            setHistoryVisible(true);
            showEmptyView(false);
        }
    }

    private void doSearch(String infor) {
        // Reset before any request, so the type 3 success callback appends to an empty list.
        patients = new ArrayList<>();
        // A blank key sends no request, so the dialog opened by performSearch is dismissed here.
        if (StringUtils.isEmpty(infor)) {
            LoadingDialog.dismiss();
            showEmptyView(true);
            return;
        }
        // Type 0 sends a by-name request, or its follow-task variant when needFollow is set. Types
        // 1 and 2 send their own action classes. Type 3 posts a FindLabelPatient carrying
        // labelName. Any other value sends nothing.
        switch (searchType) {
            case 0:
                if (!needFollow) {
                    // The doctor id is held as a string and parsed to int for these requests; a
                    // non-numeric id throws NumberFormatException.
                    FindPatientsByName findPatients = new FindPatientsByName(this, Integer.parseInt(AppSession.doctorId), pageIndex, searchType, infor);
                    findPatients.setFailureListener(failListener);
                    findPatients.setSuccessListener(searchSuccessListener);
                    findPatients.request();
                } else {
                    FindPatientsByNameForFollowTask findPatientsByName = new FindPatientsByNameForFollowTask(this, Integer.parseInt(AppSession.doctorId), searchType, pageIndex, infor);
                    findPatientsByName.setFailureListener(failListener);
                    findPatientsByName.setSuccessListener(searchSuccessListener);
                    findPatientsByName.sendRequest();
                }
                break;
            case 1:
                FindSignPatientForSearch findSign = new FindSignPatientForSearch(this, Integer.parseInt(AppSession.doctorId), pageIndex, infor);
                findSign.setFailureListener(failListener);
                findSign.setSuccessListener(searchSuccessListener);
                findSign.request();
                break;
            case 2:
                SearchNotAddLabelPatientAction searchNotAddLabelPatientAction = new SearchNotAddLabelPatientAction(this, Integer.parseInt(AppSession.doctorId), pageIndex, infor);
                searchNotAddLabelPatientAction.setFailureListener(failListener);
                searchNotAddLabelPatientAction.setSuccessListener(searchSuccessListener);
                searchNotAddLabelPatientAction.execute();
                break;
            case 3:
                FindLabelPatient findLabelPatient = new FindLabelPatient();
                // The label request takes the doctor id as the raw string, without parsing it.
                findLabelPatient.doctorId = AppSession.doctorId;
                findLabelPatient.index = pageIndex;
                findLabelPatient.key = infor;
                findLabelPatient.labelName = labelName;
                JsonHttpUtil.postRequest(findLabelPatient, labelSuccessListener, labelFailListener);
                break;
            default:
        }
    }

    private void showPatientList() {
        // A new adapter is built for each result set. Hiding the history first removes the header
        // so positions line up with patients.
        patientAdapter = new PatientListAdapter(this,
                patients);
        setHistoryVisible(false);
        listView.setAdapter(patientAdapter);

    }

    private void showEmptyView(boolean b) {
        if (b) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.VISIBLE);

            emptyLabel.setText(R.string.ngr_patient_zhuanzhen_cannotsearchpatient);
            emptyImage.setBackgroundResource(R.drawable.ngr_patient_nowomen);
            listView.setVisibility(View.GONE);
        } else {

            emptyLayout.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);

            listView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Shared by the four action requests: it shows the empty view and closes the loading dialog.
     */
    private ResponseHandler.FailureListener failListener = new ResponseHandler.FailureListener() {

        @Override
        public void processFail(int errorCode, String msg) {
            showEmptyView(true);
            LoadingDialog.dismiss();
        }
    };
    private JsonHttpUtil.SuccessCallback labelSuccessListener = new JsonHttpUtil.SuccessCallback() {

        @Override
        public void onSuccess(Serializable result) {
            LoadingDialog.dismiss();
            hideKeyboard();
            // The result is cast straight to a Patient list. An empty list shows the empty view
            // and keeps whatever adapter the list already has.
            List<Patient> patientList = (ArrayList<Patient>) result;
            if (CollectionUtils.isNotEmpty(patientList)) {
                patients.addAll(patientList);
                showPatientList();
                showEmptyView(false);
            } else {
                showEmptyView(true);
            }
        }
    };

    private JsonHttpUtil.FailCallback labelFailListener = new JsonHttpUtil.FailCallback() {

        @Override
        public void onFail(int code, String msg) {
            LoadingDialog.dismiss();
            showEmptyView(true);
        }
    };


    private ResponseHandler.SuccessListener searchSuccessListener = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {

            LoadingDialog.dismiss();
            String resp = responseInfo.result;
            // Success is detected by finding "code":200 in the raw text before any parsing; any
            // other response shows the empty view.
            if (resp.indexOf("\"code\":200") != -1) {
                hideKeyboard();
                patients = new ArrayList<Patient>();

                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    JSONArray patientsArray = jsonObject
                            .getJSONArray("body");
                    LogUtils.e(patientsArray.toString() + "tostring");
                    List<Patient> tempPatients = (List<Patient>) JsonUtils
                            .fromJson(patientsArray.toString(),
                                    new TypeToken<List<Patient>>() {
                                    }.getType());

                    patients.addAll(tempPatients);

                    // The empty-view choice uses the raw array length. showPatientList still runs
                    // afterwards, even for an empty array or a JSON error, and installs an adapter
                    // over whatever patients holds.
                    if (patientsArray.length() > 0) {
                        showEmptyView(false);
                    } else {
                        showEmptyView(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showPatientList();
            } else {
                showEmptyView(true);
            }

        }

    };
    private boolean needFollow = false;
    private String searchKey = "";

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action starts a search. Other actions return false so their
        // default handling applies.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch();
            return true;
        }
        return false;
    }

    private void performSearch() {
        // The key is trimmed, so a key of only spaces skips the history and reaches doSearch as
        // blank.
        searchKey = searchEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(searchKey)) {
            addHistory(searchKey);
        }
        // The dialog is closed by doSearch for an empty key, or else by the success and failure
        // callbacks of the request sent in doSearch.
        LoadingDialog.show(this);
        doSearch(searchKey);
    }

    private void saveHistory() {
        // onCreate may return before the history store is set up
        if (cacheStore == null) {
            return;
        }
        // Serialized as JSON under the same key that loadHistory reads.
        String history = JsonParse.getInstance().getJsonFromObject(searchHistory);
        cacheStore.putString(AppConstants.SEARCH_PATIENT_HISTORY, history);
    }

    @Override
    public Object getInstanceParam(Object param) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The history is persisted only here, so edits made during the screen's life survive only
        // once it is destroyed.
        saveHistory();
    }

    private void hideKeyboard() {
        if (inputMethodManager != null) {
            // The decor view's window token hides the keyboard whichever view holds focus.
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
