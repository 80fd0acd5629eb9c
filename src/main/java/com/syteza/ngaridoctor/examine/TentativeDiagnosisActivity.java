/*
 * Lets a doctor search diseases by typing and returns the chosen one to the calling screen. Each
 * text change resets paging and starts a DiseaseSearchAction for the typed key and the doctor's
 * organ. The JSON body of a successful response is parsed into Diseas objects, appended to the
 * current list and shown through DiagnosisAdapter. Load-more requests the next page of 20. Tapping
 * a result returns it with RESULT_OK under the key "zhenduan" and finishes.
 */
package com.syteza.ngaridoctor.examine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.JsonUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.DiseaseSearchAction;
import com.syteza.ngaridoctor.examine.adapter.DiagnosisAdapter;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.Diseas;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试探诊断
 */
public class TentativeDiagnosisActivity extends SysFragmentActivity implements TextWatcher {

    private LinearLayout backLayout;
    private SysEditText searchEdit;
    private TextView titleView;
    private Diseas selectedDiseas;
    private ArrayList<Diseas> diseases;
    private DiagnosisAdapter adapter;
    private int organ;
    private ListView listView;
    private LinearLayout emptyLayout;
    private PtrClassicFrameLayout refreshFrame;
    private RefreshHandler refreshHandler;
    /**
     * Offset of the page being requested. It is reset to 0 for a new key and grows in steps of 20
     * on load-more.
     */
    public int pageStart;
    private DiseaseSearchAction searchTask = null;
    /**
     * Cleared when a request fails or the response lacks code 200. onLoadMore then re-requests the
     * same offset instead of advancing.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_examine_activity_tentativediagnosis);
        // The organ of the logged-in doctor limits every search made from this screen.
        organ = AppSession.getInstance().doctor.getOrgan();
        bindViews();
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.ListView);
        // Pull-to-refresh stays off. Load-more is switched on only once a non-empty key has been
        // searched.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    // The offset advances only while the previous request succeeded, so a failed
                    // page is retried with the same offset.
                    pageStart += 20;
                }
                String key = searchEdit.getText().toString();
                searchDiseases(key);
            }
        });
        listView = refreshHandler.getListView();
        initSearchBar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The back key closes the screen through exit, and the event still goes on to the
            // superclass.
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化搜索框
     */
    private void initSearchBar() {
        titleView.setText(getString(R.string.ngr_examine_tentativediagnosis_title));
        searchEdit.setFocusable(true);
        searchEdit.setDelIconShow(true);
        searchEdit.addTextChangedListener(this);
    }

    private void bindViews() {
        emptyLayout = (LinearLayout) findViewById(R.id.llquesheng);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        searchEdit = (SysEditText) findViewById(R.id.edtsearchcontent);
        titleView = (TextView) findViewById(R.id.lblcenter);
        setClickableItems(new int[]{R.id.llback});
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The key is read from the edit field rather than from s, so the text as it is now drives
        // the search.
        String key = searchEdit.getText().toString();
        emptyLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(key)) {
            listView.setVisibility(View.VISIBLE);
            // A new list per key keeps results of the previous key out. showResults later hands
            // this list to the adapter.
            diseases = new ArrayList<>();
            refreshHandler.setLoadMoreEnabled(true);
            pageStart = 0;
            searchDiseases(key);
        } else {
            refreshHandler.setLoadMoreEnabled(false);
            refreshFrame.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void searchDiseases(String key) {
        // hasMore is set back to true for each new request. Only the failure and non-200 paths
        // clear it.
        hasMore = true;
        if (searchTask != null) {
            // Any request still in flight is cancelled before a new one starts, so only the latest
            // key's request is pending.
            searchTask.getHandler().cancel();
            searchTask = null;
        }
        searchTask = new DiseaseSearchAction(this, key, organ, pageStart);
        searchTask.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int code, String error) {
                hasMore = false;
                refreshHandler.resetHeader();
                refreshHandler.refresh();
            }
        });

        searchTask.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> result) {
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                // Success is detected by searching the raw response text for a code 200 entry
                // before any JSON parsing.
                if (result.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject json = new JSONObject(result.result);
                        JSONArray bodyArray = json.getJSONArray("body");
                        // An empty first page shows the empty-state view instead of the list. A
                        // page with fewer than 20 entries, for example 7, turns load-more off,
                        // while exactly 20 leaves it on.
                        if (bodyArray.length() == 0 && pageStart == 0) {
                            refreshFrame.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            refreshFrame.setVisibility(View.VISIBLE);
                            if (bodyArray.length() < 20) {
                                refreshHandler.setLoadMoreEnabled(false);
                            }
                        }
                        for (int i = 0; i < bodyArray.length(); i++) {
                            JSONObject obj = bodyArray.getJSONObject(i);
                            String jsonD = obj.toString();
                            // Entries that JsonUtils cannot turn into a Diseas come back null and
                            // are skipped.
                            Diseas diseas = (Diseas) JsonUtils.fromJson(jsonD, Diseas.class);
                            if (diseas != null) {
                                diseases.add(diseas);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // showResults runs even after a JSON error, so the entries appended before the
                    // error are still shown.
                    showResults();
                } else {
                    hasMore = false;
                }

            }
        });
        searchTask.findDiseases();

    }

    /**
     * 搜索之后显示
     */
    private void showResults() {
        // The adapter is created on the first results. Later results swap in the current list and
        // refresh it.
        if (adapter == null) {
            adapter = new DiagnosisAdapter(diseases, TentativeDiagnosisActivity.this);
            listView.setAdapter(adapter);
        } else {
            adapter.setDiagnoses(diseases);
            adapter.notifyDataSetChanged();
        }

        // The click handler reads the diseases field when the tap happens, so it always indexes
        // the list currently shown.
        listView.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClickInternal(AdapterView<?> parent, View view, int position, long id) {
                if (diseases.size() == 0) {
                    return;
                }
                selectedDiseas = diseases.get(position);
                searchEdit.setText(selectedDiseas.getDiseasName());
                Intent intent = new Intent();
                // The chosen Diseas is returned as an intent extra under "zhenduan" with RESULT_OK
                // before the screen finishes.
                intent.putExtra("zhenduan", selectedDiseas);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.llback) {
            exit();
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    private void exit() {
        finish();
    }
}
