/*
 * Lists the doctors of one department taken from the intent and hands the tapped doctor on through
 * ModuleDispatcher. loadDoctors fetches the whole list in one request, and showDoctors builds the
 * adapter on its first call and afterwards replaces or appends rows. For business types 4 and 1,
 * unless the intent hides it, loadWorkDates fills a horizontal strip of work dates. Tapping a date
 * resets pageStart, and loadDoctorsForDate then pages through that date's doctors, while the "All"
 * button and pull-to-refresh go back to the full list. selectedDateIndex, pageStart and
 * workDatesResponse are the state these paths share, with -1 in selectedDateIndex meaning no date
 * is picked.
 */
package com.syteza.ngaridoctor.select;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.http.model.DoctorEvent;
import com.syteza.ngaridoctor.http.model.EffectiveWorkDate;
import com.syteza.ngaridoctor.http.request.EffectiveSourceDoctorsRequest;
import com.syteza.ngaridoctor.http.request.EffectiveWorkDatesRequest;
import com.syteza.ngaridoctor.http.request.QueryDoctorList;
import com.syteza.ngaridoctor.http.request.QueryDoctorListTransferWithApp;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.http.response.EffectiveWorkDatesResponse;
import com.syteza.ngaridoctor.http.response.QueryDoctorListResponse;
import com.syteza.ngaridoctor.callback.DoctorEventListener;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;

