/*
 * Searches the health indicators of the patient identified by "mpiId" and opens the detail of the
 * one tapped. Each edit of the search text clears the results and calls searchIndicators at offset
 * 0, a pull refresh does the same, and load-more asks for the next 10 rows. searchIndicators takes
 * a new number from requestSeq for every call, so a reply that arrives after a newer call is
 * dropped, and a current reply is appended to indicators with the header view above the rows. A
 * tap posts the chosen entry on EventBus, starts IndicatorsDetailActivity and finishes this
 * screen.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.http.response.PatientIndicatorResponse;
import com.syteza.ngaridoctor.patient.data.HealthIndicatorAdapter;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ytjojo.http.ApiClient;
import com.ypy.eventbus.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchHealthIndicatorActivity extends SysFragmentActivity implements TextWatcher, TextView.OnEditorActionListener {
    private SysEditText searchEdit;


    /**
     * Patient id passed by start; it goes into every search request and on to the detail screen.
     */
    private String mpiId;
    private ListView listView;
    /**
     * Offset of the latest page asked for; it moves in steps of 10, the page size sent with each
     * request.
     */
    public int offset = 0;
    /**
     * Raised by each search and by clearing the text. Example: typing "a" then "ab" sends calls 1
     * and 2; if call 1 replies last, its rows are dropped because requestSeq is 2.
     */
    private int requestSeq = 0;
    public HintViewFramelayout hintView;
    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    /**
     * Inflated once; it is taken off at the start of each search and put back after a non-null
     * reply, so it is shown only with results.
     */
    private View headerView;

    /**
     * Indexed by list position minus the header views count, because the header view occupies position 0 when shown.
     */
    private List<PatientIndicatorResponse> indicators = new ArrayList<>();

    /**
     * Null makes updateAdapter create and attach a new adapter.
     */
    private HealthIndicatorAdapter adapter = null;

    public static void start(Context context, String mpiId) {
        Intent intent = new Intent(context, SearchHealthIndicatorActivity.class);
        intent.putExtra("mpiId", mpiId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_search_indicator);
        mpiId = getIntent().getStringExtra("mpiId");
        initViews();
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.ListView);
        // No automatic first load; the list stays empty until text is typed or the user pulls to
        // refresh.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);

        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh clears the rows and the adapter and searches again with the current
                // text, even when that text is empty.
                offset = 0;
                refreshHandler.setLoadMoreEnabled(true);
                adapter = null;
                indicators.clear();
                searchIndicators(offset);
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The offset advances before the request. A failed request moves it back.
                offset += 10;
                searchIndicators(offset);
            }
        });
        listView = refreshHandler.getListView();
        // Set before any adapter exists, so it applies to every adapter attached later.
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Example: with the header shown, position 0 gives -1 and is ignored, while position 3
            // gives indicators[2].
            int index = position - listView.getHeaderViewsCount();
            // positions before the first row belong to the list header
            if (index < 0 || index >= indicators.size()) {
                return;
            }
            // Rows are counted after the header views. This screen finishes
            // once the detail screen has been started.
            EventBus.getDefault().post(indicators.get(index));
            IndicatorsDetailActivity.start(mpiId, indicators.get(index).indicator, getActivity());
            finish();
        }
    };

    private void searchIndicators(final int pageOffset) {
        // Removing the header first keeps it from showing above rows that are being replaced.
        listView.removeHeaderView(headerView);
        // The text is read when the call is made, so every page of one search uses what was typed
        // at that moment.
        final String userInput = searchEdit.getText().toString();
        final int seq = ++requestSeq;
        // The page size 10 here matches the offset step and the check for a short last page below.
        ApiClient.getInstance().create(PatientExtraHttpApi.class).findNewPatientIndicators(mpiId, userInput, pageOffset, 10)
                .compose(RxSchedulers.<ArrayList<PatientIndicatorResponse>>applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver<ArrayList<PatientIndicatorResponse>>() {
                    @Override
                    public void onError(Throwable e) {
                        // An error stops the loading indicators. The rows are left as they were
                        // and a failed load-more moves the offset back.
                        refreshHandler.resetHeader();
                        refreshHandler.refresh();
                        hintView.hideLoading();
                        // Only the latest call moves the offset back. Example: a load-more at 20
                        // that fails sets it to 10, so the next load-more asks for 20 again.
                        if (seq == requestSeq && pageOffset > 0) {
                            offset = pageOffset - 10;
                        }

                    }

                    @Override
                    public void onNext(ArrayList<PatientIndicatorResponse> response) {
                        // A reply from an older call is dropped here so it can't append rows to a
                        // newer search.
                        if (seq != requestSeq) {
                            return;
                        }
                        handleIndicators(response);

                    }

                    public void handleIndicators(ArrayList<PatientIndicatorResponse> response) {
                        refreshHandler.resetHeader();
                        refreshHandler.refresh();
                        hintView.hideLoading();

                        // A null reply shows the empty layout only for the first page; in both
                        // cases load-more is switched off.
                        if (response == null) {
                            if (pageOffset == 0) {
                                refreshHandler.getHintViewFrame().showCustomEmpty(R.layout.ngr_patient_activity_empty_search_health, null);
                            }
                            refreshHandler.setLoadMoreEnabled(false);
                        } else {
                            try {
                                int newsize = response.size();
                                // An empty first page shows the empty layout; any other reply
                                // clears the hint views.
                                if (newsize == 0 && pageOffset == 0) {
                                    refreshHandler.getHintViewFrame().showCustomEmpty(R.layout.ngr_patient_activity_empty_search_health, null);
                                } else {
                                    refreshHandler.getHintViewFrame().hideAll();
                                }
                                // Fewer than 10 rows marks the last page; example: 4 rows at
                                // offset 10 leave 14 rows and load-more stays off.
                                if (newsize < 10) {
                                    refreshHandler.setLoadMoreEnabled(false);
                                }
                                // Rows are appended, so callers must clear indicators before
                                // searching from offset 0.
                                indicators.addAll(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The header comes back even for an empty first page.
                            listView.addHeaderView(headerView);
                            updateAdapter();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        // Inflated without a parent so it can be added and removed as a list header again and
        // again.
        headerView = LayoutInflater.from(this).inflate(R.layout.ngr_patient_view_indicator_search_header, null, false);
        hintView = (HintViewFramelayout) findViewById(R.id.idhintview);
        searchEdit = (SysEditText) findViewById(R.id.edtsearchcontent);
        searchEdit.setDelIconShow(true);
        // Every edit of the text calls afterTextChanged below.
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(this);
        setClickableItems(new int[]{R.id.btncancel});
    }

    /**
     * Reuses the adapter when there is one; otherwise creates it and attaches it to the list.
     */
    private void updateAdapter() {
        if (adapter != null) {
            adapter.setItems(indicators);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new HealthIndicatorAdapter(this, indicators);
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable edt) {
        // An empty text clears everything; raising requestSeq makes a reply still under way be
        // dropped instead of refilling the list.
        if (StringUtils.isEmpty(searchEdit.getText().toString())) {
            refreshHandler.getHintViewFrame().hideAll();
            requestSeq++;
            indicators.clear();
            listView.removeHeaderView(headerView);
            updateAdapter();
        } else {
            // Any other edit starts a new search from the first page, with load-more switched on
            // again.
            offset = 0;
            indicators.clear();
            refreshHandler.setLoadMoreEnabled(true);
            searchIndicators(0);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btncancel) {
            closeSearch();
        }
    }

    private void closeSearch() {
        SearchHealthIndicatorActivity.this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen here and the event is still passed on to the parent
        // handler.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closeSearch();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is consumed; an empty query clears the data and hints, any other
        // text searches again from offset 0, and then the keyboard is hidden.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (StringUtils.isEmpty(searchEdit.getText().toString())) {
                refreshHandler.getHintViewFrame().hideAll();
                indicators.clear();
            } else {
                offset = 0;
                indicators.clear();
                searchIndicators(0);
            }
            hideSoftKeyBoard();
            return true;
        }
        return false;
    }

}
