/*
 * Lets the doctor pick a tentative diagnosis by searching diseases. Each text change starts a
 * fresh search at offset 0 against DiseaseSearchRequest for the doctor's organ. Load-more fetches
 * the next page of 20 and appends it to diseases, which DiseaseAdapter shows. Picking a row,
 * tapping the right title button or pressing continue-to-add all return through finishWithResult:
 * a RESULT_OK intent carrying zhenduan and classCode. A global layout listener slides the hint
 * panel when the soft keyboard appears or hides.
 */
package com.syteza.ngaridoctor.transfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.DiseaseSearchRequest;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.transfer.data.DiseaseAdapter;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.Diseas;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第一步编辑病症。
 */
@Route(path = "/transfer/firststepdiagnosis")
public class FirstStepDiagnosisActivity extends SysFragmentActivity implements TextWatcher {
    private TextView titleView;
    private SysEditText searchEdit;
    private LinearLayout backLayout;
    private ArrayList<Diseas> diseases;
    private ListView listView;
    private Diseas selectedDisease;//选中的疾病
    private LinearLayout hintLayout;
    private DiseaseAdapter diseaseAdapter;
    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    /**
     * Reset to 0 for each new keyword and raised by 20 per load-more.
     */
    public int offset;
    /**
     * Set to false after a failure or a non-200 code, so the next load-more does not advance
     * offset and retries the same page. Each new request sets it back to true.
     */
    private boolean loadMore = true;
    /**
     * Only one search is kept in flight. searchDiseases cancels the previous request before
     * sending a new one.
     */
    private DiseaseSearchRequest diseaseRequest = null;
    private int organId;
    private TextView rightTextView;
    private InputMethodManager inputMethodManager;
    private boolean isClinic;
    /**
     * Decides the right button's label and the code it returns. It is normalized to "" when the
     * extra is absent.
     */
    private String defaultType;
    private ScrollView scrollView;

    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If defaultType equals the unclear-check string, the button returns that label with
            // code "Z03.900". Otherwise it returns the unconfirmed label with code "0".
            if (defaultType.equals(getResources().getString(R.string.ngr_appoint_unclear_check))) {
                finishWithResult(getResources().getString(R.string.ngr_appoint_unclear_check), "Z03.900");
            } else {
                finishWithResult(getString(R.string.ngr_appoint_unconfirmed), "0");
            }
        }
    };

    /**
     * This entry point puts no isClinic extra, so isClinic reads false for screens started this
     * way.
     */
    public static void startForResult(Activity context,int requstCode,String defaultType){
        Intent intent = new Intent(context,FirstStepDiagnosisActivity.class);
        intent.putExtra("defaultType",defaultType);
        context.startActivityForResult(intent,requstCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_appoint_activity_tentativediagnosis);
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }

        AppSession.getInstance();
        organId = AppSession.doctor.getOrgan();
        findViews();
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.ListView);
        // Pull-to-refresh, auto refresh and load-more all start disabled. onTextChanged enables
        // load-more once a non-empty key is typed.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // For example, the first page is at offset 0 and scrolling down requests offset
                // 20, then 40. After a failure, offset stays where it was.
                if (loadMore) {
                    offset += 20;
                }
                String key = searchEdit.getText().toString();
                // Load more searches the text untrimmed, the same as onTextChanged.
                searchDiseases(key);
            }
        });
        listView = refreshHandler.getListView();

        // Normalizing to "" keeps the equals checks below from throwing on null and selects the
        // unconfirmed label.
        defaultType = getIntent().getStringExtra("defaultType");
        if (defaultType == null) {
            defaultType = "";
        }
        initSearch();
        setClickableItems(R.id.btn_continue_to_add);
        initScrollListener();
    }

    private void initScrollListener() {
        scrollView = (ScrollView) findViewById(R.id.ll_root);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        scrollView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = scrollView.getRootView().getHeight();
                        // The keyboard height is the root height minus the visible frame. For
                        // example, with 1920 − 1100 = 820 > 100 the keyboard counts as shown and
                        // the hint moves up 100 px. translationY is absolute, so repeated layouts
                        // do not add up.
                        int keypadHeight = screenHeight - (r.bottom - r.top);
                        if (keypadHeight > 100) {
                            // 软键盘显示
                            hintLayout.animate().translationY(-100).setDuration(500).start();
                        } else {
                            // 软键盘隐藏
                            hintLayout.animate().translationY(100).setDuration(500).start();
                        }
                    }
                }
        );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initSearch() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        rightTextView.setVisibility(View.VISIBLE);
        if (defaultType.equals(getResources().getString(R.string.ngr_appoint_unclear_check))) {
            rightTextView.setText(getResources().getString(R.string.ngr_appoint_unclear_check));
        } else {
            String text = getString(R.string.ngr_appoint_unconfirmed);
            rightTextView.setText(text);
        }
        rightTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
        rightTextView.setOnClickListener(rightClickListener);
        titleView.setText(getString(R.string.ngr_appoint_tentativediagnosis_title));
        searchEdit.setFocusable(true);
        searchEdit.setDelIconShow(true);
        searchEdit.addTextChangedListener(this);
        // Read once here. When false and a search finds nothing, the continue button is hidden and
        // the hint is padded down.
        isClinic = getIntent().getBooleanExtra("isClinic", false);
    }

    private void findViews() {
        rightTextView = (TextView) findViewById(R.id.lblright);
        hintLayout = (LinearLayout) findViewById(R.id.llquesheng);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        searchEdit = (SysEditText) findViewById(R.id.edtsearchcontent);
        titleView = (TextView) findViewById(R.id.lblcenter);
        setClickableItems(R.id.llback);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The whole field is read rather than s. A whitespace-only key counts as non-empty and
        // still searches.
        String key = searchEdit.getText().toString();
        hintLayout.setVisibility(View.GONE);
        // While a key is present, the right button's click listener is removed and it is greyed
        // out, so only a list row or continue-to-add can return a result. Clearing the text
        // restores the button.
        if (!TextUtils.isEmpty(key)) {
            rightTextView.setOnClickListener(null);
            rightTextView.setTextColor(ContextCompat.getColor(this, R.color.strokeColor));
            listView.setVisibility(View.VISIBLE);
            // A new list per keyword means results from an earlier keyword are not mixed into this
            // one.
            diseases = new ArrayList<Diseas>();
            refreshHandler.setLoadMoreEnabled(true);
            offset = 0;
            searchDiseases(key);
        } else {
            rightTextView.setOnClickListener(rightClickListener);
            rightTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
            refreshHandler.setLoadMoreEnabled(false);
            refreshLayout.setVisibility(View.VISIBLE);
            hintLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void searchDiseases(String text) {
        loadMore = true;
        if (diseaseRequest != null) {
            diseaseRequest.getHttpHandler().cancel();
            diseaseRequest = null;
        }
        diseaseRequest = new DiseaseSearchRequest(this, text, organId, offset);
        diseaseRequest.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String msg) {
                loadMore = false;
                refreshHandler.resetHeader();
                refreshHandler.refresh();
            }
        });
        diseaseRequest.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                // The raw text is checked for a 200 code before parsing. Any other response only
                // stops offset from advancing.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject object = new JSONObject(responseInfo.result);
                        JSONArray jsonArray = object.getJSONArray("body");
                        // An empty first page hides the list. The hint is shown only when the
                        // trimmed text is non-empty, and the method returns without refreshing the
                        // adapter.
                        if (jsonArray.length() == 0 && offset == 0) {
                            refreshLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            if (!StringUtils.isEmpty(searchEdit.getText().toString().trim())) {
                                hintLayout.setVisibility(View.VISIBLE);
                                if(!isClinic){
                                    findViewById(R.id.btn_continue_to_add).setVisibility(View.GONE);
                                    hintLayout.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.space_140),0, 0);
                                }
                            } else {
                                hintLayout.setVisibility(View.GONE);
                            }
                            return;
                        }
                        refreshLayout.setVisibility(View.VISIBLE);
                        // A page shorter than 20 is treated as the last one, so load-more is
                        // turned off.
                        if (jsonArray.length() < 20) {
                            refreshHandler.setLoadMoreEnabled(false);
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String jsonStr = jsonArray.getJSONObject(i).toString();
                            Diseas disease = JsonUtils.fromJson(jsonStr, Diseas.class);
                            // Items that JsonUtils cannot parse come back null and are skipped, so
                            // indexes match only the parsed diseases.
                            if (disease != null) {
                                diseases.add(disease);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    refreshList();
                } else {
                    loadMore = false;
                }
            }
        });
        diseaseRequest.searchDiseases();
    }

    private void refreshList() {
        // The adapter is created once. Later refreshes hand it the current list, which may be a
        // new one after a keyword change.
        if (diseaseAdapter == null) {
            diseaseAdapter = new DiseaseAdapter(diseases, this);
            listView.setAdapter(diseaseAdapter);
        } else {
            diseaseAdapter.setDiseases(diseases);
            diseaseAdapter.notifyDataSetChanged();
        }
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> av, View v, int index, long id) {
                // Guards against a click while the list is empty. index is used directly as a
                // position in diseases.
                if (diseases.size() == 0) {
                    return;
                }
                selectedDisease = diseases.get(index);
                finishWithResult(selectedDisease.getDiseasName(), selectedDisease.getIcd10());
            }
        });

    }

    private void finishWithResult(String zhenduan, String classCode) {
        Intent intent = new Intent();
        intent.putExtra("zhenduan", zhenduan);
        intent.putExtra("classCode", classCode);
        setResult(Activity.RESULT_OK, intent);
        // The keyboard is hidden before finishing so it does not stay open over the calling
        // screen.
        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llback) {
            closeActivity();
        } else if (v.getId() == R.id.btn_continue_to_add) {
            // Continue-to-add returns the trimmed typed text as the diagnosis, with code "0".
            String text = searchEdit.getText().toString().trim();
            finishWithResult(text, "0");

        }
    }

    private void closeActivity() {
        // Closing without a result hides the keyboard and leaves the result unset for the caller.
        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        finish();
    }
}
