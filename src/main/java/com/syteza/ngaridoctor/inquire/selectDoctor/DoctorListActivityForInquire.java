/*
 * Shows a selectable list of doctors in one of four modes chosen by the "ListType" string extra: a
 * department's doctors, the DoctorsWithClinic list, the doctors followed by AppSession.doctorId,
 * or search results. onCreate wraps the doctor RecyclerView in a RefreshHandler, registers for
 * sticky EventBus events and calls one setup method, which installs refresh and load-more
 * listeners and usually starts the first request. Every loader posts through JsonHttpUtil and ends
 * in showDoctors, which builds the doctor adapter on its first call and afterwards only replaces
 * or appends its data. The paging offset start and the date index selectedDatePos are shared by
 * all modes; loaders advance start when they post, and some fail callbacks roll it back. Tapping a
 * row hands the doctor to the latest DoctorListener or DoctorEventListener from ModuleDispatcher,
 * and tapping the photo opens the doctor's profile.
 */
package com.syteza.ngaridoctor.inquire.selectDoctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.SearchDoctorEvent;
import com.syteza.ngaridoctor.http.model.DoctorEvent;
import com.syteza.ngaridoctor.http.model.EffectiveWorkDate;
import com.syteza.ngaridoctor.http.request.DoctorsWithClinic;
import com.syteza.ngaridoctor.http.request.EffectiveSourceDoctorsRequest;
import com.syteza.ngaridoctor.http.request.EffectiveWorkDatesRequest;
import com.syteza.ngaridoctor.http.request.FindRelationDoctorListStartBus;
import com.syteza.ngaridoctor.http.request.QueryDoctorList;
import com.syteza.ngaridoctor.http.request.QueryDoctorListTransferWithApp;
import com.syteza.ngaridoctor.http.request.SearchDoctorRequest;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.http.response.EffectiveWorkDatesResponse;
import com.syteza.ngaridoctor.http.response.QueryDoctorListResponse;
import com.syteza.ngaridoctor.http.response.SearchDoctorResponse;
import com.syteza.ngaridoctor.inquire.R;
import com.syteza.ngaridoctor.callback.DoctorEventListener;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Department;
import eh.entity.base.Doctor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 配置不同的参数展示不同的医生列表
 */
public class DoctorListActivityForInquire extends SysFragmentActivity {
    /**
     * Defaults to DepartDoctors but is always overwritten in initByListType from the "ListType"
     * extra; the doctor adapter and the InformRefreshEvent handler read it to choose badge, click
     * and reload behaviour.
     */
    ListType listType = ListType.DepartDoctors;

    /**
     * 我关注的医生列表
     */
    public static void launchRelationDoctors(Context context, int bussType) {
        // Each launcher sets "ListType" to an exact ListType constant name, because initByListType
        // resolves it with ListType.valueOf; "KEY_DATA_INTEGER" becomes bussType, which onCreate
        // defaults to 4 when the extra is absent.
        Intent intent = new Intent(context, DoctorListActivityForInquire.class);
        intent.putExtra("KEY_DATA_INTEGER", bussType);
        intent.putExtra("ListType", "RelationDoctors");
        context.startActivity(intent);
    }

    /**
     * 查找医生列表
     */
    public static void launchSearchDoctors(Context context, int bussType) {
        Intent intent = new Intent(context, DoctorListActivityForInquire.class);
        intent.putExtra("ListType", "SearchDoctors");
        intent.putExtra("KEY_DATA_INTEGER", bussType);
        intent.putExtra("KEY_DATA_BOOLEN", true);
        context.startActivity(intent);
    }

    /**
     * ClinicDocotors 医生列表
     */
    public static void launchClinicDoctors(Context context) {
        // No "KEY_DATA_INTEGER" is put, so clinic mode runs with the default bussType of 4 from
        // onCreate.
        Intent intent = new Intent(context, DoctorListActivityForInquire.class);
        intent.putExtra("ListType", "ClinicDocotors");
        context.startActivity(intent);
    }

