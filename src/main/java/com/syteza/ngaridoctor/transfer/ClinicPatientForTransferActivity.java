/*
 * Shows a paged list of referred patients due today or tomorrow, chosen by the "type" intent
 * extra. A pull-to-refresh wrapper drives loading: its refresh listener resets paging state, and
 * its load-more listener advances the offset by 10. Both call loadPatients, which sets the dated
 * title and sends the today or tomorrow query with the shared success and failure callbacks. The
 * success callback reads the total and one page of rows, shows either an empty view or a count
 * banner, appends the rows to patientModels and refreshes the adapter. Tapping a row opens
 * TransferDetailActivity for that row's transfer.
 */
package com.syteza.ngaridoctor.transfer;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.JsonUtils;
import com.syteza.ngaridoctor.action.TodayTransferQueryAction;
import com.syteza.ngaridoctor.action.TomorrowTransferQueryAction;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.transfer.data.PatientListAdapter;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.bus.Transfer;
import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/transfer/clinicpatientfortransfer")
public class ClinicPatientForTransferActivity extends SysFragmentActivity {
    private ListView listView;
    private LinearLayout rightLayout;
    private LinearLayout backLayout;
    private TextView titleText;
    private PtrClassicFrameLayout refreshFrame;
    public HintViewFramelayout hintView;
    private RefreshHandler refreshHandler;
    private TextView tipText;
    /**
     * Row offset sent with each query. It grows in steps of 10 and returns to 0 on refresh.
     */
    private int pageOffset = 0;
    /**
     * Total across all pages, taken from body.num and shown in the banner text.
     */
    private int totalCount;
    /**
     * Row count of the latest page. A value under 10 marks the last page.
     */
    private int pageSize;
    private List<ClinicPatientForTransferModel> patientModels = new ArrayList<>();
    private PatientListAdapter adapter = null;
    /**
     * Set to true at the start of every load and to false on failure, a non-200 code or bad JSON.
     * When it is false, the next load-more keeps the offset and asks for the same page again; for
     * example, a failed request at offset 20 is retried at 20.
     */
    private boolean hasMore = true;
    /**
     * onCreate replaces this default with the extra, whose own default is 0. So when the extra is
     * missing, the tomorrow query is used.
     */
    private int visitType = 2;// 2：今日就诊，其他：明日就诊