import eh.entity.base.Department;
import eh.entity.base.Doctor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/select/doctorlistfordepart")
public class DoctorListForDepartActivity extends SysFragmentActivity {
    private RecyclerView recyclerView;
    Department department;
    RefreshHandler refreshHandler;
    DoctorAdapter doctorAdapter;
    /**
     * When true, doctors come from the QueryDoctorList request and a tap is sent out as a
     * DoctorEvent; it also keeps the date strip hidden.
     */
    boolean isReceive;
    boolean hideDateList;
    RecyclerView dateList;
    /**
     * Null until the first successful work-date load; the strip is built over this same list, so
     * selectedDateIndex is a position in it.
     */
    private EffectiveWorkDatesResponse workDatesResponse;
    private BaseRecyclerViewAdapter<EffectiveWorkDate> dateAdapter;
    /**
     * Position of the picked date in the strip, or -1 while the full list is shown; load more only
     * pages while it is 0 or more.
     */
    private int selectedDateIndex = -1;
    private LinearLayout dateLayout;
    private TextView allTextView;
    private FrameLayout allFrame;
    /**
     * Business type from the intent, 4 when the extra is absent; types 4 and 1 get the date strip,
     * type 2 blocks taps on closed doctors, and the value goes into every full-list request.
     */
    private int bussType;
    /**
     * Offset of the next page for the picked date, advanced and stepped back by
     * loadDoctorsForDate.
     */
    private int pageStart;
    /**
     * Set after the first action-bar action is removed, so an empty date result on a later refresh
     * does not remove a second one.
     */
    private boolean actionRemoved;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_select_activity_doctorlist);
        LinearLayout root = (LinearLayout) findViewById(R.id.layout_root);
        refreshHandler = new RefreshHandler(this, RefreshHandler.ContentType.RecylerView);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The pull-to-refresh frame is added to fill the layout's root, and its RecyclerView
        // becomes the doctor list.
        root.addView(refreshHandler.getPtrFrame(), layoutParams);
        // Refresh stays off here and in the lines below until initData has read the intent;
        // initData turns it back on.
        refreshHandler.setAutoRefresh(false);
        recyclerView = refreshHandler.getRecyclerView();

        dateList = (RecyclerView) findView(R.id.list_h_dates);
        dateLayout = (LinearLayout) findView(R.id.linearLayout_rv);
        allTextView = (TextView) findView(R.id.textview_all);
        allFrame = (FrameLayout) findView(R.id.framlayout_all);

        refreshHandler.setRefreshEnabled(false);
        DividerDecoration dividerDecoration = new DividerDecoration(this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerDecoration);

        bussType = getIntent().getIntExtra("KEY_DATA_INTEGER", 4);
        setClickableItems(new int[]{R.id.textview_all});

        initData();
    }

    private void initData() {
        // The department must be in the intent: its name titles the action bar and its organ and
        // department ids go into every request, so without it the next lines fail.
        department = (Department) getIntent().getSerializableExtra("KEY_DATA_SERIALIZABLE");
        refreshHandler.setLoadMoreEnabled(false);
        isReceive = getIntent().getBooleanExtra("isReceive", false);
        hideDateList = getIntent().getBooleanExtra("mHideDateList", false);
        mHintView.getActionBar().setTitle(department.getName());
        // Type 1 shows the strip at once, before any dates arrive, while type 4 waits until
        // loadWorkDates finds at least one date; for either type an empty date result hides it
        // again.
        if (bussType == 4 || bussType == 1) {
            if (isReceive || hideDateList) {
                dateLayout.setVisibility(View.GONE);
                dateList.setVisibility(View.GONE);
            } else {
                loadWorkDates();
            }
            if (bussType == 1 && !isReceive && !hideDateList) {
                dateLayout.setVisibility(View.VISIBLE);
                dateList.setVisibility(View.VISIBLE);
            }
        }


        refreshHandler.setRefreshEnabled(true);
        // A refresh clears the date selection and page offset, then reloads both the dates and the
        // full list. For other types a refresh reloads the full list only.
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                selectedDateIndex = -1;
                pageStart = 0;
                if (bussType == 4 || bussType == 1) {
                    loadWorkDates();
                    loadDoctors();
                } else {
                    // Types 4 and 1 reach refreshHandler.refresh() from the work-date callbacks;
                    // with no date request here it is called straight away.
                    loadDoctors();
                    refreshHandler.refresh();
                }
            }
        });
        // Load more asks for the picked date's next page; the full list ("All") comes in one page.
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (selectedDateIndex >= 0) {
                    loadDoctorsForDate(workDatesResponse.get(selectedDateIndex));
                } else {
                    // With no date picked there is nothing to page, so only the header is reset.
                    refreshHandler.resetHeader();
                }
            }
        });
        // Runs for every type, after the work-date request has been posted for types 4 and 1.
        loadDoctors();
    }

    /**
     * Posts the department's work-date request; with dates it fills the strip, with none it hides
     * it, and on success or failure it calls refreshHandler.refresh().
     */
    private void loadWorkDates() {
        EffectiveWorkDatesRequest workDatesRequest = new EffectiveWorkDatesRequest();
        workDatesRequest.department = department.getDeptId();
        workDatesRequest.organId = department.getOrganId();
        JsonHttpUtil.postRequest(workDatesRequest, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                workDatesResponse = (EffectiveWorkDatesResponse) serializable;
                if (CollectionUtils.isNotEmpty(workDatesResponse)) {
                    // Only type 4 is made visible here, since type 1 was made visible in initData.
                    if (bussType == 4 && !isReceive) {
                        dateLayout.setVisibility(View.VISIBLE);
                        dateList.setVisibility(View.VISIBLE);
                    }
                    showDateList(workDatesResponse);
                } else {
                    // With no work dates the strip stays hidden and the first action-bar action, if
                    // there is one, is removed once.
                    dateLayout.setVisibility(View.GONE);
                    dateList.setVisibility(View.GONE);
                    if (!actionRemoved && mHintView.getActionBar().getActionCount() > 0) {
                        mHintView.getActionBar().removeActionAt(0);
                        actionRemoved = true;
                    }
                }
                refreshHandler.refresh();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                refreshHandler.refresh();
            }
        });
    }

    /**
     * Shows the loading hint and asks for the doctors that have sources on the given date,
     * starting at pageStart, one page of the request's limit at a time.
     */
    private void loadDoctorsForDate(EffectiveWorkDate effectiveWorkDate) {
        refreshHandler.getHintViewFrame().showLoading();
        EffectiveSourceDoctorsRequest workDatesRequest = new EffectiveSourceDoctorsRequest();
        workDatesRequest.date = effectiveWorkDate.date;
        workDatesRequest.department = department.getDeptId();
        workDatesRequest.organId = department.getOrganId();
        workDatesRequest.start = pageStart;
        JsonHttpUtil.postRequest(workDatesRequest, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                refreshHandler.getHintViewFrame().hideLoading();
                DoctorListResponse workDatesResponse = (DoctorListResponse) serializable;
                // The offset has already been advanced when this is read, if the callback runs
                // after the increment below. With a limit of 10 the first page leaves pageStart at
                // 10 and 10 > 10 is false, so the rows are replaced; after the second page it is
                // 20 and the rows are appended.
                showDoctors(workDatesResponse, pageStart > workDatesRequest.limit);
                // An empty page turns load more off, so paging stops after the last page; a
                // non-empty one leaves it on.
                if (CollectionUtils.isNotEmpty(workDatesResponse)) {
                    refreshHandler.setLoadMoreEnabled(true);
                } else {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                refreshHandler.resetHeader();
                refreshHandler.refresh();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                refreshHandler.getHintViewFrame().hideLoading();
                pageStart -= workDatesRequest.limit;
                refreshHandler.resetHeader();
                refreshHandler.refresh();
            }
        });
        // Advances the offset by one page when the request is posted. If size is 10, the next call
        // for the same date asks from 10, then 20. A new date or a refresh puts it back to 0, and a
        // failed page steps it back, so the next load asks for that page again.
        pageStart += workDatesRequest.limit;
    }

    /**
     * Each call builds a new layout manager and adapter over the given list, and the click handler
     * below keeps using the same list.
     */
    private void showDateList(List<EffectiveWorkDate> dates) {
        dateList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        dateAdapter = new BaseRecyclerViewAdapter<EffectiveWorkDate>(dates, R.layout.ngr_select_item_horizental_date) {
            @Override
            public ArrayList<Integer> bindDataToView(VH viewHolder, int position, EffectiveWorkDate data) {
                EffectiveWorkDate effectiveWorkDate = (EffectiveWorkDate) data;
                viewHolder.setText(R.id.tv_week, effectiveWorkDate.week);
                DateUtils.parseDateAuto(effectiveWorkDate.date);
                // The label is characters 5 to 9 of the date string, so the date must be at least
                // 10 characters long or substring throws.
                String dateString = effectiveWorkDate.date.substring(5, 10);
                viewHolder.setText(R.id.tv_date, dateString);
                viewHolder.getView(R.id.line_right);
                viewHolder.getView(R.id.item_layout);
                TextView tv_date = (TextView) viewHolder.getView(R.id.tv_date);
                TextView tv_week = (TextView) viewHolder.getView(R.id.tv_week);
                // The isSelected flag of each date sets its color; the click handler and onClick
                // change the flags and then call notifyDataSetChanged to redraw.
                if (effectiveWorkDate.isSelected) {
                    tv_date.setTextColor(tv_date.getResources().getColor(R.color.textColorBlue));
                    tv_week.setTextColor(tv_date.getResources().getColor(R.color.textColorBlue));
                } else {
                    tv_date.setTextColor(tv_date.getResources().getColor(R.color.ngr_textColorSecondary));
                    tv_week.setTextColor(tv_date.getResources().getColor(R.color.ngr_textColorSecondary));
                }
                return null;
            }
        };
        dateList.setAdapter(dateAdapter);

        dateAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                switch (view.getId()) {
                    default:
                        EffectiveWorkDate workDate = (EffectiveWorkDate) data;
                        // Clears the previous pick, range-checked because the index is -1 when
                        // nothing was picked.
                        if (selectedDateIndex >= 0 && selectedDateIndex < dates.size()) {
                            dates.get(selectedDateIndex).isSelected = false;
                        }
                        // The new date starts from offset 0, so its first page replaces the list
                        // instead of appending.
                        pageStart = 0;
                        selectedDateIndex = position;
                        workDate.isSelected = true;
                        loadDoctorsForDate(workDate);
                        // "All" turns grey while a date is picked; onClick turns it blue again.
                        allTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.ngr_textColorSecondary));
                        dateAdapter.notifyDataSetChanged();
                        refreshHandler.setLoadMoreEnabled(selectedDateIndex >= 0);
                        break;
                }
            }
        });
    }

    /**
     * Fetches the department's full doctor list in one request and replaces the shown rows; the
     * request class depends on isReceive, and a failure does nothing, so the rows stay as they
     * were.
     */
    private void loadDoctors() {
        if (!isReceive) {
            QueryDoctorListTransferWithApp queryRespRequest = new QueryDoctorListTransferWithApp();
            queryRespRequest.bussType = this.bussType;
            queryRespRequest.departId = department.getDeptId();
            queryRespRequest.organId = department.getOrganId();

            JsonHttpUtil.postRequest(queryRespRequest, new JsonHttpUtil.SuccessCallback() {
                @Override
                public void onSuccess(Serializable serializable) {
                    QueryDoctorListResponse list = (QueryDoctorListResponse) serializable;
                    showDoctors(list, false);
                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int errorCode, String errorMsg) {
                }
            });
        } else {

            QueryDoctorList list = new QueryDoctorList();
            list.bussType = this.bussType;
            list.departId = department.getDeptId();
            list.organId = department.getOrganId();
            list.flag = 1;
            JsonHttpUtil.postRequest(list, new JsonHttpUtil.SuccessCallback() {
                @Override
                public void onSuccess(Serializable serializable) {
                    QueryDoctorListResponse doctorList = (QueryDoctorListResponse) serializable;
                    showDoctors(doctorList, false);
                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int errorCode, String errorMsg) {
                }
            });
        }
    }

    private ArrayList<Doctor> doctors;

    /**
     * Once the adapter exists it replaces the rows, or appends them when isAppend is true, then
     * shows the empty hint if the adapter holds no doctor at all. The first call builds the
     * adapter instead and ignores isAppend.
     */
    private void showDoctors(List<Doctor> list, boolean isAppend) {
        // A null response counts as an empty page.
        if (list == null) list = new ArrayList<Doctor>();
        if (doctorAdapter != null) {
            if (isAppend) {
                doctorAdapter.addDataList(list);
            } else {
                doctorAdapter.setDataList(list);
            }
            doctorAdapter.notifyDataSetChanged();
            if (CollectionUtils.isNotEmpty(doctorAdapter.getData())) {
                refreshHandler.getHintViewFrame().showContent();
            } else {
                refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_select_nodoctor, getString(R.string.ngr_select_apppint_hint_nodoctor), null);
            }
            return;
        }
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ids.add(R.id.iv_photo);
        ids.add(R.id.list_item);
        // The first adapter is given a new list holding the response's doctors.
        doctors = new ArrayList<Doctor>();
        doctors.addAll(list);
        if (CollectionUtils.isNotEmpty(doctors)) {
            refreshHandler.getHintViewFrame().showContent();
        } else {
            refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_select_nodoctor, getString(R.string.ngr_select_apppint_hint_nodoctor), null);
        }
        doctorAdapter = new DoctorAdapter(doctors, !isReceive);
        doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                int id = view.getId();
                if (id == R.id.iv_photo) {
                    Doctor doctor = (Doctor) data;
                    DoctorUtils.startDoctorInfo(getActivity(), doctor.doctorId);
                } else if (id == R.id.list_item) {
                    Doctor doctor = (Doctor) data;
                    // Type 2 stops at a hint dialog for a doctor whose isOpen is false, and no
                    // listener is told.
                    if (bussType == 2 && !doctor.isOpen) {
                        // 会诊闭诊提示
                        ConfirmDialog.showHint(getActivity(), getString(R.string.ngr_select_hint_dialog_doctor_notopen), null);
                        return;
                    }
                    // In receive mode the doctor goes out in a DoctorEvent that carries the
                    // department's organ and department ids; otherwise those ids are set on the
                    // doctor before it goes to DoctorListener. Both set bussType first.
                    if (isReceive) {
                        doctor.bussType = bussType;
                        ModuleDispatcher.getInstance().getLatest(DoctorEventListener.class).onDoctorEvent(new DoctorEvent(department.getOrganId(), department.getDeptId(), doctor));
                    } else {
                        doctor.setOrgan(department.getOrganId());
                        doctor.setDepartment(department.getDeptId());
                        doctor.bussType = bussType;
                        ModuleDispatcher.getInstance().getLatest(DoctorListener.class).onDoctor(doctor);
                    }
                }
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(doctorAdapter);
        doctorAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // "All" highlights itself, reloads the full list and clears every date highlight and the
        // picked date, so load more no longer pages through that date.
        allTextView.setTextColor(ContextCompat.getColor(this, R.color.textColorBlue));
        selectedDateIndex = -1;
        // loadDoctors always passes isAppend false, so the date's rows are replaced. pageStart is
        // left as it is, and tapping a date sets it back to 0 before use.
        loadDoctors();
        // the work dates may not have been loaded yet
        if (workDatesResponse != null) {
            for (EffectiveWorkDate item : workDatesResponse) {
                item.isSelected = false;
            }
        }
        if (dateAdapter != null) {
            dateAdapter.notifyDataSetChanged();
        }

    }
}
