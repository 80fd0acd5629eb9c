/*
 * Shows a doctor's received patient evaluations as a paged list, under a header that holds the
 * overall rating, the evaluation count and a set of selectable tags. onCreate binds the views,
 * then initView starts two separate requests. loadEvaluations fetches pages of ten rows filtered
 * by the current label, and loadSummary fetches the rating summary and tags; every callback of
 * both stops the refresh animation and hides the loading hint. Pull-to-refresh and tag picks
 * restart the list from offset zero, and load-more advances the offset by ten. EventBus events
 * from the detail screen update the last clicked row in place.
 */
package com.syteza.ngaridoctor.settings;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.ratingbar.SimpleRatingBar;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.DoctorEvaluationAction;
import com.syteza.ngaridoctor.http.request.EvaluationService_queryValidEvaluationByDoctorIdReuqest;
import com.syteza.ngaridoctor.http.response_legency.Evaluation_FindValidEvaByDoctorIdResponse;
import com.syteza.ngaridoctor.http.response_legency.Evaluation_GetEvaNumByDoctorIdForSelfResponse;
import com.syteza.ngaridoctor.settings.data.EvaluationAdapter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.FlowLayout;
import com.ypy.eventbus.EventBus;

import eh.entity.bus.EvaluationTag;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/settings/patientestimate")
public class PatientEstimateActivity extends SysFragmentActivity implements RefreshHandler.LoadMoreListener, RefreshHandler.RefreshListener {
    View clickedView;
    private PtrClassicFrameLayout pullRefreshFrame;
    private TextView titleText;
    private TextView rightText;
    private RefreshHandler refreshHandler;
    private ListView listView;
    private EvaluationAdapter adapter;
    private View headerView;
    private ImageView moreArrow;
    private FlowLayout tagLayout;
    private TextView markText;
    private SimpleRatingBar ratingBar;
    private ArrayList<EvaluationTag> evaluationTags;
    private TextView numberText;
    /**
     * List position of the last clicked row, counted with the header at 0; the event handlers
     * subtract one to index evaluationList.
     */
    private int selectedPosition;
    /**
     * Offset sent with each page request; grows by ten per load-more and goes back to zero on
     * refresh.
     */
    private int startItem = 0;
    private ArrayList<Evaluation_FindValidEvaByDoctorIdResponse.BodyBean> evaluationList = new ArrayList<Evaluation_FindValidEvaByDoctorIdResponse.BodyBean>();
    /**
     * True until the first successful page response, so the header and adapter are attached to the
     * list exactly once.
     */
    private boolean firstLoad = true;
    /**
     * Index into evaluationTags of the highlighted tag, or -1 before any tag is picked;
     * refreshTags compares it with each loop index.
     */
    private int selectedTag = -1;
    /**
     * 请求入参-标签
     */
    private String label = "d00";
    /**
     * 记录按钮底部的箭头是展开还是收起的状态
     */
    private boolean tagsCollapsed = true;
    /**
     * Flipped together with tagsCollapsed by the arrow click handler; arrowState picks the icon
     * and tagsCollapsed decides how many tags refreshTags draws.
     */
    private int arrowState = 0;                                    // 0:折叠；1：展开