    private ResponseHandler.FailureListener hintFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String msg) {
            hintView.hideLoading();
        }
    };
    /**
     * Shared by both query actions. It ends the loading dialog and stops the offset from advancing
     * on the next load-more.
     */
    ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String msg) {
            LoadingDialog.dismiss();
            hasMore = false;
        }
    };

    ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> result) {
            LoadingDialog.dismiss();
            LogUtils.e(result.result);

            try {
                JSONObject ret = new JSONObject(result.result);
                if (ret.getInt("code") == 200) {
                    // Expects a body with num and patientList. A missing key throws and is handled
                    // in the catch as no more data.
                    totalCount = ret.getJSONObject("body").getInt("num");
                    List<ClinicPatientForTransferModel> tmpList = JsonUtils.fromJson(ret.getJSONObject("body").getJSONArray("patientList").toString(),
                            new TypeToken<List<ClinicPatientForTransferModel>>() {
                            }.getType());
                    pageSize = tmpList.size();

                    // A total of zero hides the banner and swaps in an empty view whose text
                    // depends on visitType.
                    if (totalCount == 0) {
                        tipText.setVisibility(View.GONE);
                        LayoutInflater mInflater = LayoutInflater.from(ClinicPatientForTransferActivity.this);
                        View emptyView = mInflater.inflate(R.layout.ngr_appoint_layout_emptypatient, null);
                        TextView tv = (TextView) emptyView.findViewById(R.id.lblemptytip);
                        if (visitType == 2) {
                            tv.setText("今日无患者来院就诊");
                        } else {
                            tv.setText("明日无待就诊的转诊患者");
                        }
                        refreshHandler.getHintViewFrame().setCustomEmptyView(emptyView);
                    } else {
                        refreshHandler.getHintViewFrame().showContent();
                        tipText.setVisibility(View.VISIBLE);
                        if (visitType == 2) {
                            tipText.setText("您有" + totalCount + "位转诊患者今日来院就诊");
                        } else {
                            tipText.setText("您有" + totalCount + "位明日待就诊的转诊患者");
                        }

                    }

                    // Page size 10 is assumed. For example, 25 patients arrive as 10, 10 and 5,
                    // and the page of 5 turns load-more off.
                    if (pageSize < 10) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                    // Appends to the same list the adapter holds. After a refresh, both list and
                    // adapter are new, so refreshAdapter builds a fresh adapter.
                    patientModels.addAll(tmpList);
                    refreshAdapter();

                } else {
                    hasMore = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                hasMore = false;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ngr_appoint_activity_clinicpatientfortransfer);
        if (!AppSession.getInstance().isActivityAllowed(this))
            return;
        visitType = getIntent().getIntExtra("type",0);
        initViews();

        refreshFrame = (PtrClassicFrameLayout) this.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.ListView);
        refreshHandler.setAutoRefresh(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(false); //禁止刷新
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging before reloading, so the first page is requested at offset 0 into
                // an empty list.
                pageOffset = 0;
                patientModels = new ArrayList<>();
                adapter = null;
                loadPatients();
            }
        });

        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The offset advances only if the previous load did not clear hasMore.
                if (hasMore) {
                    pageOffset += 10;
                }
                loadPatients();
            }
        });
        listView = refreshHandler.getListView();
        listView.setOnItemClickListener(mNoDoubleItemClickListener);
    }

    private void initViews() {
        tipText = (TextView) this.findViewById(R.id.lbljiuzhentip);
        hintView = (HintViewFramelayout) this.findViewById(R.id.idhintview);
        findViewById(R.id.iv_top_right).setVisibility(View.GONE);
        titleText = (TextView) findViewById(R.id.lblcenter);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        listView = (ListView) this.findViewById(R.id.listview);
        rightLayout = (LinearLayout) this.findViewById(R.id.llrigtht);
        rightLayout.setVisibility(View.GONE);
        // The back container is routed through ClickListener to this activity's onClick.
        backLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                ClinicPatientForTransferActivity.this.onClick(v);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the activity is finishing, AppSession.init is called with this activity.
        if (isFinishing()) {
            AppSession.getInstance().init(this);
        }
    }

    /**
     * 加载数据
     */
    public void loadPatients() {
        LoadingDialog.show(this);
        hasMore = true;
        if (visitType == 2) {
            // The title carries the date at a day offset of 0 for today, or 1 for tomorrow.
            titleText.setText("今日(" + DateUtils.formatDayOffset(0) + ")就诊");
            TodayTransferQueryAction request = new TodayTransferQueryAction(this, pageOffset);
            request.setFailureListener(failCallback);
            request.setSuccessListener(successCallback);
            request.sendRequest();
        } else {
            titleText.setText("明日(" + DateUtils.formatDayOffset(1) + ")就诊");
            TomorrowTransferQueryAction request = new TomorrowTransferQueryAction(this, pageOffset);
            request.setFailureListener(failCallback);
            request.setSuccessListener(successCallback);
            request.sendRequest();
        }

    }

    @Override
    public Object getInstanceParam(Object param) {
        return null;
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        try {
            // Position indexes patientModels directly. Any exception, such as an index out of
            // range, is only printed. The detail screen is opened with the transfer id and request
            // MPI, and with no patient.
            if (patientModels != null && patientModels.size() > 0) {
                ClinicPatientForTransferModel clinicPatientForTransferModel = patientModels.get(position);
                Transfer transfer = clinicPatientForTransferModel.transfer;
                TransferDetailActivity.start(getActivity(),transfer.getTransferId(),false,transfer.getRequestMpi(),null,1,false,1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the adapter once per list and, after that, only notifies it of changes.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new PatientListAdapter(this, patientModels);
            listView.setAdapter(adapter);
        }
    }

    /**
     * One row of the list, built by JsonUtils from an item of body.patientList. It carries the
     * patient and the transfer that a tap opens.
     */
    public static class ClinicPatientForTransferModel implements Serializable {
        public Patient patient;
        public Transfer transfer;
    }
}
