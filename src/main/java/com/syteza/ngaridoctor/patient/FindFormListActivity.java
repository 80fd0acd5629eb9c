/*
 * Shows the signed-in doctor's submitted forms as a paged, pull-to-refresh list with a statistics
 * header, filtered by month, by who filled the form and by form type. Each filter popup stores its
 * selected index, resets the offset and calls loadFormList, which maps the indexes to request
 * codes and fetches 10 forms at a time. The success callback appends groups to formList, which the
 * adapter shares, and fills in the totals from the first page. offset is the shared paging cursor:
 * it is advanced as soon as a request is posted and rolled back on failure. A separate call
 * decides whether the top-right statistics icon is shown, and EventBus deletion events remove
 * single forms from the loaded groups.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.model.VisitFormBean;
import com.syteza.ngaridoctor.http.request.FindFormListRequest;
import com.syteza.ngaridoctor.http.response.FindMyFormList;
import com.syteza.ngaridoctor.http.response.FindMyFormListResponse;
import com.syteza.ngaridoctor.patient.data.MyPatientFollowUpAdapter;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.patient.widget.SingleSelectPopup;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.lidroid.xutils.util.LogUtils;
import com.ytjojo.http.ApiClient;
import com.ypy.eventbus.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FindFormListActivity extends SysFragmentActivity {


    private PtrClassicFrameLayout refreshLayout;
    /**
     * Groups of forms returned by the server; the adapter holds this same list, so it is changed
     * in place and followed by notifyDataSetChanged rather than replaced.
     */
    private ArrayList<FindMyFormListResponse> formList = new ArrayList<>();
    RefreshHandler refreshHandler;
    /**
     * 分页起始位置
     */
    public int offset = 0;
    private MyPatientFollowUpAdapter adapter;
    private TextView totalCountText;
    /**
     * Filter buttons in the bar; each shows the chosen option, or its default label again when
     * index 0 ("全部") is picked.
     */
    TextView objectText, timeText, typeText;
    /**
     * Selected index of each filter popup, passed back to the popup so it reopens with that row
     * marked; 0 means no filter in every popup.
     */
    private int timeIndex;
    private int objectIndex;
    /**
     * First day of the month chosen in the time filter, or null for all months; it is sent as the
     * request date.
     */
    Date selectedDate;
    private int typeIndex;

    public static void start(Context context) {
        Intent intent = new Intent(context, FindFormListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_followup_list);
        // Order matters: the views, the refresh handler and the adapter must exist before
        // loadFormList, whose callbacks use them, and before loadVisitFlag, whose callbacks touch
        // rightIcon.
        initViews();
        initRefresh();
        loadFormList();
        loadVisitFlag();
        EventBus.getDefault().register(this);
        // The loading hint is shown after the request has started; the success or failure callback
        // later switches the hint frame to content or to empty.
        refreshHandler.getHintViewFrame().showLoading();
    }

    private ImageView rightIcon;
    /**
     * Set from the visit-assessment entrance response; false until that response arrives, and
     * reset to false after an error or a null body.
     */
    private boolean visitFlag = false;
    /**
     * Page opened by the top-right icon; stays null until the entrance call returns a body.
     */
    private String visitUrl;

    private void initViews() {
        totalCountText = (TextView) findViewById(R.id.tv_totalcount);
        objectText = (TextView) findView(R.id.tv_Object);
        timeText = (TextView) findView(R.id.tv_Time);
        typeText = (TextView) findView(R.id.tv_Type);
        filterBar = findView(R.id.layout_tab);
        titleText = (TextView) findViewById(R.id.lblcenter);
        rightIcon = (ImageView) findViewById(R.id.iv_top_right);
        // Clicks on these ids are routed to onClick below.
        setClickableItems(new int[]{R.id.tv_Object, R.id.tv_Type, R.id.tv_Time, R.id.llback, R.id.iv_top_right});
        titleText.setText(getString(R.string.ngr_patient_followup_myform));
    }

    private void loadVisitFlag() {
        // The entrance check runs on the IO scheduler and delivers its result on the main thread,
        // because the callbacks change view visibility.
        ApiClient.getInstance().create(PatientExtraHttpApi.class)
                .visitAssessEntrance(Integer.valueOf(AppSession.doctorId)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new RxObserver() {
            @Override
            public void onError(@NonNull Throwable e) {
                visitFlag = false;
                rightIcon.setVisibility(View.GONE);
            }

            @Override
            public void onNext(@NonNull Object value) {
                handleVisitForm((VisitFormBean) value);
            }

            private void handleVisitForm(@NonNull VisitFormBean o) {
                if (o != null) {
                    visitFlag = o.visitFlag;
                    visitUrl = o.url;
                    // Only a true flag shows the icon; a false flag leaves the icon's visibility
                    // as it already was.
                    if (visitFlag) {
                        rightIcon.setVisibility(View.VISIBLE);
                        rightIcon.setBackgroundResource(R.drawable.ngr_patient_data);
                    }
                } else {
                    visitFlag = false;
                    rightIcon.setVisibility(View.GONE);
                }

            }
        });
    }

    private void initRefresh() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.ListView);
        refreshHandler.setAutoRefresh(false);
        // Load-more starts disabled and is turned on by a pull refresh or by a successful page
        // holding at least 10 forms.
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setLoadMoreThreshold(1);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh restarts from the first page; the offset == 10 checks in the
                // success callback then clear the old rows.
                resetOffset();
                refreshHandler.setLoadMoreEnabled(true);
                loadFormList();
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadFormList();
            }
        });
        ListView listView = refreshHandler.getListView();
        // Inflated against the list to get layout params but not attached, then added as a list
        // header before setAdapter is called.
        statisticsHeader = getLayoutInflater().inflate(R.layout.ngr_patient_header_myformlist_statistics, listView, false);
        totalNumText = (TextView) statisticsHeader.findViewById(R.id.tv_TotalNum);

        thisWeekText = (TextView) statisticsHeader.findViewById(R.id.tv_ThisWeekNum);
        thisMonthText = (TextView) statisticsHeader.findViewById(R.id.tv_ThisMonthNum);
        listView.addHeaderView(statisticsHeader);

        adapter = new MyPatientFollowUpAdapter(this, formList, true);
        listView.setAdapter(adapter);
        listView.setScrollbarFadingEnabled(true);

    }

    TextView totalNumText, thisWeekText, thisMonthText;
    private View filterBar, statisticsHeader;
    private TextView titleText;

    /**
     * Detaches and re-adds the statistics header, then notifies the list's adapter if it is a
     * BaseAdapter; every filter change calls this before reloading.
     */
    private void refreshAdapter() {
        refreshHandler.getListView().removeHeaderView(statisticsHeader);
        refreshHandler.getListView().addHeaderView(statisticsHeader);
        if (refreshHandler.getListView().getAdapter() != null && refreshHandler.getListView().getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) refreshHandler.getListView().getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void handle(View id, Object o) {
        if (id != null) {
            if (id.getId() == R.id.left) {
                super.finish();
            }

            if (id.getId() == R.id.right) {
                WebViewActivity.start(this, "http://203.0.113.10:8087/healthWeb-base/views/assess/statistich5.html?assessId=20", "数据统计");
            }
        }
    }

    private void resetOffset() {
        offset = 0;
    }

    /**
     * Builds one page request from the current filters and offset, posts it, and then advances
     * offset by 10 right away, so the callbacks see the offset of the next page: a value of 10
     * there marks the response to a first-page request (start 0).
     */
    private void loadFormList() {
        FindFormListRequest request = new FindFormListRequest();
        request.doctId = Integer.valueOf(AppSession.doctorId);
        request.date = selectedDate;
        // Maps the type popup's display order to server assessType codes: 1 -> 3, 2 -> 2, 3 -> 1,
        // and 0 (all) -> 0; an index outside 0..3 leaves the field unset.
        switch (typeIndex) {
            case 0:
                request.assessType = 0;
                break;
            case 1:
                request.assessType = 3;
                break;
            case 2:
                request.assessType = 2;
                break;
            case 3:
                request.assessType = 1;
                break;
        }
        // Same mapping for the filler popup: 1 (doctor) -> 2, 2 (patient) -> 1, and 0 (all) -> 0.
        switch (objectIndex) {
            case 0:
                request.writeType = 0;
                break;
            case 1:
                request.writeType = 2;
                break;
            case 2:
                request.writeType = 1;
                break;
        }
        request.start = offset;
        // Page size; the same 10 is used to advance and roll back offset and as the load-more
        // threshold.
        request.limit = 10;
        JsonHttpUtil.postRequest(request,
                new JsonHttpUtil.SuccessCallback() {
                    @Override
                    public void onSuccess(Serializable response) {
                        handleSuccess((FindMyFormList) response);
                    }

                    public void handleSuccess(FindMyFormList response) {
                        refreshHandler.refresh();
                        refreshHandler.resetHeader();
                        refreshHandler.getHintViewFrame().showContent();
                        // First page: the previous rows are dropped before appending, so a filter
                        // change or a pull refresh replaces the list.
                        if (offset == 10) {
                            formList.clear();
                        }
                        if (response != null && response.list.size() > 0) {
                            formList.addAll(response.list);
                            // Counts the nested forms across all groups in this page, since 10
                            // forms may arrive as fewer groups; for example, groups of 4, 3 and 3
                            // give 10 and keep load-more on, while groups of 4 and 3 give 7 and
                            // end paging.
                            int itemSize = 0;
                            for (FindMyFormListResponse item : response.list) {
                                if (item.formList != null) {
                                    itemSize += item.formList.size();
                                }
                            }
                            if (itemSize < 10) {
                                refreshHandler.setLoadMoreEnabled(false);
                            } else {
                                refreshHandler.setLoadMoreEnabled(true);
                            }
                        } else {
                            // An empty or null page ends paging; the empty view is shown only when
                            // this was the first page.
                            refreshHandler.setLoadMoreEnabled(false);
                            if (offset == 10) {
                                refreshHandler.setLoadMoreEnabled(false);
                                refreshHandler.getHintViewFrame().showEmpty(null);
                            }
                        }
                        // Header and total-count text are refreshed only from the first page's
                        // response.
                        if (offset == 10 && response != null) {
                            totalCountText.setText("共" + response.totalNum + "条数据");
                            thisMonthText.setText(response.thisMonthNum + "");
                            totalNumText.setText(response.totalNum + "");
                            thisWeekText.setText(response.thisWeekNum + "");
                        }
                        adapter.notifyDataSetChanged();
                    }
                },

                new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int code, String msg) {
                        // A failure stops load-more and undoes the advance made when the request
                        // was posted.
                        refreshHandler.setLoadMoreEnabled(false);
                        refreshHandler.getHintViewFrame().showContent();
                        refreshHandler.refresh();
                        refreshHandler.resetHeader();
                        // Example: a failed second-page request had moved offset from 10 to 20, so
                        // it returns to 10; a failed first page goes from 10 to 0 and shows the
                        // empty view.
                        if (offset >= 10) {
                            offset -= 10;
                        }
                        if (offset == 0) {
                            refreshHandler.getHintViewFrame().showEmpty(null);
                        }
                    }
                });
        offset = offset + 10;
    }


    /**
     * Translucent black overlay laid over the content while a filter popup is open; each popup's
     * dismiss listener clears it.
     */
    final Drawable maskDrawable = new ColorDrawable(0x40000000);

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_Time) {
            final SingleSelectPopup popup = new SingleSelectPopup(this);
            final ArrayList<String> items = new ArrayList<>();
            items.add("全部");
            Calendar cal = Calendar.getInstance();
            Calendar beginCal = Calendar.getInstance();
            beginCal.set(2016, Calendar.MAY, 1);


            // Builds one entry per month, from the start month fixed below through the current
            // month; Calendar.MONTH is zero-based, so May is 4.
            int currentMonth = cal.get(Calendar.MONTH);
            LogUtils.i("month++++++" + currentMonth);
            int currentYear = cal.get(Calendar.YEAR);
            int count = 0;
            // In a later year the count is 12 for each year since the start year, plus the months
            // from May to now: with the year two past the start and month index 2, count = 24 + (2
            // - 4) + 1 = 23. In the start year, a month before May gives 0, so only "全部" is
            // listed.
            if (currentYear > 2016) {
                count = (currentYear - 2016) * 12;
                int tail = currentMonth - 4;
                count += tail + 1;
            } else if (currentMonth >= Calendar.MAY) {
                count = (currentMonth - Calendar.MAY) + 1;
            }

            // 从当前月起倒序列出
            currentMonth++;
            // currentMonth was raised by one so that the first decrement lands on the current
            // month; stepping below January wraps to December of the previous year, and each label
            // adds 1 back to the zero-based month.
            for (int i = 0; i < count; ++i) {
                --currentMonth;
                if (currentMonth == -1) {
                    --currentYear;
                    currentMonth = Calendar.DECEMBER;
                }
                items.add(currentYear + "年" + (currentMonth + 1) + "月");
            }

            popup.show(filterBar, items, new SingleSelectPopup.OnItemSelectListener() {
                @Override
                public void onItemSelected(int index, String text) {
                    timeIndex = index;
                    if (index == 0) {
                        selectedDate = null;
                        timeText.setText("填写时间");
                    } else {
                        // The label "yyyy年M月" plus "01日" parses to the first day of that month,
                        // which becomes the request date.
                        selectedDate = DateUtils.parseDateWithPattern(items.get(index) + "01日", "yyyy年MM月dd日");
                        timeText.setText(items.get(index));
                    }
                    // Every filter change re-attaches the header, restarts at offset 0 and reloads
                    // with the new index.
                    refreshAdapter();
                    resetOffset();
                    loadFormList();
                }
            }, timeIndex);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    timeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ngr_patient_date_xiasanjiao2, 0);
                    refreshHandler.getHintViewFrame().setForeground(null);
                }
            });
            // While the popup is open the arrow points up and the mask is applied; the dismiss
            // listener restores both.
            timeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.popup_indicator_up, 0);
            refreshHandler.getHintViewFrame().setForeground(maskDrawable);
        } else if (id == R.id.tv_Object) {
            final SingleSelectPopup popup = new SingleSelectPopup(this);
            final ArrayList<String> items = new ArrayList<>();
            items.add("全部");
            items.add("医生填写");
            items.add("患者填写");
            popup.show(filterBar, items, new SingleSelectPopup.OnItemSelectListener() {
                @Override
                public void onItemSelected(int index, String text) {
                    objectIndex = index;
                    if (index == 0) {
                        objectText.setText("填写对象");
                    } else {
                        objectText.setText(items.get(index));
                    }
                    refreshAdapter();
                    resetOffset();
                    loadFormList();
                }
            }, objectIndex);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    objectText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ngr_patient_date_xiasanjiao2, 0);
                    refreshHandler.getHintViewFrame().setForeground(null);
                }
            });
            objectText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.popup_indicator_up, 0);
            refreshHandler.getHintViewFrame().setForeground(maskDrawable);

        } else if (id == R.id.tv_Type) {
            final SingleSelectPopup popup = new SingleSelectPopup(this);
            final ArrayList<String> items = new ArrayList<>();
            items.add("全部");
            items.add("随访表单");
            items.add("调查问卷");
            items.add("健康评估");
            popup.show(filterBar, items, new SingleSelectPopup.OnItemSelectListener() {
                @Override
                public void onItemSelected(int index, String text) {
                    typeIndex = index;
                    if (index == 0) {
                        typeText.setText("表单类型");
                    } else {
                        typeText.setText(items.get(index));
                    }
                    refreshAdapter();
                    resetOffset();
                    loadFormList();
                }
            }, typeIndex);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    typeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ngr_patient_date_xiasanjiao2, 0);
                    refreshHandler.getHintViewFrame().setForeground(null);
                }
            });
            typeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.popup_indicator_up, 0);
            refreshHandler.getHintViewFrame().setForeground(maskDrawable);

        }
        if (id == R.id.llback) {
            finish();
        }
        if (id == R.id.iv_top_right) {
            // visitUrl comes from loadVisitFlag, and the icon is made visible only when that call
            // reports visitFlag true.
            WebViewActivity.start(this, visitUrl, "数据统计");
        }
    }

    /**
     * Receives deletion events on the main thread: outposition picks the group in formList and
     * inposition picks the form inside it; events without isdelete are ignored.
     */
    public void onEventMainThread(FindMyFormListResponse findmyResponse) {
        if (findmyResponse.isdelete) {//表单删除
            formList.get(findmyResponse.outposition).formList.remove(findmyResponse.inposition);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