    RecyclerView dateRecyclerView;
    BaseRecyclerViewAdapter<Doctor> doctorAdapter;
    private RecyclerView doctorRecyclerView;
    private LinearLayout dateLayout;
    private TextView allTextView;
    private FrameLayout allFrameLayout;
    private EffectiveWorkDatesResponse workDatesResponse;
    private BaseRecyclerViewAdapter<EffectiveWorkDate> dateAdapter;
    /**
     * 类型
     */
    private int bussType;
    private View clinicHeaderView;
    private SearchDoctorRequest searchRequest;
    /**
     * Mask sent with each search page: 0 until the first response reports mark 1, then 1 for every
     * later page of this activity.
     */
    private int searchMask;
    /**
     * Paging offset shared by all modes. Each loader sends the current value and advances it by
     * its page size (20 for clinic and dated department lists, 10 for search and followed
     * doctors), so callbacks see the advanced value; setting it to 0 marks a fresh first page.
     */
    private int start;
    private ArrayList<Doctor> doctorList;
    Department department;
    /**
     * 是否是接诊的单
     */
    boolean isReceive, hideAction;
    /**
     * Index into workDatesResponse of the highlighted date, or -1 when the unfiltered "all" list
     * is shown; the department load-more listener fetches only when this is a valid index.
     */
    private int selectedDatePos = -1;
    /**
     * 是否已经接受到队列
     */
    boolean teamMarkReceived;
    RefreshHandler refreshHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_inquire_activity_doctorlist);
        LinearLayout layout_root = (LinearLayout) findViewById(R.id.layout_root);
        // The refresh frame is added to layout_root in code and the doctor RecyclerView is taken
        // from it, so doctorRecyclerView exists only after this; pull refresh stays off until a
        // setup method turns it on.
        refreshHandler = new RefreshHandler(this, RefreshHandler.ContentType.RecylerView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout_root.addView(refreshHandler.getPtrFrame(), params);
        refreshHandler.setAutoRefresh(false);
        doctorRecyclerView = refreshHandler.getRecyclerView();
        dateRecyclerView = findView(R.id.list_h_dates);
        dateLayout = findView(R.id.linearLayout_rv);
        allTextView = findView(R.id.textview_all);
        allFrameLayout = findView(R.id.framlayout_all);
        refreshHandler.setRefreshEnabled(false);
        doctorRecyclerView.addItemDecoration(new DividerDecoration(this, LinearLayout.VERTICAL));
        bussType = getIntent().getIntExtra("KEY_DATA_INTEGER", 4);
        // Registered as sticky before initByListType so a SearchDoctorEvent posted before this
        // activity existed is delivered on registration, giving search mode its request; onDestroy
        // unregisters.
        EventBus.getDefault().registerSticky(this);
        // Only the "all" label is routed to onClick.
        setClickableItems(new int[]{R.id.textview_all});
        initByListType();
    }

    private void setupSearchView() {
        // Search mode makes no request here; the first page loads when the sticky
        // SearchDoctorEvent supplies searchRequest, and load-more pages reuse that request.
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadSearchDoctors();
            }
        });
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_inquire_appoint_select_docter));

    }

    private void setupDepartView() {
        // DepartDoctors mode requires a Department in "KEY_DATA_SERIALIZABLE": its name titles the
        // screen, and its department and organ ids go into every request of this mode.
        department = (Department) getIntent().getSerializableExtra("KEY_DATA_SERIALIZABLE");
        // Load more starts off because the full list from loadQueryDoctorList is not paged; a date
        // tap enables it, and with no valid selectedDatePos the listener fetches nothing.
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (workDatesResponse != null && selectedDatePos >= 0 && selectedDatePos < workDatesResponse.size()) {
                    loadSourceDoctors(workDatesResponse.get(selectedDatePos));
                }
            }
        });
        isReceive = getIntent().getBooleanExtra("isReceive", false);
        hideAction = getIntent().getBooleanExtra("hideAction", false);
        mHintView.getActionBar().setTitle(department.getName());
        // The date strip only exists for bussType 4 and 1. It is hidden when isReceive or
        // hideAction is set; otherwise dates are fetched, and for bussType 4 the strip becomes
        // visible only once loadWorkDates gets a non-empty list.
        if (bussType == 4 || bussType == 1) {
            if (isReceive || hideAction) {
                dateLayout.setVisibility(View.GONE);
                dateRecyclerView.setVisibility(View.GONE);
            } else {
                loadWorkDates();
            }
            // For bussType 1 the strip is shown at once instead of waiting for the dates.
            if (bussType == 1 && !isReceive && !hideAction) {
                dateLayout.setVisibility(View.VISIBLE);
                dateRecyclerView.setVisibility(View.VISIBLE);
            }
        }


        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh returns to the unfiltered state: no selected date, offset 0,
                // fresh dates and the full list; for other bussTypes it requests nothing.
                selectedDatePos = -1;
                start = 0;
                if (bussType == 4 || bussType == 1) {
                    loadWorkDates();
                    loadQueryDoctorList();
                }
            }
        });
        // The full department list is loaded once at start whatever the bussType.
        loadQueryDoctorList();
    }

    private void setupRelationView() {
        // Followed-doctors mode has load more but no pull refresh; it reloads from offset 0 when
        // an InformRefreshEvent arrives.
        mHintView.getActionBar().setTitle("我关注的医生");
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadRelationDoctors();
            }
        });
        loadRelationDoctors();
        refreshHandler.setLoadMoreEnabled(true);

    }

    private void setupClinicView() {
        mHintView.getActionBar().setTitle(getString(R.string.ngr_inquire_appoint_clinic_doctors_title));
        refreshHandler.setRefreshEnabled(true);
        // Clinic mode starts and refreshes from offset 0; loadDoctors then pages forward 20 at a
        // time.
        start = 0;
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                start = 0;
                loadDoctors();
            }
        });
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadDoctors();
            }
        });
        // Adds a help action to the action bar that opens Config.remoteClinicUrl in
        // WebViewActivity.
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_inquire_question) {
            @Override
            public void onItemClick(View view) {
                WebViewActivity.start(DoctorListActivityForInquire.this, Config.remoteClinicUrl, "");
            }
        });
        loadDoctors();

    }

    /**
     * 加载医生列表
     */
    private void loadDoctors() {
        // request.start captures the offset before it is advanced at the end of this method.
        final DoctorsWithClinic request = new DoctorsWithClinic();
        request.buss = bussType;
        request.start = start;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                DoctorListResponse docs = (DoctorListResponse) response;
                // By the time the response is handled start has been raised by 20, so the first
                // page (sent at 0) sees 20 and replaces the list, while the second (sent at 20)
                // sees 40 and is appended.
                showDoctors(docs, start > 20);
                // The hint header is inflated and added only on the first successful response,
                // after showDoctors has created doctorAdapter; later pages and refreshes keep the
                // same header.
                if (clinicHeaderView == null) {
                    clinicHeaderView = LayoutInflater.from(getActivity())
                            .inflate(R.layout.ngr_inquire_item_header_clinic_hint, doctorRecyclerView, false);
                    doctorAdapter.addHeader(clinicHeaderView);
                    doctorAdapter.notifyDataSetChanged();
                }
                // An empty page turns load more off and a non-empty one keeps it on, so paging
                // stops after the first empty result.
                if (CollectionUtils.isNotEmpty(docs)) {
                    refreshHandler.setLoadMoreEnabled(true);
                } else {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                refreshHandler.resetHeader();
                refreshHandler.refresh();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                // Undoes the advance made after posting, so the next load more asks for the failed
                // page again at the same offset.
                start = start - 20;
            }
        });
        start = start + 20;
    }

    private void initByListType() {
        // valueOf needs the extra to match a constant name exactly.
        listType = ListType.valueOf(getIntent().getStringExtra("ListType"));
        switch (listType) {
            case DepartDoctors:
                setupDepartView();
                break;
            case ClinicDocotors:
                setupClinicView();
                break;
            case RelationDoctors:
                setupRelationView();
                break;
            case SearchDoctors:
                setupSearchView();
                break;
            default:
                break;
        }
    }

    private void loadWorkDates() {
        EffectiveWorkDatesRequest request = new EffectiveWorkDatesRequest();
        // Dates are fetched for the department and organ of the Department extra.
        request.department = department.getDeptId();
        request.organId = department.getOrganId();
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                workDatesResponse = (EffectiveWorkDatesResponse) response;
                // A non-empty list makes the strip visible only for bussType 4 outside receive
                // mode (bussType 1 was shown in setupDepartView) and rebuilds the date adapter; an
                // empty one hides the strip and the first action-bar action.
                if (CollectionUtils.isNotEmpty(workDatesResponse)) {
                    if (bussType == 4 && !isReceive) {
                        dateLayout.setVisibility(View.VISIBLE);
                        dateRecyclerView.setVisibility(View.VISIBLE);
                    }
                    showDateList(workDatesResponse);
                } else {
                    dateLayout.setVisibility(View.GONE);
                    dateRecyclerView.setVisibility(View.GONE);
                    mHintView.getActionBar().hideAction(0);
                }
                // Both outcomes end the pull-to-refresh state.
                refreshHandler.refresh();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                refreshHandler.refresh();
            }
        });
    }

    /**
     * 获取指定日期的医生列表
     */
    private void loadSourceDoctors(EffectiveWorkDate date) {
        // Shows the hint frame's loading view; the success callback hides it before showing the
        // doctors.
        refreshHandler.getHintViewFrame().showLoading();
        final EffectiveSourceDoctorsRequest request = new EffectiveSourceDoctorsRequest();
        request.date = date.date;
        request.department = department.getDeptId();
        request.organId = department.getOrganId();
        request.start = start;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                refreshHandler.getHintViewFrame().hideLoading();
                DoctorListResponse docs = (DoctorListResponse) response;
                // Same append rule as loadDoctors: a date tap resets start to 0, so its first page
                // sees 20 and replaces the list, and later load-more pages see 40 and up and are
                // appended.
                showDoctors(docs, start > 20);
                if (CollectionUtils.isNotEmpty(docs)) {
                    refreshHandler.setLoadMoreEnabled(true);
                } else {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                refreshHandler.resetHeader();
                refreshHandler.refresh();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                refreshHandler.resetHeader();
                refreshHandler.refresh();
            }
        });
        // Advanced after posting by 20, the page size the append check above relies on.
        start = start + 20;
    }

    /**
     * 显示获取到的日期列表
     */
    private void showDateList(final List<EffectiveWorkDate> dates) {
        // A new horizontal layout manager and adapter are created each time dates load, so the
        // highlight comes only from each date's isSelected flag.
        dateRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        dateAdapter = new BaseRecyclerViewAdapter<EffectiveWorkDate>(dates, R.layout.ngr_inquire_item_horizental_date) {
            @Override
            public ArrayList<Integer> bindDataToView(BaseRecyclerViewAdapter.VH vh, int position, EffectiveWorkDate date) {
                vh.setText(R.id.tv_week, date.week);
                DateUtils.parseDateAuto(date.date);
                // Characters 5 to 9 of date.date are shown, which for a value starting with a
                // yyyy-MM-dd date is the MM-dd part.
                String md = date.date.substring(5, 10);
                vh.setText(R.id.tv_date, md);
                vh.getView(R.id.line_right);
                vh.getView(R.id.item_layout);
                TextView tv_date = (TextView) vh.getView(R.id.tv_date);
                TextView tv_week = (TextView) vh.getView(R.id.tv_week);
                // The selected date is drawn in blue and the others in the secondary text colour.
                if (!date.isSelected) {
                    tv_date.setTextColor(tv_date.getResources().getColor(R.color.ngr_textColorSecondary));
                    tv_week.setTextColor(tv_date.getResources().getColor(R.color.ngr_textColorSecondary));
                } else {
                    tv_date.setTextColor(tv_date.getResources().getColor(R.color.textColorBlue));
                    tv_week.setTextColor(tv_date.getResources().getColor(R.color.textColorBlue));
                }
                return null;
            }
        };
        dateRecyclerView.setAdapter(dateAdapter);
        dateAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<EffectiveWorkDate>() {
            @Override
            public void onItemClick(View view, int position, EffectiveWorkDate date) {
                // Clears the flag on the previous date only when selectedDatePos is a valid index
                // into this list.
                if (selectedDatePos >= 0 && selectedDatePos < dates.size()) {
                    dates.get(selectedDatePos).isSelected = false;
                }
                // The offset goes back to 0 before loading, so the chosen date's doctors replace
                // the list rather than append to it.
                start = 0;
                selectedDatePos = position;
                date.isSelected = true;
                loadSourceDoctors(date);
                // The "all" label turns grey to show the list is now filtered by date.
                allTextView.setTextColor(android.support.v4.content.ContextCompat.getColor(DoctorListActivityForInquire.this,
                        R.color.ngr_textColorSecondary));
                dateAdapter.notifyDataSetChanged();
                // Enables load more, whose department listener pages through the selected date's
                // doctors.
                refreshHandler.setLoadMoreEnabled(selectedDatePos >= 0);
            }
        });
    }

    /**
     * Constant names must match the "ListType" extras exactly; ClinicDocotors is spelled the same
     * way in launchClinicDoctors.
     */
    public enum ListType {
        ClinicDocotors, SearchDoctors, RelationDoctors, DepartDoctors
    }

    /**
     * Called for the sticky event right after registerSticky or for later posts; the sticky copy
     * is removed so it is not delivered again, then the first search page is fetched with the
     * event's request.
     */
    public void onEventMainThread(SearchDoctorEvent event) {
        searchRequest = event.mRequest;
        EventBus.getDefault().removeStickyEvent(SearchDoctorEvent.class);
        loadSearchDoctors();
    }

    /**
     * Only followed-doctors mode reacts: it restarts from offset 0, so the reloaded first page
     * replaces the list.
     */
    public void onEventMainThread(InformRefreshEvent event) {
        if (ListType.RelationDoctors == listType) {
            start = 0;
            loadRelationDoctors();
        }
    }

    private void loadSearchDoctors() {
        // Requires searchRequest from a SearchDoctorEvent; the same request object is reused and
        // only start and mask change per page.
        searchRequest.start = start;
        searchRequest.mask = searchMask;
        JsonHttpUtil.postRequest(searchRequest, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                SearchDoctorResponse docs = (SearchDoctorResponse) response;
                // Pages are 10 long, so the first page (sent at 0, start now 10) replaces the list
                // and later pages are appended.
                showDoctors(docs.docList, start > 10);
                // The first response with mark 1 switches to mask 1 and moves the offset to
                // teamCount, overriding the +10 advance. Example: the page sent at 0 with mask 0
                // returns mark 1 and teamCount 3; the next load more is sent at 3 with mask 1,
                // start becomes 13 and its result is appended.
                if (!teamMarkReceived && docs.mark == 1 && searchMask == 0) {
                    teamMarkReceived = true;
                    searchMask = 1;
                    start = docs.teamCount;
                }
                if (CollectionUtils.isNotEmpty(docs.docList)) {
                    refreshHandler.setLoadMoreEnabled(true);
                } else {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                refreshHandler.resetHeader();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // Rolls back the 10-item advance made after posting.
                start = start - 10;
                refreshHandler.resetHeader();
            }
        });
        start = start + 10;
    }

    @Override
    protected void onDestroy() {
        // Balances the registerSticky call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 查询医生列表
     */
    private void loadQueryDoctorList() {
        // Outside receive mode the QueryDoctorListTransferWithApp request is used, in receive mode
        // QueryDoctorList with flag 1. Both replace the whole list, leave start unchanged and
        // ignore failures.
        if (!isReceive) {
            QueryDoctorListTransferWithApp request = new QueryDoctorListTransferWithApp();
            request.bussType = bussType;
            request.departId = department.getDeptId();
            request.organId = department.getOrganId();
            JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
                @Override
                public void onSuccess(Serializable response) {
                    QueryDoctorListResponse docs = (QueryDoctorListResponse) response;
                    showDoctors(docs, false);
                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int code, String msg) {
                }
            });
        } else {
            QueryDoctorList request = new QueryDoctorList();
            request.bussType = bussType;
            request.departId = department.getDeptId();
            request.organId = department.getOrganId();
            request.flag = 1;
            JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
                @Override
                public void onSuccess(Serializable response) {
                    QueryDoctorListResponse docs = (QueryDoctorListResponse) response;
                    showDoctors(docs, false);
                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int code, String msg) {

                }
            });
        }

    }

    /**
     * 获取关注的医生列表
     */
    private void loadRelationDoctors() {
        // Asks for the doctors followed by AppSession.doctorId, 10 per page.
        FindRelationDoctorListStartBus request = new FindRelationDoctorListStartBus();
        request.doctorId = AppSession.doctorId;
        request.start = start;
        request.bussType = bussType;
        // Advanced before posting, unlike the other loaders, but the callback still sees the
        // advanced value: the page sent at 0 sees 10 and replaces the list, the page sent at 10
        // sees 20 and is appended.
        start = start + 10;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                DoctorListResponse doctorList = (DoctorListResponse) response;
                showDoctors(doctorList, start > 10);
                refreshHandler.resetHeader();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // Rolls back so the next load more asks for the failed page again.
                start = start - 10;
                refreshHandler.resetHeader();
            }
        });
    }

    /**
     * 显示医生列表
     */
    private void showDoctors(List<Doctor> models, boolean isAppend) {
        // A null list is treated as empty, so the empty hint is shown.
        if (models == null) {
            models = new ArrayList<>();
        }
        // After the first call the adapter and its click handling are reused; only its data is
        // replaced or appended.
        if (doctorAdapter != null) {
            if (isAppend) {
                doctorAdapter.addDataList(models);
            } else {
                doctorAdapter.setDataList(models);
            }
            doctorAdapter.notifyDataSetChanged();
            // The empty state is judged on all data the adapter holds, so an empty appended page
            // keeps earlier rows visible.
            if (CollectionUtils.isNotEmpty(doctorAdapter.getData())) {
                refreshHandler.getHintViewFrame().showContent();
            } else {
                refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_inquire_nodoctor, getString(R.string.ngr_inquire_apppint_hint_nodoctor), null);
            }
            return;
        }
        // The two ids returned by bindDataToView are the ones the item click listener below tells
        // apart by view.getId(): the photo and the whole row.
        final ArrayList<Integer> itemIds = new ArrayList<>();
        itemIds.add(R.id.iv_photo);
        itemIds.add(R.id.list_item);
        // The adapter is built on doctorList, a new list filled with the first page's doctors.
        doctorList = new ArrayList<>();
        doctorList.addAll(models);
        if (CollectionUtils.isNotEmpty(doctorList)) {
            refreshHandler.getHintViewFrame().showContent();
        } else {
            refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_inquire_nodoctor, getString(R.string.ngr_inquire_apppint_hint_nodoctor), null);
        }
        doctorAdapter = new BaseRecyclerViewAdapter<Doctor>(doctorList, R.layout.ngr_inquire_item_select_doctor) {
            @Override
            public ArrayList<Integer> bindDataToView(VH vh, int position, Doctor doctor) {
                TextView tv_attending_disease = (TextView) vh.getView(R.id.tv_attending_disease);
                TextView tv_department_hospital = (TextView) vh.getView(R.id.tv_department_hospital);
                TextView view_bager = (TextView) vh.getView(R.id.view_bager);
                TextView tv_name_title = (TextView) vh.getView(R.id.tv_name);
                ImageView iv_photo = (ImageView) vh.getView(R.id.iv_photo);
                // A missing title leaves just the name followed by two spaces.
                String proTitleText = StringUtils.isEmpty(doctor.proTitleText) ? "" : doctor.proTitleText;
                tv_name_title.setText(doctor.name + "  " + proTitleText);
                // The badge shows only when haveAppoint is 1 outside receive mode, and clinic mode
                // hides it regardless.
                if (doctor.haveAppoint == 1 && !isReceive) {
                    view_bager.setVisibility(View.VISIBLE);
                } else {
                    view_bager.setVisibility(View.GONE);
                }
                tv_attending_disease.setText("擅长:" + doctor.domain);
                tv_department_hospital.setText(doctor.organProfessionText + "  " + doctor.organText);
                //头像
                DoctorUtils.displayAvatar(doctor, iv_photo);
                if (listType == ListType.ClinicDocotors) {
                    view_bager.setVisibility(View.GONE);
                }
                return itemIds;
            }
        };
        doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
            @Override
            public void onItemClick(View view, int position, Doctor doctor) {
                int id = view.getId();
                if (id == R.id.iv_photo) {
                    DoctorUtils.startDoctorInfo(DoctorListActivityForInquire.this, doctor.doctorId);
                } else if (id == R.id.list_item) {
                    // For bussType 2 a doctor whose isOpen is false only gets a message dialog and
                    // is not passed on.
                    if (bussType == 2 && !doctor.isOpen) {
                        ConfirmDialog.showMessage(getActivity(), getString(R.string.ngr_inquire_hint_dialog_doctor_notopen), null);
                        return;
                    }
                    // Receive mode in a department list sends a DoctorEvent carrying the
                    // department's organ and department ids to the latest DoctorEventListener;
                    // every other case tags the doctor and sends it to the latest DoctorListener.
                    if (listType == ListType.DepartDoctors && isReceive) {
                        doctor.bussType = bussType;
                        ModuleDispatcher.getInstance().getLatest(DoctorEventListener.class).onDoctorEvent(
                                new DoctorEvent(department.getOrganId(), department.getDeptId(), doctor)
                        );
                    } else {
                        // Only department lists overwrite the doctor's organ and department with
                        // the Department extra's ids; isClinic records whether the pick came from
                        // clinic mode.
                        if (listType == ListType.DepartDoctors) {
                            doctor.setOrgan(department.getOrganId());
                            doctor.setDepartment(department.getDeptId());
                        }
                        doctor.bussType = bussType;
                        if (listType == ListType.ClinicDocotors) {
                            doctor.isClinic = true;
                        } else {
                            doctor.isClinic = false;
                        }
                        ModuleDispatcher.getInstance().getLatest(DoctorListener.class).onDoctor(doctor);
                    }
                }
            }
        });
        // The animator, layout manager and adapter are attached only on this first build.
        doctorRecyclerView.setItemAnimator(new DefaultItemAnimator());
        doctorRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        doctorRecyclerView.setAdapter(doctorAdapter);
        doctorAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tapping "all" highlights the label, clears the date selection and reloads the unfiltered
        // list.
        allTextView.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.textColorBlue));
        // With -1 the department load-more listener stops fetching, since the full list is not
        // paged.
        selectedDatePos = -1;
        //点击全部
        loadQueryDoctorList();
        // The response and dateAdapter are only set once the work dates arrive, so each is
        // skipped while it is still missing.
        if (workDatesResponse != null) {
            for (EffectiveWorkDate workDate : workDatesResponse) {
                workDate.isSelected = false;
            }
        }
        if (dateAdapter != null) {
            dateAdapter.notifyDataSetChanged();
        }

    }
}
