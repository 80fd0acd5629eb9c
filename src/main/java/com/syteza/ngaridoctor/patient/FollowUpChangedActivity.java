/*
 * Shows the signed-in doctor a pageable list of the plan rows the server returns as abnormalPlans,
 * filtered by a preset period or a date range, and lets the doctor select rows and delete them in
 * bulk. loadPlans fetches ten rows at a time by row offset and merges them into the shared items
 * list, which updateAdapter pushes into the list adapter while keeping check marks. A pop-up holds
 * the period radio group and the start and end date fields; its choices land in filterType,
 * startDate and endDate, which every later load reuses. Selection mode, entered from the
 * more-delete bar, makes rows checkable and keeps checkedItems, selectedPlanIds and
 * unselectedPlanIds in step through updateSelectionLists before deleteSelected sends them.
 * onCreate must build the refresh handler before initPopup, because the radio handler that
 * initPopup triggers uses it.
 */
package com.syteza.ngaridoctor.patient;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.patient.data.FollowupFormAdapter;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.patient.widget.CustomDatePicker;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.mpi.FollowupFormChanged;
import eh.entity.mpi.FollowupFormChangedBody;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registered with ARouter under this path, so other modules can open the screen by route string.
 */
@Route(path = "/patient/followupchanged")
public class FollowUpChangedActivity extends SysFragmentActivity implements RadioGroup.OnCheckedChangeListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_followup_changed);
        // initViews runs before the refresh handler exists; it finds hintView, which the
        // showLoading call below needs, and may open the notice dialog.
        initViews();
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.ListView);
        refreshHandler.setAutoRefresh(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        hintView.showLoading();
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // A pull resets to offset 0 and drops the adapter, so handleResult clears items
                // and builds a fresh adapter, losing any check marks.
                pageIndex = 0;
                refreshHandler.setLoadMoreEnabled(true);
                adapter = null;
                loadPlans(filterType, startDate, endDate, pageIndex);
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // hasMore turns false only after a failed load; short or empty pages stop paging
                // by disabling load-more instead. The index is a row offset, not a page number: 0,
                // 10, 20, matching the page size of 10 that loadPlans sends.
                if (hasMore) {
                    //如果planCount大于10，既第一页已经可以默认加载，那么滚动清单时需要每次都要将所需数据条数+10
                    //如果小于10,则不要加载
                    pageIndex += 10;
                    loadPlans(filterType, startDate, endDate, pageIndex);
                }
            }
        });

        listView = refreshHandler.getListView();
        listView.setOnItemClickListener(itemClickListener);
        // Must come after the refresh handler is built: initPopup checks the all-data radio, which
        // fires onCheckedChanged, and that calls refreshHandler.setLoadMoreEnabled.
        initPopup();
    }


    /**
     * Static, so it outlives this activity instance: handleNotice clears it on the first creation
     * and the notice dialog does not open by itself again while the process lives.
     */
    public static boolean showNotice = true;

    @Override
    protected void onResume() {
        super.onResume();
    }

    private TextView titleView;
    private RefreshHandler refreshHandler;
    private PtrClassicFrameLayout refreshFrame;
    private LinearLayout moreDeleteLayout;
    private LinearLayout backLayout;


    /**
     * Row count of the most recent page; below 10 means this filter has no further rows to page
     * through.
     */
    private int planCount = 0;
    /**
     * All rows loaded so far for the current filter, shared by the adapter, the click handler and
     * the selection helpers; each row's own checked flag is what the id lists are rebuilt from.
     */
    private List<FollowupFormChangedBody> items = new ArrayList<>();
    private FollowupFormAdapter adapter = null;
    private int pageOffset = 0;
    /**
     * Static row offset of the last request; loadPlans overwrites it with the offset it was given,
     * so onLoadMore adds 10 to the last requested value.
     */
    public static int pageIndex = 0;
    private ListView listView;
    /**
     * Set only by the select-all control and cleared by cancelSelection; while true, deletion
     * sends the unchecked ids and passes the flag to the server.
     */
    private boolean allSelected = false;
    /**
     * Both lists are rebuilt by updateSelectionLists: selectedPlanIds holds the plan ids to send,
     * unselectedPlanIds the ids of loaded rows left unchecked.
     */
    private ArrayList<String> selectedPlanIds = new ArrayList<>();
    private ArrayList<String> unselectedPlanIds = new ArrayList<>();

    private boolean hasMore = true;

    /**
     * Rows the user checked one by one; updateAdapter uses it to re-check rows by id after items
     * is reloaded.
     */
    private List<FollowupFormChangedBody> checkedItems = new ArrayList<>();

    private boolean normalMode = true;

    /**
     * With an existing adapter the rows are updated in place and check marks put back; otherwise a
     * new adapter is made, starting from whatever checked flags the rows carry.
     */
    private void updateAdapter(boolean checkable) {
        if (adapter != null) {
            // setAllChecked checks every row but also empties checkedItems, so in select-all mode
            // the restore loop below has nothing to match.
            if (allSelected) {
                setAllChecked(true);
            }
            // restore the checked state of items that were picked before the reload
            for (int i = 0; i < items.size(); i++) {
                for (int j = 0; j < checkedItems.size(); j++) {
                    // Rows are matched by id because a reload brings new row objects; the first
                    // match ends the inner loop.
                    if (items.get(i).id == checkedItems.get(j).id) {
                        FollowupFormChangedBody item = items.get(i);
                        item.setIschecked(true);
                        items.set(i, item);
                        break;
                    }
                }
            }
            adapter.setItems(items);
            adapter.setCheckable(checkable);
            adapter.notifyDataSetChanged();
        } else {
            // checkable comes from the caller: false on a normal load, or the current adapter's
            // mode when reloading.
            adapter = new FollowupFormAdapter(FollowUpChangedActivity.this, items, checkable);
            listView.setAdapter(adapter);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        hintView = (HintViewFramelayout) findViewById(R.id.idhintview);
        deleteBar = (RelativeLayout) findViewById(R.id.ll_sure_delete);

        selectAllCheckBox = (CheckBox) findViewById(R.id.chbox);
        moreDeleteLayout = (LinearLayout) findViewById(R.id.ll_more_delete);
        belowLayout = (LinearLayout) findViewById(R.id.ll_below);
        bgColorLayout = (LinearLayout) findViewById(R.id.ll_bgcolor);
        allDataLayout = (LinearLayout) findViewById(R.id.ll_all_data);

        topRightIcon = (ImageView) findViewById(R.id.iv_top_right);
        arrowIcon = (ImageView) findViewById(R.id.iv_arrow);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        dataText = (TextView) findViewById(R.id.tv_data);
        cancelLayout = (LinearLayout) findViewById(R.id.left_cancle);
        titleView = (TextView) findViewById(R.id.lblcenter);
        deleteText = (TextView) findViewById(R.id.tv_sure_delete);
        selectAllText = (TextView) findViewById(R.id.tv_all_select);

        titleView.setText(getResources().getString(R.string.ngr_patient_followup_changed_notice));
        topRightIcon.setBackground(null);
        topRightIcon.setVisibility(View.VISIBLE);
        topRightIcon.setImageResource(R.drawable.ngr_patient_followup_change);
        handleNotice(showNotice);
        setClickableItems(new int[]{R.id.llback, R.id.left_cancle, R.id.ll_all_data, R.id.llselect, R.id.iv_top_right, R.id.tv_sure_delete, R.id.ll_more_delete, R.id.v_bgcolor});
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every return to this screen reloads the first page with the current filter.
        loadPlans(filterType, startDate, endDate, 0);
    }

    /**
     * Requests rows page to page+9 for the doctor in session. filterType holds the preset code set
     * in onCheckedChanged, or null once a date range was applied. Each call resets hasMore and the
     * static pageIndex before the request goes out.
     */
    private void loadPlans(String filterType, String startDate, String endDate, final int page) {
        hasMore = true;
        pageIndex = page;
        // The composed transformer ties the request to the activity's DESTROY event.
        ApiClient.getInstance().create(PatientExtraHttpApi.class)
                .queryBySpecifyTime(filterType, startDate, endDate, AppSession.doctor.doctorId, page, 10)
                .compose(RxSchedulers.<FollowupFormChanged>bindLifecycle(this.<ActivityEvent>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new Observer<FollowupFormChanged>() {
                    @Override
                    public void onNext(@NonNull FollowupFormChanged value) {
                        handleResult(value);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Blocks onLoadMore until the next loadPlans call sets it back; the header
                        // and loading view are stopped so the screen does not stay busy.
                        hasMore = false;
                        refreshHandler.resetHeader();
                        refreshHandler.refresh();
                        hintView.hideLoading();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    // Every result first stops the pull header and the loading view, then decides
                    // whether the page replaces or extends items.
                    public void handleResult(@NonNull final FollowupFormChanged result) {
                        refreshHandler.resetHeader();
                        refreshHandler.refresh();
                        hintView.hideLoading();
                        // A first page, or a load after the refresh listener dropped the adapter,
                        // replaces the list; later offsets append. Example: offset 10 returning 4
                        // rows gives 14 rows and turns load-more off.
                        if (page == 0 || adapter == null) {
                            items.clear();
                        }
                        if (page == 0) {
                            moreDeleteLayout.setVisibility(View.VISIBLE);
                        }
                        // A null list on the first page shows the empty view and hides the delete
                        // entry; on any page it stops paging. The adapter is not updated in this
                        // branch.
                        if (result.abnormalPlans == null) {
                            if (page == 0) {
                                refreshHandler.
                                        getHintViewFrame().
                                        showCustomEmpty(R.layout.layout_emptyview, null);
                                moreDeleteLayout.setVisibility(View.GONE);
                            }
                            refreshHandler.setLoadMoreEnabled(false);
                        } else {
                            try {
                                planCount = result.abnormalPlans.size();
                                if (planCount == 0 && page == 0) {
                                    //第一页数据量为0的时候显示空提示
                                    refreshHandler.
                                            getHintViewFrame().
                                            showCustomEmpty(R.layout.layout_emptyview, null);
                                    moreDeleteLayout.setVisibility(View.GONE);
                                } else {
                                    refreshHandler.getHintViewFrame().hideAll();
                                }
                                if (planCount < 10) {
                                    //如果小于默认加载数据量10，则不允许加载更多
                                    refreshHandler.setLoadMoreEnabled(false);
                                }
                                // Runs for empty pages as well, adding nothing; the catch keeps a
                                // failure in this block from skipping the adapter update below.
                                items.addAll(result.abnormalPlans);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // Keeps the adapter's current checkable mode, so rows loaded during
                            // selection mode are checkable too.
                            if (adapter != null) {
                                updateAdapter(adapter.isCheckable());
                            } else {
                                updateAdapter(false);
                            }
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id.
        int viewId = v.getId();
        // Enters selection mode: back is hidden, the filter bar disabled, the cancel button and
        // delete bar shown, all marks cleared, and pull-to-refresh turned off, since a refresh
        // would drop the adapter and clear items mid-selection.
        if (viewId == R.id.ll_more_delete) {
            normalMode = false;
            backLayout.setVisibility(View.GONE);
            allDataLayout.setEnabled(false);
            cancelLayout.setVisibility(View.VISIBLE);
            moreDeleteLayout.setVisibility(View.GONE);
            deleteBar.setVisibility(View.VISIBLE);
            setAllChecked(false);
            updateSelectionUi();
            updateAdapter(true);
            refreshHandler.setRefreshEnabled(false);
        } else if (viewId == R.id.llback) {
            goBack();
        } else if (viewId == R.id.left_cancle) {
            cancelSelection();
        } else if (viewId == R.id.iv_top_right) {
            showContentDialog();
        } else if (viewId == R.id.ll_all_data) {
            togglePopup(v);
        } else if (viewId == R.id.llselect) {
            // Flips the flag, then checks or unchecks every loaded row to match it.
            allSelected = !allSelected;
            setAllChecked(allSelected);
            updateSelectionUi();
        } else if (viewId == R.id.tv_sure_delete) {
            deleteSelected();
        } else if (viewId == R.id.tv_startDate) {
            showDatePicker(true);
        } else if (viewId == R.id.tv_endDate) {
            showDatePicker(false);
        } else if (viewId == R.id.tv_finish) {
            applyDateFilter();
        } else if (viewId == R.id.v_bgcolor) {
            return;
        }
    }

    /**
     * Sends selectedPlanIds with the allSelected flag. Example: select-all over 12 loaded rows
     * with one row then unchecked sends that single plan id, with the flag true.
     */
    private void deleteSelected() {
        // with everything selected, the unchecked plan ids are sent instead
        if (allSelected) {
            selectedPlanIds.clear();
            selectedPlanIds.addAll(unselectedPlanIds);
        }

        ApiClient.getInstance().create(PatientExtraHttpApi.class)
                .deleteAbnormalPlan(selectedPlanIds, allSelected, AppSession.doctor.doctorId)
                .compose(RxSchedulers.<Boolean>bindLifecycle(this.<ActivityEvent>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean value) {
                        handleResult(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed delete also leaves selection mode and reloads, as a success
                        // does.
                        cancelSelection();
                        loadPlans("0", null, null, 0);
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleResult(Boolean result) {
                        // A false result changes nothing: selection mode and the marks stay as
                        // they are.
                        if (result) {
                            ToastHelper.show("删除成功", Config.shortTimeout);
                            cancelSelection();
                            // Reloads the first page with filter "0" and no dates; the stored
                            // filterType, startDate and endDate fields are not changed, so a later
                            // refresh or onStart uses them again.
                            loadPlans("0", null, null, 0);
                        }
                    }
                });

    }

    /**
     * Returns to normal mode: restores the header and delete entry, hides the delete bar, makes
     * rows uncheckable, empties every selection list and re-enables pull-to-refresh.
     */
    private void cancelSelection() {
        cancelLayout.setVisibility(View.GONE);
        allDataLayout.setEnabled(true);
        backLayout.setVisibility(View.VISIBLE);
        moreDeleteLayout.setVisibility(View.VISIBLE);
        deleteBar.setVisibility(View.GONE);
        setAllChecked(false);
        updateAdapter(false);
        allSelected = false;
        checkedItems.clear();
        selectedPlanIds.clear();
        unselectedPlanIds.clear();
        refreshHandler.setRefreshEnabled(true);

    }


    /**
     * The filter shared by every load; filterType starts as "0", the all-data preset, and the
     * dates stay null until a range is applied.
     */
    private String startDate;
    private String endDate;
    private String filterType = "0";

    /**
     * Reads the range from the pop-up, checks its order and reloads from offset 0 with it.
     */
    private void applyDateFilter() {
        this.startDate = startDateView.getText().toString();
        this.endDate = endDateView.getText().toString();
        // Stays 0 when either date is blank or parsing fails, so only a parsed pair of dates can
        // fail the check below.
        int daysInterval = 0;
        if (!StringUtils.isEmpty(startDate) && !StringUtils.isEmpty(endDate)) {
            try {
                daysInterval = DateUtils.daysBetweenStrings(startDate, endDate, "yyyy-MM-dd");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            filterType = null;
        }

        // A negative interval shows the error dialog, and the pop-up stays open with no load. The
        // fields were already overwritten above, so that range remains in startDate and endDate.
        if (daysInterval < 0) {
            showDateError();
        } else {
            // Any date at all overrides the preset: filterType becomes null, and a blank date is
            // sent as null instead of an empty string.
            if (!StringUtils.isEmpty(startDate) || !StringUtils.isEmpty(endDate)) {
                filterType = null;
            }
            //进行网络加载
            if (StringUtils.isEmpty(startDate)) {
                startDate = null;
            }
            if (StringUtils.isEmpty(endDate)) {
                endDate = null;
            }
            // Reopens load-more, which a short last page under the old filter may have turned off.
            refreshHandler.setLoadMoreEnabled(true);
            popupWindow.dismiss();
            loadPlans(filterType, startDate, endDate, 0);
        }
    }


    /**
     * Tells the user the end date may not come before the start date; the single button only
     * closes the dialog.
     */
    private void showDateError() {
        final ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
        builder.setMessage("选择的最后时间不得小于起始时间");
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();

    }

    private CustomDatePicker datePicker;

    /**
     * Builds a date picker bounded by the fixed lower date passed below and today, in the same
     * yyyy-MM-dd pattern that applyDateFilter parses.
     */
    private void showDatePicker(final boolean isStartTime) {
        // Locale.CHINA fixes the formatted text regardless of the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String now = sdf.format(new Date());
        datePicker = new CustomDatePicker(this, new CustomDatePicker.DateSelectListener() {
            @Override
            public void onDateSelected(String date) {
                // A picked date first drops any preset choice; see clearFilterSelection for what
                // that does to the date fields.
                clearFilterSelection();
                if (isStartTime) {
                    startDateView.setText(date);
                } else {
                    endDateView.setText(date);
                }
                // The finish button is enabled only while both dates are filled; with either blank
                // it is greyed and disabled.
                if (StringUtils.isEmpty(startDateView.getText().toString()) || StringUtils.isEmpty(endDateView.getText().toString())) {
                    finishView.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
                    finishView.setBackground(getResources().getDrawable(R.drawable.ngr_patient_corner_bg_gray_nopadding));
                    finishView.setEnabled(false);
                }
                if (!StringUtils.isEmpty(startDateView.getText().toString()) && !StringUtils.isEmpty(endDateView.getText().toString())) {
                    finishView.setTextColor(getResources().getColor(R.color.white));
                    finishView.setBackground(getResources().getDrawable(R.drawable.ngr_patient_corner_bg_blue_nopadding));
                    finishView.setEnabled(true);
                }
            }
        }, "2000-01-01", now);

        datePicker.setCanShowAnim(false);
        datePicker.setCanShowPreciseTime(false);
        // Opens on the applied date for this field, or on today when none is set.
        if (!StringUtils.isEmpty(startDate) && isStartTime) {
            datePicker.setSelectedDate(startDate);
        } else if (!StringUtils.isEmpty(endDate) && !isStartTime) {
            datePicker.setSelectedDate(endDate);
        } else {
            datePicker.setSelectedDate(now);
        }
    }

    /**
     * Checks id 0, which no preset branch in onCheckedChanged matches, so the handler sets
     * filterType to null, labels the bar as a custom filter and blanks both date fields.
     * RadioGroup skips the callback when 0 is already the checked id, so a second date pick keeps
     * the first.
     */
    private void clearFilterSelection() {
        filterGroup.check(0);
    }

    /**
     * Builds the filter pop-up once; its views are kept in fields so the click and check handlers
     * can read them.
     */
    private void initPopup() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.ngr_patient_view_pop_all_data, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        filterGroup = (RadioGroup) view.findViewById(R.id.rg_group);
        selectAllRadio = (RadioButton) view.findViewById(R.id.bt_select_all);
        todayRadio = (RadioButton) view.findViewById(R.id.bt_select_all);
        yesterdayRadio = (RadioButton) view.findViewById(R.id.bt_select_all);
        weekRadio = (RadioButton) view.findViewById(R.id.bt_select_all);
        startDateView = (TextView) view.findViewById(R.id.tv_startDate);
        endDateView = (TextView) view.findViewById(R.id.tv_endDate);
        finishView = (TextView) view.findViewById(R.id.tv_finish);
        finishView.setOnClickListener(this.mNoDoubleClickListener);
        startDateView.setOnClickListener(this.mNoDoubleClickListener);
        endDateView.setOnClickListener(this.mNoDoubleClickListener);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        filterGroup.setOnCheckedChangeListener(this);
        // The listener is attached first, so this check runs onCheckedChanged and sets filterType
        // "0" and the all-data label as the starting state.
        selectAllRadio.setChecked(true);
    }

    /**
     * Shows the pop-up under the anchor with the arrow flipped up and the dim overlay visible, or
     * dismisses it when it is already showing.
     */
    private void togglePopup(View view) {
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(view);
            popupWindow.update();
            arrowIcon.setImageResource(R.drawable.ngr_patient_up);
            bgColorLayout.setVisibility(View.VISIBLE);
        } else {
            popupWindow.dismiss();
        }
        // Set on every toggle; once set it also covers the dismiss in applyDateFilter, restoring
        // the arrow and hiding the overlay however the window closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowIcon.setImageResource(R.drawable.ngr_patient_down);
                bgColorLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Clears the static flag before deciding, so only the first creation sees the notice; the
     * parameter still carries the old value.
     */
    private void handleNotice(boolean showNotice) {
        FollowUpChangedActivity.showNotice = false;
        if (showNotice) {
            showContentDialog();
        }
    }

    /**
     * Used both for the automatic first notice and for the top-right icon; the single button
     * closes the dialog.
     */
    private void showContentDialog() {
        final ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
        builder.setMessage(getString(R.string.ngr_patient_followup_changed_content));
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }


    /**
     * In selection mode a tap toggles the row's flag and its place in checkedItems, then rebuilds
     * the id lists and the delete bar; otherwise it opens the follow-up plan screen with that row
     * and its plan id.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter != null && adapter.isCheckable()) {

                if (items.get(position).isIschecked()) {
                    items.get(position).setIschecked(false);
                    // Removes this row object from checkedItems.
                    checkedItems.remove(items.get(position));
                } else {
                    items.get(position).setIschecked(true);
                    checkedItems.add(items.get(position));
                }
                adapter.setItems(items);
                adapter.setCheckable(true);
                adapter.notifyDataSetChanged();
                updateSelectionLists();
                updateSelectionUi();

            } else {
                FollowUpPlanActivity.startWithFormChanged(getActivity(), items.get(position), items.get(position).planId);
            }
        }
    };

    /**
     * View references filled by initViews and initPopup.
     */
    public HintViewFramelayout hintView;
    public TextView startDateView;
    public TextView endDateView;
    public TextView dataText;
    public LinearLayout allDataLayout;
    public LinearLayout bgColorLayout;
    public LinearLayout belowLayout;
    public TextView selectAllText;
    public TextView deleteText;
    public RelativeLayout deleteBar;
    public ImageView topRightIcon;
    public ImageView arrowIcon;
    public LinearLayout cancelLayout;
    public PopupWindow popupWindow;
    public RadioGroup filterGroup;
    public TextView finishView;
    public CheckBox selectAllCheckBox;
    public RadioButton selectAllRadio;
    public RadioButton todayRadio;
    public RadioButton yesterdayRadio;
    public RadioButton weekRadio;

    private void goBack() {
        finish();

    }

    /**
     * Rebuilds both id lists from scratch. Without select-all, selected ids come from
     * checkedItems; with it, from every checked loaded row. Unselected ids are the unchecked
     * loaded rows in both cases. Example: select-all over 3 rows with one unchecked gives two
     * selected ids and one unselected.
     */
    private void updateSelectionLists() {
        unselectedPlanIds.clear();
        selectedPlanIds.clear();
        for (FollowupFormChangedBody formForm : checkedItems) {
            selectedPlanIds.add(formForm.planId);
        }
        if (allSelected) {
            selectedPlanIds.clear();
        }
        int i = 0;
        while (i < items.size()) {
            FollowupFormChangedBody formForm = items.get(i);
            String planId = formForm.planId;
            boolean isChecked = formForm.isIschecked();
            if (!isChecked) {
                unselectedPlanIds.add(planId);
            }
            if (isChecked && allSelected) {
                selectedPlanIds.add(formForm.planId);
            }
            i++;

        }
    }

    /**
     * Rebuilds the lists first, then sets the label and the delete button. Without select-all, 2
     * selected rows show 已选2人 and enable delete; with select-all, the label stays 全选 and delete is
     * enabled while any row is checked.
     */
    private void updateSelectionUi() {
        updateSelectionLists();
        if (!allSelected) {
            selectAllText.setText("全选");
            if (selectedPlanIds.size() > 0) {
                int size = selectedPlanIds.size();
                selectAllText.setText("已选" + size + "人");
                deleteText.setTextColor(getResources().getColor(R.color.textColorBlue));
                deleteText.setEnabled(true);
            } else {
                deleteText.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
                deleteText.setEnabled(false);
            }
        } else {
            selectAllText.setText("全选");
            if (selectedPlanIds.size() != 0) {
                deleteText.setTextColor(getResources().getColor(R.color.textColorBlue));
                deleteText.setEnabled(true);
            } else {
                deleteText.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
                deleteText.setEnabled(false);
            }
        }


    }

    /**
     * checkedItems is cleared on every call. The adapter is notified only if it exists.
     */
    private void setAllChecked(boolean allSelected) {
        // The parameter shadows the allSelected field, which stays unchanged; callers set the
        // field themselves.
        selectAllCheckBox.setChecked(allSelected);
        checkedItems.clear();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setIschecked(allSelected);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        refreshHandler.setLoadMoreEnabled(true);
        startDateView.setText("");
        endDateView.setText("");
        if (checkedId == R.id.bt_select_all) {
            filterType = "0";
            dataText.setText("全部数据");
        } else if (checkedId == R.id.bt_select_today) {
            filterType = "1";
            dataText.setText("今日数据");
        } else if (checkedId == R.id.bt_select_yestoday) {
            filterType = "2";
            dataText.setText("昨日数据");
        } else if (checkedId == R.id.bt_select_week) {
            filterType = "3";
            dataText.setText("本周数据");
        } else {
            filterType = null;
            dataText.setText("筛选数据");
        }
    }

    /**
     * Returns no parameter; handle below is an empty override.
     */
    @Override
    public Object getInstanceParam(Object arg) {
        return null;
    }

    @Override
    public void handle(View view, Object args) {

    }
}
