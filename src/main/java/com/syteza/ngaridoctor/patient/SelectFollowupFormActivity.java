/*
 * Shows a paged list of follow-up forms for the signed-in doctor's organ and department, and lets
 * the doctor pick one. onCreate reads the doctor data from AppSession, builds the pull-to-refresh
 * list and calls refresh(true), which sends requestFormList. Its success callback either replaces
 * or extends formList, depending on isRefreshing, and then turns load-more on or off.
 * Pull-to-refresh resets the paging state, while load-more moves startIndex forward by 10. Tapping
 * a row opens a confirmation dialog whose positive button posts the chosen FollowupFormBody on the
 * default EventBus and closes the screen.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.RefreshHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.request.GetAssessListByType;
import com.syteza.ngaridoctor.patient.data.FollowupFormAdapter2;
import com.ypy.eventbus.EventBus;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.mpi.FollowupFormBody;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectFollowupFormActivity extends SysFragmentActivity {


    /**
     * Created in initViews. refresh(true) uses its hint frame, so initViews must run before the
     * first refresh.
     */
    RefreshHandler refreshHandler;


    private PtrClassicFrameLayout refreshFrame;
    private FollowupFormAdapter2 formAdapter;

    private int doctorId;
    private String doctorName;

    private int organId;
    private int departmentId;

    /**
     * Guards onLoadMore. requestFormList sets it back to true on every request, and only an empty
     * first page or a failed request clears it.
     */
    private boolean hasMore = true;
    private ArrayList<FollowupFormBody> formList = new ArrayList<>();

    /**
     * Offset sent as request.start. It grows by 10 on each load-more (0, 10, 20, ...) and
     * resetList puts it back to 0.
     */
    public int startIndex = 0;
    private String emptyText = "";
    /**
     * When true, the next successful response replaces formList; when false, the response is
     * appended. It starts true so the first load replaces, onLoadMore sets it to false, and
     * resetList sets it to true again.
     */
    private boolean isRefreshing = true;

    /**
     * 表单类型
     */
    private int assessType = 0;
    public static int FORM_TYPE_DEFAULT = 2;
    public static int FORM_TYPE_NONE;
    public static int FORM_TYPE_FIRST = 1;
    public static int FORM_TYPE_SECOND = 2;

    //表单入口 起始页面所需资源
    private int fromSource = 0;


    public static int PAGE_SIZE_CONST = 2;

    private String searchText = "";

    /**
     * The fromType value travels as the "from" extra and is read back into fromSource by
     * loadDoctorInfo.
     */
    public static void start(Context context, int fromType) {
        Intent intent = new Intent(context, SelectFollowupFormActivity.class);
        intent.putExtra("from", fromType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate because it only reads the intent and AppSession and touches
        // no views.
        loadDoctorInfo();
        // The layout has to be in place before initViews looks up the refresh frame by id.
        super.onCreate(savedInstanceState, R.layout.ngr_patient_activity_followup_formlist, R.id.topbar_fragment, -1);

        initViews();

        // First load: startIndex is 0 and isRefreshing is true, so the response fills an empty
        // list, and the loading hint is shown while it waits.
        refresh(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 加载医生信息部分
     */
    private void loadDoctorInfo() {
        Intent intent = getIntent();
        // Falls back to 0 when the caller passed no "from" extra.
        fromSource = intent.getIntExtra("from", 0);
        this.doctorId = AppSession.doctor.doctorId;
        this.doctorName = AppSession.doctor.getName();

        this.organId = AppSession.getInstance().doctor.getOrgan();
        // department can be null, so it is unboxed only when present; otherwise departmentId
        // becomes 0.
        if (AppSession.doctor.department == null) {
            this.departmentId = 0;
        } else {
            this.departmentId = AppSession.doctor.department;
        }
    }

    /**
     * Only the first load passes true. Pull-to-refresh and load-more pass false and leave the
     * loading hint hidden.
     */
    public void refresh(boolean showLoading) {
        if (showLoading) {
            refreshHandler.getHintViewFrame().showLoading();
        }
        requestFormList();
    }


    private void initViews() {
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.ListView);
        // Auto refresh is off because onCreate starts the first load itself through refresh(true).
        refreshHandler.setAutoRefresh(false);
        // Load-more stays off until a response decides whether another page can exist.
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the rows and resets the offset before the request is sent, so the list is
                // empty while it waits and the response replaces rather than appends.
                resetList();
                refreshHandler.setLoadMoreEnabled(true);
                refresh(false);
            }
        });

        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Once hasMore is false, further load-more events send no request.
                if (hasMore) {
                    isRefreshing = false;
                    LogUtils.i("mStart++++11111" + startIndex);

                    // The step of 10 matches the check in processList, where a page with fewer
                    // than 10 rows turns load-more off.
                    startIndex += 10;
                    refresh(false);
                }
            }
        });
        ListView listView = refreshHandler.getListView();
        // The adapter holds this same formList instance, so the list is only ever changed in place
        // (clear/addAll) and then notified.
        formAdapter = new FollowupFormAdapter2(this, formList);
        listView.setAdapter(formAdapter);
        listView.setScrollbarFadingEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {


                // The position is kept and used to index formList when the user confirms.
                showConfirmDialog(position);

            }
        });
    }

    private void showConfirmDialog(final int position) {
        String cancelStr = getString(R.string.cancel);
        String confirmStr = getString(R.string.sure);

        String title = getString(R.string.patient_confirm_selectform);
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
        builder.setTitle(title);
        String message = getString(R.string.patient_form_confirm);
        builder.setMessage(message);
        builder.setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(confirmStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                // Subscribers to the default EventBus receive the selected FollowupFormBody. The
                // screen then closes without returning a result through the intent.
                EventBus.getDefault().post(formList.get(position));
                dialog.dismiss();
                finish();


            }
        });
        final ConfirmDialog dialog = builder.create();
        // The button colours are set in the show listener: the positive button gets the primary
        // text colour and the negative one gets blue.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).
                        setTextColor(ContextCompat.getColor(getActivity(),
                                R.color.ngr_textColorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).
                        setTextColor(ContextCompat.getColor(getActivity(),
                                R.color.textColorBlue));
            }
        });
        dialog.show();
    }

    @Override
    public void handle(View view, Object data) {
        // Only a click on the left topbar view has an effect: it posts the string event
        // "finishfujianactivity" and then closes this screen.
        if (view != null && view.getId() == R.id.left) {
            EventBus.getDefault().post("finishfujianactivity");
            super.finish();
        }
    }

    @Override
    public Object getInstanceParam(Object type) {
        TopbarFragment.TopbarParam param = null;
        if (type.getClass() == TopbarFragment.class) {
            param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setText(getString(R.string.ngr_patient_followup_biaodan));
        }
        return param;
    }


    /**
     * Puts paging back to its first-load state and empties the visible list right away.
     */
    private void resetList() {
        isRefreshing = true;
        startIndex = 0;
        formList.clear();
        formAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 请求所有表单列表
     */
    private void requestFormList() {
        // Reset on every request; the response, not this flag, decides whether load-more stays
        // enabled.
        hasMore = true;
        GetAssessListByType request = new GetAssessListByType();
        // assessType is 0 here, so the server receives the string "0".
        request.assessType = String.valueOf(assessType);

        request.organId = AppSession.getInstance().doctor.getOrgan();
        request.departmentId = AppSession.doctor.department;
        // The current page offset, for example 10 after one load-more.
        request.start = startIndex;

        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                // The response is cast without checks, so its elements are taken to be
                // FollowupFormBody.
                processList((ArrayList) response);
            }

            public void processList(ArrayList<FollowupFormBody> formArrayList) {
                // Stops the pull header and footer animations and hides any hint view before the
                // rows are updated.
                refreshHandler.refresh();
                refreshHandler.resetHeader();
                refreshHandler.getHintViewFrame().hideAll();
                if (formArrayList != null && formArrayList.size() > 0) { //如果结果大于零，显示数据
                    // First load or pull-to-refresh: the old rows are swapped for the new page.
                    if (isRefreshing && formList != null) { //第一次进入或者刷新时，清除数据
                        formList.clear();
                        formList.addAll(formArrayList);
                    } else {        //加载更多时，在原有基础添加数据
                        formList.addAll(formArrayList);
                    }
                    refreshHandler.setLoadMoreEnabled(true);
                    // A full page keeps paging open. For example, 10 rows leave load-more on, and
                    // 7 rows turn it off.
                    if (formArrayList.size() < 10) {
                        refreshHandler.setLoadMoreEnabled(false);
                    } else {
                        refreshHandler.setLoadMoreEnabled(true);
                        hasMore = true;
                    }
                } else {
                    // An empty page always ends paging.
                    refreshHandler.setLoadMoreEnabled(false);
                    //如果结果为0，显示空的提示页面
                    if (startIndex == 0) {
                        // The empty hint appears only for an empty first page. An empty page at
                        // startIndex 20 keeps the 20 rows already shown.
                        refreshHandler.setLoadMoreEnabled(false);
                        hasMore = false;
                        refreshHandler.getHintViewFrame().showEmpty(null);
                    }
                }
                // Runs for both empty and non-empty results so the list redraws.
                formAdapter.notifyDataSetChanged();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
                // On failure paging stops and the indicators are reset, but the rows already
                // loaded stay and no error text is shown.
                refreshHandler.setLoadMoreEnabled(false);
                hasMore = false;
                refreshHandler.getHintViewFrame().hideAll();
                refreshHandler.refresh();
                refreshHandler.resetHeader();
            }
        });

    }

}