    /**
     * bindViews must run before initView, because initView and the request callbacks use
     * headerView and its child views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ngr_settings_activity_patient_estimate);
        EventBus.getDefault().register(this);
        bindViews();
        initView();
    }

    /**
     * Both requests are issued before refreshHandler, listView and adapter are assigned further
     * down, and their callbacks use those fields.
     */
    private void initView() {
        this.setClickableItems(new int[]{R.id.llback, R.id.lblright});
        //请求网络，获取第一页数据
        loadEvaluations();
        //请求评价和标签数据
        loadSummary();
        this.refreshHandler = new RefreshHandler(pullRefreshFrame, RefreshHandler.ContentType.ListView);
        // Auto refresh is off; the first page is requested directly by loadEvaluations above.
        this.refreshHandler.setAutoRefresh(false);
        this.refreshHandler.setLoadMoreListener(this);
        this.refreshHandler.setRefreshListener(this);
        this.refreshHandler.getHintViewFrame().showLoading();
        rightText.setVisibility(View.VISIBLE);
        titleText.setText("收到的评价");
        rightText.setText(this.getString(R.string.ngr_settings_beizan));
        this.listView = this.refreshHandler.getListView();
        adapter = new EvaluationAdapter(this, evaluationList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header occupies position 0, so row data sits at position - 1; tapping
                // position 3 opens evaluationList item 2. The position is stored before the early
                // return, so a header tap also updates it.
                selectedPosition = position;
                if (position == 0 || evaluationList.size() == 0) {
                    return;
                }
                clickedView = view;
                // complainStatus 0 opens the evaluation detail without the all-evaluations link;
                // any other status opens the complaint detail with the id as a string.
                if (evaluationList.get(position - 1).complainStatus == 0) {
                    PatientEstimateDetailActivity.start(PatientEstimateActivity.this, evaluationList.get(position - 1).id, false);
                } else {
                    ComplainDetailActivity.start(PatientEstimateActivity.this, "" + evaluationList.get(position - 1).id);
                }

            }
        });
    }

    /**
     * 将当前点击的条目标记为已读
     */
    public void onEventMainThread(PatientEstimateDetailActivity.ReadFlagEvent event) {
        // The index comes from the last row click, so it refers to whatever row now sits at that
        // position in evaluationList.
        if (event != null) {
            evaluationList.get(selectedPosition - 1).readFlag = 1;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Posted when a complaint is submitted; setting complainStatus to 2 makes the next tap on this
     * row open ComplainDetailActivity instead of the detail screen.
     */
    public void onEventMainThread(PatientEstimateDetailActivity.SubmitComplainSuccesss successs) {
        if (successs != null) {
            Evaluation_FindValidEvaByDoctorIdResponse.BodyBean detail = evaluationList.get(selectedPosition - 1);
            detail.complainStatus = 2;
            detail.complainStatusText = "申诉审核中";
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 请求总的评分，以及下方评价数据
     */
    private void loadSummary() {
        // The action gets both listeners below; the summary response arrives in successListener
        // and errors in failListener.
        final DoctorEvaluationAction evaluationAction = new DoctorEvaluationAction(this, getDoctorId());
        evaluationAction.setFailureListener(failListener);
        evaluationAction.setSuccessListener(successListener);
        evaluationAction.fetchEvaluationAndRating();
    }

    /**
     * The body is parsed only when the raw text contains "code":200; any other response just stops
     * the animations. A parse IOException is printed and leaves the header unchanged.
     */
    private ResponseHandler.SuccessListener successListener = new ResponseHandler.SuccessListener() {
        // 结束动画
        @Override
        public void processSuccess(ResponseInfo<String> response) {
            refreshHandler.refresh();
            refreshHandler.resetHeader();
            refreshHandler.getHintViewFrame().hideLoading();
            if (response.result.contains("\"code\":200")) {
                ObjectMapper objectMapper = Config.jsonMapper;
                try {
                    Evaluation_GetEvaNumByDoctorIdForSelfResponse result = objectMapper.readValue(response.result, Evaluation_GetEvaNumByDoctorIdForSelfResponse.class);
                    // 处理成功
                    numberText.setText(result.body.evaNum + "人");
                    ratingBar.setStar(result.body.evaluationStar);
                    markText.setText(result.body.rating);
                    // Kept for refreshTags and for the tag click handler, which maps a click
                    // position to evaluationTags. A null or empty list returns before the arrow
                    // and tag layout are made visible.
                    evaluationTags = result.body.evaluationCountList;
                    if (evaluationTags == null || evaluationTags.size() == 0) {
                        return;
                    }
                    moreArrow.setVisibility(View.VISIBLE);
                    tagLayout.setVisibility(View.VISIBLE);
                    refreshTags();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Stops the refresh animation and loading hint, then shows a network-unavailable toast.
     */
    private ResponseHandler.FailureListener failListener = new ResponseHandler.FailureListener() {
        // 结束动画
        @Override
        public void processFail(int errorCode, String errorDescrioption) {
            refreshHandler.refresh();
            refreshHandler.resetHeader();
            refreshHandler.getHintViewFrame().hideLoading();
            ToastHelper.showShort(PatientEstimateActivity.this.getString(R.string.network_not_available));
        }
    };

    /**
     * 请求列表数据
     */
    private void loadEvaluations() {
        // The doctor id is sent as both doctorId and userId; busType is fixed at "0", and COUNT 10
        // matches the ten-item step in onLoadMore.
        EvaluationService_queryValidEvaluationByDoctorIdReuqest body = new EvaluationService_queryValidEvaluationByDoctorIdReuqest();
        body.doctorId = getDoctorId();
        body.label = label;
        body.busType = "0";
        body.userId = getDoctorId();
        body.organId = AppSession.doctor.organ;
        body.startItem = startItem;
        body.COUNT = 10;
        JsonHttpUtil.postRequest(body, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable object) {
                // The header is added before setAdapter, the order ListView expects on older
                // Android versions.
                if (firstLoad) {
                    listView.addHeaderView(headerView);
                    firstLoad = false;
                    listView.setAdapter(adapter);
                }
                Evaluation_FindValidEvaByDoctorIdResponse bodyBeanArrayList = (Evaluation_FindValidEvaByDoctorIdResponse) object;
                if (!evaluationList.contains(bodyBeanArrayList)) {
                    // The response is itself a list of BodyBean rows, appended after rows from
                    // earlier pages.
                    evaluationList.addAll(bodyBeanArrayList);
                }
                adapter.notifyDataSetChanged();
                // An empty page disables load-more. With no rows at all the empty hint appears;
                // after ten rows and an empty second page, the list keeps its ten rows.
                if (bodyBeanArrayList.size() == 0) {
                    //没有更多数据了
                    refreshHandler.setLoadMoreEnabled(false);
                    if (adapter.getCount() == 0) {
                        refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_settings_nopatientestimate,
                                getResources().getString(R.string.ngr_settings_mark_no), null);
                    }
                }
                refreshHandler.refresh();
                refreshHandler.resetHeader();
                refreshHandler.getHintViewFrame().hideLoading();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String errorDescrioption) {
                // Only stops the animations and hint; no message is shown for a failed page.
                refreshHandler.refresh();
                refreshHandler.resetHeader();
                refreshHandler.getHintViewFrame().hideLoading();
            }
        });
    }

    /**
     * 刷新标签
     */
    private void refreshTags() {
        // Collapsed with more than five tags, only the first six are drawn: nine tags give indices
        // 0 to 5. Collapsed with five or fewer, the arrow is hidden. Expanded, all tags are drawn.
        // Views are rebuilt in evaluationTags order, so a click position indexes evaluationTags
        // directly.
        if (this.evaluationTags == null || this.evaluationTags.size() == 0) {
            return;
        }
        List<EvaluationTag> tags = this.evaluationTags;
        if (tagsCollapsed) {
            if (this.evaluationTags.size() > 5) {
                tags = this.evaluationTags.subList(0, 6);
            } else {
                this.moreArrow.setVisibility(View.GONE);
            }
        }
        this.tagLayout.removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            View vLayout = LayoutInflater.from(this).inflate(R.layout.ngr_settings_item_4estiemate, null);
            TextView tvTag = (TextView) vLayout.findViewById(R.id.lbltag);
            if (i == selectedTag) {
                tvTag.setBackgroundResource(R.drawable.ngr_settings_corner_check4estimate);
            } else {
                tvTag.setBackgroundResource(R.drawable.ngr_settings_corner_4estimate);
            }
            // The size is applied in raw pixels from the dimension resource, so it is not scaled a
            // second time.
            tvTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.textsize_30));
            tvTag.setText(tags.get(i).tabTotemText);
            this.tagLayout.addView(vLayout);
        }
    }

    private int getDoctorId() {
        // Throws NumberFormatException if AppSession.doctorId is not a decimal integer.
        return Integer.parseInt(AppSession.doctorId);
    }

    private void bindViews() {
        this.pullRefreshFrame = (PtrClassicFrameLayout) this.findViewById(R.id.rotate_header_list_view_frame);
        this.titleText = (TextView) findViewById(R.id.lblcenter);
        this.rightText = (TextView) findViewById(R.id.lblright);
        // The header is inflated without a parent; loadEvaluations attaches it to the list on the
        // first page.
        headerView = View.inflate(this, R.layout.ngr_settings_item_header_patientestimate, null);
        ratingBar = (SimpleRatingBar) headerView.findViewById(R.id.ratingbar);
        markText = (TextView) headerView.findViewById(R.id.tv_mark);
        numberText = (TextView) headerView.findViewById(R.id.tv_number);
        moreArrow = (ImageView) headerView.findViewById(R.id.ivMore);
        moreArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (arrowState == 0) {
                    arrowState = 1;
                    moreArrow.setImageResource(R.drawable.ngr_settings_icon_up_arrow);
                    tagsCollapsed = false;
                } else {
                    arrowState = 0;
                    moreArrow.setImageResource(R.drawable.ngr_settings_icon_down_arrow);
                    tagsCollapsed = true;
                }
                refreshTags();
            }
        });
        tagLayout = (FlowLayout) headerView.findViewById(R.id.flowlayout);

        tagLayout.setOnItemClickListener(new FlowLayout.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Tapping the already selected tag does nothing, so there is no way back to
                // selectedTag -1.
                if (selectedTag == position) {
                    return;
                }
                selectedTag = position;
                // The tag's tabTotem becomes the request label; onRefresh then reloads from offset
                // 0 with the new filter.
                label = evaluationTags.get(selectedTag).tabTotem;
                refreshTags();
                onRefresh();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // AppSession is initialised again only when the activity is finishing, not on an ordinary
        // pause.
        if (isFinishing()) {
            AppSession.getInstance().init(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        startItem = 0;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.llback) {
            finish();

        } else if (id == R.id.lblright) {
            // The right title text opens the "/main/beizan" route.
            ARouter.getInstance().build("/main/beizan").navigation();
        }
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page of ten: after the first page, startItem goes from 0 to 10.
        startItem += 10;
        loadEvaluations();
    }

    @Override
    public void onRefresh() {
        // Clearing first lets the new response replace the old rows, and re-enabling load-more
        // undoes an earlier empty page.
        evaluationList.clear();
        startItem = 0;
        refreshHandler.setLoadMoreEnabled(true);
        loadEvaluations();
    }
}
