/*
 * Lets the doctor pick one diagnosis to add to a prescription. On open it loads the doctor's
 * common diseases for the organ and lists them. Typing into the search box switches to a paged
 * keyword search of 20 results per page, with further pages fetched through the refresh handler's
 * load-more. The isDefaultMode flag, shared by both request callbacks, decides which response may
 * update the list, so a late reply for the other mode is dropped. Tapping a row rejects a disease
 * whose name is already in the list passed to start; otherwise the disease is posted on the
 * EventBus and the screen closes.
 */
package com.syteza.ngaridoctor.recipe;

import android.content.Context;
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
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.JsonUtils;
import com.syteza.ngaridoctor.action.CommonDiseaseRequest;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.recipe.data.DiagnosisAdapter;
import com.syteza.ngaridoctor.recipe.request.DiseaseSearchTask;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Diseas;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class RecipeTentativeDiagnosisActivity extends SysFragmentActivity implements TextWatcher {

    private ListView listView;

    private LinearLayout backLayout;
    private TextView titleText;
    private SysEditText searchEdit;
    private LinearLayout emptyLayout;
    private LinearLayout commonLayout;

    private DiagnosisAdapter adapter;
    /**
     * Organ id from the start intent, 0 when absent; it is sent with both the common-disease and
     * the search request.
     */
    private int organId = 0;

    private PtrClassicFrameLayout refreshFrame;
    private RefreshHandler refreshHandler;


    private ArrayList<Diseas> diseasList;
    /**
     * True while the list shows common diseases (empty search text) and false while a keyword
     * search owns the list.
     */
    private boolean isDefaultMode = false;

    /**
     * The latest search request; its handler is cancelled before a new search replaces it.
     */
    private DiseaseSearchTask searchRequest = null;


    /**
     * Offset of the search page to request, stepping by 20 and reset to 0 on every non-empty text
     * change.
     */
    public int pageStart;
    /**
     * Cleared when a search fails or returns no code 200, so the next load-more requests the same
     * offset again instead of skipping a page.
     */
    private boolean hasMore = true;
    /**
     * Collects every page for the current key; a fresh list is made on each non-empty text change.
     */
    private ArrayList<Diseas> searchResults;
    private Diseas selectedDiseas;
    /**
     * Diseases already on the prescription, used to reject a duplicate pick by name; item clicks
     * iterate it, so it is expected to be non-null.
     */
    private ArrayList<Diseas> selectedDiseases;

    /**
     * Stores the extras under "organid" and "Diseas", the keys onCreate reads back.
     */
    public static void start(Context context, int organid, ArrayList<Diseas> Diseas) {
        Intent intent = new Intent(context, RecipeTentativeDiagnosisActivity.class);
        intent.putExtra("organid", organid);
        intent.putExtra("Diseas", Diseas);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_recipe_activity_recipetentativediagnosis);
        Intent data = getIntent();
        organId = data.getIntExtra("organid", 0);
        selectedDiseases = (ArrayList<Diseas>) data.getSerializableExtra("Diseas");
        bindViews();

        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // Auto refresh, pull refresh and load-more all start off; load-more is switched on only
        // once there is search text.
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.ListView);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // advance to the next page of 20 results
                if (hasMore) {
                    pageStart += 20;
                }
                String key = searchEdit.getText().toString();
                searchDiseases(key);
            }
        });
        // Replaces the list found in bindViews with the handler's own list view, so the adapter
        // and click listener attach to the view the handler scrolls.
        listView = this.refreshHandler.getListView();

        setupViews();
        loadRecommendations();

    }


    private void loadRecommendations() {
        // Set before the request goes out, so the callback shows the list only if the user has not
        // started typing in the meantime.
        isDefaultMode = true;
        // doctorId is held as a string and parsed here; a non-numeric value throws
        // NumberFormatException.
        CommonDiseaseRequest request = new CommonDiseaseRequest(this, Integer.parseInt(AppSession.doctorId), organId);
        request.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int failureNo, String responseStr) {

            }
        });
        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                // Success is detected by searching the raw text for "\"code\":200" before any JSON
                // parsing.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    try {

                        JSONObject body = new JSONObject(responseInfo.result);
                        JSONArray array = body.getJSONArray("body");
                        // An empty body hides the whole list area in default mode and leaves
                        // diseasList as it was, null on the first load.
                        if (array.length() == 0) {
                            if (isDefaultMode) {
                                refreshFrame.setVisibility(View.GONE);
                            }
                            return;
                        }
                        if (isDefaultMode) {
                            refreshFrame.setVisibility(View.VISIBLE);
                            commonLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        }
                        // Rebuilt on each load; entries that JsonUtils cannot map are skipped.
                        diseasList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            Diseas diseas = (Diseas) JsonUtils.fromJson(array.getJSONObject(i).toString
                                    (), Diseas.class);
                            if (diseas != null) {
                                diseasList.add(diseas);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Entries parsed before a JSONException are still shown.
                    if (isDefaultMode) {
                        showResults(diseasList);
                    }
                }
            }
        });
        request.loadCommonDiseases();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity here, and the event then still goes on to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }

        return super.onKeyDown(keyCode, event);
    }

    private void setupViews() {
        titleText.setText(R.string.ngr_recipe_zhenduan);
        searchEdit.setFocusable(true);
        searchEdit.setDelIconShow(true);
        // The activity is its own watcher, so every edit runs onTextChanged.
        searchEdit.addTextChangedListener(this);

    }

    private void bindViews() {

        emptyLayout = (LinearLayout) findViewById(R.id.llquesheng);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        searchEdit = (SysEditText) findViewById(R.id.edtsearchcontent);
        titleText = (TextView) findViewById(R.id.lblcenter);
        listView = (ListView) findViewById(R.id.listview);
        commonLayout = (LinearLayout) findViewById(R.id.llcommon);
        setClickableItems(new int[]{R.id.llback});
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String key = searchEdit.getText().toString();
        // Leaving default mode first makes any late common-disease or search response for the old
        // state skip its list update.
        isDefaultMode = false;
        commonLayout.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(key)) {
            listView.setVisibility(View.VISIBLE);
            searchResults = new ArrayList<>();
            emptyLayout.setVisibility(View.GONE);
            refreshHandler.setLoadMoreEnabled(true);
            // A new key restarts paging from offset 0.
            pageStart = 0;
            searchDiseases(key);
        } else {
            // Cleared text returns to the common list without a new request; if none was cached,
            // an empty list is shown and the common header stays hidden.
            refreshHandler.setLoadMoreEnabled(false);
            isDefaultMode = true;
            refreshFrame.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            if (diseasList != null && diseasList.size() > 0) {
                commonLayout.setVisibility(View.VISIBLE);
                showResults(diseasList);
            } else {
                diseasList = new ArrayList<>();
                showResults(diseasList);
            }


        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void searchDiseases(String key) {
        // Reset before each request; only a failure or a non-200 reply clears it.
        hasMore = true;

        if (searchRequest != null) {
            // Cancels the previous request so results for an older key or offset do not mix into
            // the new list.
            searchRequest.getHandler().cancel();
            searchRequest = null;
        }
        searchRequest = new DiseaseSearchTask(this, key, organId, pageStart);

        searchRequest.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int failureNo, String responseStr) {
                // Paging stops advancing, and the header is reset so the loading indicator ends.
                hasMore = false;
                refreshHandler.resetHeader();
                refreshHandler.refresh();
            }
        });
        searchRequest.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                // The header is reset before the mode check, so the loading indicator ends even
                // when the response is discarded.
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                if (isDefaultMode)
                    return;

                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject body = new JSONObject(responseInfo.result);
                        JSONArray array = body.getJSONArray("body");

                        // Only an empty first page shows the empty view; an empty later page falls
                        // through, disables load-more (0 < 20) and redraws the rows already held.
                        if (array.length() == 0 && pageStart == 0) {
                            refreshFrame.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                        refreshFrame.setVisibility(View.VISIBLE);
                        // A short page is taken as the last one: 13 rows turns load-more off,
                        // while exactly 20 leaves it on until a following request returns fewer.
                        if (array.length() < 20) {
                            refreshHandler.setLoadMoreEnabled(false);
                        }
                        for (int i = 0; i < array.length(); i++) {
                            Diseas diseas = (Diseas) JsonUtils.fromJson(array.getJSONObject(i).toString
                                    (), Diseas.class);
                            if (diseas != null) {
                                // Rows are appended, so the list grows page by page.
                                searchResults.add(diseas);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    showResults(searchResults);
                } else {
                    hasMore = false;
                }

            }
        });
        searchRequest.search();
    }

    /**
     * The first call creates the adapter; later calls swap its list and notify it.
     */
    private void showResults(final ArrayList<Diseas> results) {
        if (adapter == null) {
            adapter = new DiagnosisAdapter(results, RecipeTentativeDiagnosisActivity.this);
            listView.setAdapter(adapter);
        } else {
            adapter.setDiseases(results);
            adapter.notifyDataSetChanged();
        }
        // Re-set on every call so the click handler indexes the list that is currently shown.
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int i, long l) {
                if (results != null && results.size() > 0) {
                    selectedDiseas = results.get(i);
                    for (int j = 0; j < selectedDiseases.size(); j++) {
                        // Duplicates are judged by equal disease names; a match shows a toast and
                        // keeps the screen open.
                        if (selectedDiseas.getDiseasName().equals(selectedDiseases.get(j).getDiseasName())) {
                            ToastHelper.showShort("你已选择该诊断");
                            return;
                        }
                    }
                    // The chosen disease goes to the default EventBus for whichever subscriber
                    // adds it, then the screen closes.
                    EventBus.getDefault().post(selectedDiseas);
                    finish();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.llback) {
            goBack();
        }
    }

    private void goBack() {
        finish();
    }


}
