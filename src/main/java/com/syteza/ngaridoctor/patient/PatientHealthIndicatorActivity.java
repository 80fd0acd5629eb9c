/*
 * Shows a patient's health indicators in a pull-to-refresh list, fetched ten at a time for the
 * patient id passed in the launch intent. onCreate builds the header and empty views and wires the
 * RefreshHandler's refresh and load-more listeners to loadIndicators. Each response is appended to
 * the shared indicators list and pushed to the adapter through refreshList. Tapping a row marks it
 * read and opens its detail screen, and the empty view's two links open web pages whose address is
 * built from login data. pageOffset is the shared paging cursor: it is reset to 0 on refresh,
 * advanced by 10 on load-more and stepped back when a later page fails.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.DevelopmentEnvironment;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response.PatientIndicatorResponse;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.patient.data.HealthIndicatorAdapter;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.utils.EnvironmentSwitcher;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ytjojo.http.ApiClient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/patient/healthindicator")
public class PatientHealthIndicatorActivity extends SysFragmentActivity {

    /**
     * Loading overlay, shown in onCreate and hidden when a request finishes, whether it succeeds
     * or fails.
     */
    public HintViewFramelayout hintView;
    private TextView titleView;
    private RefreshHandler refreshHandler;
    private PtrClassicFrameLayout ptrFrame;
    private ListView listView;
    private View emptyView;
    /**
     * Patient id read from the "mpiId" extra; it is sent with every page request and forwarded to
     * the detail and search screens.
     */
    private String mpiId;
    private TextView registerView;
    private TextView prognosticsView;
    private LinearLayout searchLayout;
    private View headerView;
    /**
     * Offset of the last page requested; it moves in steps of 10, matching the page size requested
     * in loadIndicators.
     */
    public int pageOffset = 0;
    /**
     * Rows accumulated across pages; the adapter is built from or handed this list, and row clicks
     * index into it.
     */
    private List<PatientIndicatorResponse> indicators = new ArrayList<>();
    /**
     * Null until refreshList first runs; onRefresh sets it back to null so the next refreshList
     * installs a fresh adapter.
     */
    private HealthIndicatorAdapter adapter = null;

    /**
     * Launches this screen with the patient id under the "mpiId" extra, which onCreate reads back.
     */
    public static void start(Context context, String mpiId) {
        Intent intent = new Intent(context, PatientHealthIndicatorActivity.class);
        intent.putExtra("mpiId", mpiId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_health_indicator);
        Intent intent = getIntent();
        mpiId = intent.getStringExtra("mpiId");
        // Must run before the list is set up, because it inflates headerView, which is added to
        // the list below.
        initViews();

        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(ptrFrame, RefreshHandler.ContentType.ListView);
        // No load call is made directly in onCreate; loading starts from the refresh listener
        // registered below.
        refreshHandler.setAutoRefresh(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);


        hintView.showLoading();
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts paging: the offset goes back to 0, load-more is re-enabled in
                // case a short page turned it off, and the list is emptied so the new first page
                // is not appended to stale rows.
                pageOffset = 0;
                refreshHandler.setLoadMoreEnabled(true);
                adapter = null;
                indicators.clear();
                loadIndicators(pageOffset);
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Advances by the page size before requesting, e.g. after the first page at offset
                // 0 the next requests use offset 10, then 20.
                pageOffset += 10;
                loadIndicators(pageOffset);
            }
        });
        listView = refreshHandler.getListView();

        // The header is added before refreshList sets the adapter, and it stays GONE until a
        // non-empty page arrives.
        listView.addHeaderView(headerView);
        listView.setOnItemClickListener(itemClickListener);

        // Attaches an adapter over the still-empty list, so later pages only need
        // notifyDataSetChanged.
        refreshList();
    }

    /**
     * The header occupies position 0, so data rows are shifted by one; e.g. position 3 maps to
     * indicators index 2.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the list header
            if (position == 0) {
                return;
            }
            position = position - 1;
            // Ignores positions that have no matching indicator.
            if (position >= indicators.size()) {
                return;
            }
            PatientIndicatorResponse indicator = indicators.get(position);
            // Marks the row read only in the local list so the adapter redraws it before the
            // detail screen opens; nothing is sent to the server here.
            indicator.isRead = "1";
            indicators.set(position, indicator);
            adapter.notifyDataSetChanged();
            IndicatorsDetailActivity.start(mpiId, indicators.get(position).indicator, PatientHealthIndicatorActivity.this);
        }
    };

    /**
     * Hands the list to the existing adapter again, or creates and attaches a new adapter when it
     * is null (first load or after a refresh).
     */
    private void refreshList() {
        if (adapter != null) {
            adapter.setItems(indicators);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new HealthIndicatorAdapter(this, indicators);
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Requests one page of 10 indicators for mpiId starting at offset, passing the empty string
     * argument unchanged. The stream is bound to the activity lifecycle until DESTROY, so it ends
     * when the activity is destroyed.
     */
    private void loadIndicators(final int offset) {
        ApiClient.getInstance().create(PatientExtraHttpApi.class).findNewPatientIndicators(mpiId, "", offset, 10).compose(RxSchedulers.bindLifecycle(this.<ArrayList<PatientIndicatorResponse>>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver() {

                    @Override
                    public void onNext(Object o) {
                        onIndicatorsLoaded((ArrayList<PatientIndicatorResponse>) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Rolls back a failed load-more so the same page is requested next time;
                        // the pageOffset == offset check skips the rollback if a refresh or
                        // another load-more has already moved the cursor. E.g. a load-more at 20
                        // fails while pageOffset is still 20, so it returns to 10.
                        if (offset > 0 && pageOffset == offset) {
                            pageOffset -= 10;
                        }
                        // Stops the pull or load-more animation and clears the loading overlay,
                        // the same way the success path does.
                        refreshHandler.resetHeader();
                        refreshHandler.refresh();
                        hintView.hideLoading();
                    }

                    @Override
                    public void onComplete() {

                    }


                    // A null result, or an empty first page, shows the empty view and drops the
                    // header; any other page shows the header and hides the hint overlays. Null at
                    // any offset also ends load-more.
                    public void onIndicatorsLoaded(ArrayList<PatientIndicatorResponse> value) {
                        refreshHandler.resetHeader();
                        refreshHandler.refresh();
                        hintView.hideLoading();
                        if (value == null) {
                            if (offset == 0) {
                                refreshHandler.getHintViewFrame().setCustomEmptyView(emptyView);
                                listView.removeHeaderView(headerView);
                            }
                            refreshHandler.setLoadMoreEnabled(false);
                        } else {
                            try {
                                int len = value.size();

                                if (len == 0 && offset == 0) {
                                    refreshHandler.getHintViewFrame().setCustomEmptyView(emptyView);
                                    listView.removeHeaderView(headerView);
                                } else {
                                    // An earlier empty result may have removed the header, so it
                                    // is re-added before being shown.
                                    if (listView.getHeaderViewsCount() == 0) {
                                        listView.addHeaderView(headerView);
                                    }
                                    headerView.setVisibility(View.VISIBLE);
                                    refreshHandler.getHintViewFrame().hideAll();
                                }
                                // A short page means there is nothing more to load
                                if (len < 10) {
                                    // E.g. a page of 7 rows at offset 20 ends paging; a full page
                                    // of exactly 10 leaves load-more on, so an exact multiple of
                                    // 10 needs one more, empty request.
                                    refreshHandler.setLoadMoreEnabled(false);
                                }
                                // Appends, so pages accumulate in request order; onRefresh clears
                                // the list to start over.
                                indicators.addAll(value);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs even if the block above threw, so the adapter shows whatever
                            // was appended.
                            refreshList();
                        }
                    }
                });
    }

    /**
     * Inflates the empty view and list header without a parent, since the hint frame and the list
     * attach them later. It also binds the title and the back button, and wires the links in both
     * views.
     */
    private void initViews() {
        hintView = (HintViewFramelayout) findViewById(R.id.idhintview);
        emptyView = LayoutInflater.from(this).inflate(R.layout.ngr_patient_layout_empty_healthindicator, null, false);
        headerView = LayoutInflater.from(this).inflate(R.layout.ngr_patient_view_indicator_header, null, false);
        headerView.setVisibility(View.GONE);
        searchLayout = (LinearLayout) headerView.findViewById(R.id.llsearch);
        registerView = (TextView) emptyView.findViewById(R.id.tv_know_register);

        prognosticsView = (TextView) emptyView.findViewById(R.id.tv_know_prognostics);

        titleView = (TextView) findViewById(R.id.lblcenter);
        titleView.setText(getResources().getString(R.string.ngr_patient_health_indicator));
        setClickableItems(new int[]{R.id.llback});

        // Opens the patient-report web page. The address is built only when Config.chatUrl is set
        // and both the login mobile and AppSession.doctorId are non-empty; otherwise sb stays null
        // and nothing opens.
        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer sb = null;
                String chatUrl = com.syteza.ngaridoctor.Config.chatUrl;

                if (null != chatUrl) {
                    String psd = null;
                    if (LoginManager.getInstance().getPassword() != null) {
                        psd = LoginManager.getInstance().getPassword();
                    }
                    String user = LoginManager.getInstance().getMobile();
                    String doctorId = AppSession.doctorId;
                    if (!(StringUtils.isEmpty(user) || StringUtils.isEmpty(doctorId))) {
                        sb = new StringBuffer(com.syteza.ngaridoctor.Config.chatUrl);
                        sb.append("patientreport.html?");
                        // The mobile and password are URL-encoded; the access token and doctor id
                        // are appended as they are.
                        sb.append("un=").append(Uri.encode(user));
                        if (null != psd) {
                            sb.append("&psd=").append(Uri.encode(psd));
                        }
                        sb.append("&accessToken=").append(LoginManager.getInstance().getAccessToken());
                        sb.append("&doctorId=").append(doctorId);
                        // The prmtCode value depends on the current environment; any other
                        // environment leaves the parameter out.
                        if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Release)) {
                            sb.append("&prmtCode=").append("0001");
                        } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Test)) {
                            sb.append("&prmtCode=").append("00015");
                        } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.PreRelease)) {
                            sb.append("&prmtCode=").append("0001");
                        } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Nnzhys)) {
                            sb.append("&prmtCode=").append("0001");
                        }
                    }
                }

                if (null != sb) {
                    WebViewActivity.start(getActivity(), sb.toString(), getString(R.string.ngr_patient_no_management_plan_register));
                }
            }
        });

        // Same URL assembly as the register link, but targeting prediagnose.html with its own
        // prmtCode values.
        prognosticsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer sb = null;
                String chatUrl = com.syteza.ngaridoctor.Config.chatUrl;

                if (null != chatUrl) {
                    String psd = null;
                    if (LoginManager.getInstance().getPassword() != null) {
                        psd = LoginManager.getInstance().getPassword();
                    }
                    String user = LoginManager.getInstance().getMobile();
                    String doctorId = AppSession.doctorId;
                    if (!(StringUtils.isEmpty(user) || StringUtils.isEmpty(doctorId))) {
                        sb = new StringBuffer(com.syteza.ngaridoctor.Config.chatUrl);
                        sb.append("prediagnose.html?");
                        sb.append("un=").append(Uri.encode(user));
                        if (null != psd) {
                            sb.append("&psd=").append(Uri.encode(psd));
                        }
                        sb.append("&accessToken=").append(LoginManager.getInstance().getAccessToken());
                        sb.append("&doctorId=").append(doctorId);
                        if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Release)) {
                            sb.append("&prmtCode=").append("0002");
                        } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Test)) {
                            sb.append("&prmtCode=").append("00016");
                        } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.PreRelease)) {
                            sb.append("&prmtCode=").append("0002");
                        } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Nnzhys)) {
                            sb.append("&prmtCode=").append("0002");
                        }
                    }
                }
                if (null != sb) {
                    WebViewActivity.start(getActivity(), sb.toString(), getString(R.string.ngr_patient_no_management_plan_prognostics));
                }

            }
        });

        // The header's search row opens the search screen for the same patient.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {

        // Back button in the title bar, registered through setClickableItems in initViews.
        if (v.getId() == R.id.llback) {
            goBack();
        }
    }

    private void openSearch() {

        SearchHealthIndicatorActivity.start(this, mpiId);
    }

    private void goBack() {
        finish();
    }

    /**
     * The back key finishes the activity and then still passes the event on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();

        }
        return super.onKeyDown(keyCode, event);
    }

}
