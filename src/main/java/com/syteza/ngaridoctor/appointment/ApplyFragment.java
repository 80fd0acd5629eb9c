/*
 * Shows a doctor's appointment list as a pinned-section list with pull-to-refresh and load-more,
 * filtered by flag and by the host activity's patient. loadData builds a paged request from flag,
 * mark and start, and each success runs clearLists, addResponseData, updateAppointState and
 * buildDisplayList in that order before refreshAdapter binds the result. unfinishedRecords and
 * completedRecords accumulate pages, and displayRecords is rebuilt from them each time with a
 * label row before each non-empty group. start, mark and the three lists are shared by every load
 * path: first load, pull-to-refresh, load-more, setFlag and the two EventBus events.
 */
package com.syteza.ngaridoctor.appointment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.ItemListAdapter;
import com.android.sys.component.adapter.PinnedListAdapter;
import com.android.sys.component.adapter.ViewFinder;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.ViewUtils2;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.RefreshAppointListEvent;
import com.syteza.ngaridoctor.http.request.QueryRequestAppointList;
import com.syteza.ngaridoctor.http.response.AppointBeanListResponse;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;
import com.ypy.eventbus.EventBus;

import eh.entity.bus.AppointRecord;
import eh.entity.bus.AppointRecordBean;
import eh.entity.dic.TelClinicFlag;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 申请预约列表页面
 */
public class ApplyFragment extends SysFragment {
    PinnedSectionListView listView;
    PinnedListAdapter<AppointRecordBean> adapter;
    RefreshHandler refreshHandler;
    private AppointmentActivity activity;

    private String mpiId;

    public int flag;// flag 0申请预约
    private int start;//分页起始位置
    /**
     * Accumulated page data and the flattened list the adapter reads; displayRecords is cleared
     * and refilled rather than replaced, because the adapter keeps the reference it was created
     * with.
     */
    ArrayList<AppointRecordBean> unfinishedRecords, completedRecords, displayRecords;
    /**
     * Sent as request.mark; 0 until updateAppointState switches it to 1, and resetPaging sets it
     * back to 0.
     */
    int  mark;//数据状态标识

    @Override
    public int getLayoutResource() {
        // A zero layout resource leaves the root view to getLayout, which builds it from
        // RefreshHandler.
        return 0;
    }

    @Override
    public View getLayout() {
        refreshHandler = new RefreshHandler(getActivity(), RefreshHandler.ContentType.PinnedSectionListView);
        setRootContentView(refreshHandler.getPtrFrame(), refreshHandler.getHintViewFrame());

        // Auto refresh is off because onActivityCreated starts the first load itself after showing
        // the loading hint.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from the first page, while load-more below keeps the
                // current start so the next page is requested.
                resetPaging();
                loadData();
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        listView = refreshHandler.getPinnedSectionListView();

        return refreshHandler.getPtrFrame();
    }


    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered from attach to detach, so the onEventMainThread handlers receive events only
        // while the fragment is attached to an activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be an AppointmentActivity or this cast throws; the reference is later used
        // for getPatient and fromPatientInfo.
        activity = (AppointmentActivity) getActivity();
        // Without a patient the request carries an empty mpid rather than null.
        mpiId = activity.getPatient() == null ? "" : activity.getPatient().getMpiId();
        resetPaging();
        refreshHandler.hintViewFrame.showLoading();
        loadData();
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * 页面加载数据刷新
     *
     * @param event
     */
    public void onEventMainThread(RefreshAppointListEvent event) {
        // Any RefreshAppointListEvent posted while the fragment is registered reloads from the
        // first page.
        resetPaging();
        loadData();
    }

    /**
     * 页面得到通知刷新
     *
     * @param event
     */
    public void onEventMainThread(InformRefreshEvent event) {
        resetPaging();
        loadData();
    }


    /**
     * 显示遮罩
     */
    public void showMask() {
        // Lays a ColorDrawable over the hint frame as its foreground; hideMask removes it by
        // setting the foreground to null.
        refreshHandler.getHintViewFrame().setForeground(new ColorDrawable(0x40000000));
    }

    /**
     * 隐藏遮罩
     */
    public void hideMask() {
        refreshHandler.getHintViewFrame().setForeground(null);
    }

    /**
     * 根据标识进行数据筛选
     *
     * @param flag
     */
    public void setFlag(int flag) {
        // Changing the filter resets the header and paging and reloads; the old records are
        // cleared by clearLists when the first page answers.
        refreshHandler.resetHeader();
        this.flag = flag;
        resetPaging();
        loadData();
    }

    private void resetPaging() {
        // Both values must go back to 0 together, since clearLists and updateAppointState treat
        // start and mark as one paging state.
        start = 0;
        mark = 0;
    }

    /**
     * 更新预约状态
     *
     * @param response
     */
    private void updateAppointState(AppointBeanListResponse response) {
        // Only for flag 0 while still on mark 0: the first response with completed items makes the
        // next load-more ask for mark 1 from start 0. Example: the first load sends start 0 and
        // leaves start at 10; completed is non-empty, so start becomes 0 and mark 1; the next
        // load-more sends mark 1, start 0.
        if (flag == 0 && mark == 0 && CollectionUtils.isNotEmpty(response.completed)) {
            start = 0;
            mark = 1;
        }
    }

    /**
     * 数据加载
     */
    private void buildDisplayList() {
        //先显示未完成的预约，再显示已完成的预约
        if (CollectionUtils.isNotEmpty(unfinishedRecords)) {
            // A label row is a bean whose record holds only the section title in patientName, with
            // no positive record id, so getItemViewType renders it as a pinned title.
            AppointRecordBean bean = new AppointRecordBean();
            AppointRecord ar = new AppointRecord();
            ar.setPatientName(getResources().getString(R.string.ngr_appoint_appoint_unfinished));
            bean.setAppointRecord(ar);
            displayRecords.add(bean);
            displayRecords.addAll(unfinishedRecords);
        }
        if (CollectionUtils.isNotEmpty(completedRecords)) {
            AppointRecordBean bean = new AppointRecordBean();
            AppointRecord ar = new AppointRecord();
            ar.setPatientName(getResources().getString(R.string.ngr_appoint_appoint_completed));
            bean.setAppointRecord(ar);
            displayRecords.add(bean);
            displayRecords.addAll(completedRecords);
        }
        // The display list is complete only here, so the adapter is created or notified after both
        // groups have been appended.
        refreshAdapter();
    }

    /**
     * 列表数据清空处理
     *
     * @param response
     */
    private void clearLists(AppointBeanListResponse response) {
        // In the success callback start has already been advanced by loadData, so 10 marks the
        // answer to a request sent from start 0. On mark 0 both groups are dropped; on mark 1 the
        // unfinished items from earlier are kept and only completed is replaced.
        if (start == 10) {
            if (mark == 0) {
                unfinishedRecords.clear();
            }
            completedRecords.clear();
        }
        displayRecords.clear();
        // A response with zero items in both lists turns load-more off; any item turns it back on.
        if ((response.completed == null ? 0 : response.completed.size()) + (response.unfinished == null ? 0 : response
                .unfinished.size()) <= 0) {
            refreshHandler.setLoadMoreEnabled(false);
        } else {
            refreshHandler.setLoadMoreEnabled(true);
        }
    }

    /**
     * 列表初始化
     */
    private void initLists() {
        // Lists are created only once and then reused, which keeps the list handed to the adapter
        // the same object.
        if (displayRecords == null) {
            displayRecords = new ArrayList<AppointRecordBean>();
        }

        if (completedRecords == null) {
            completedRecords = new ArrayList<AppointRecordBean>();
        }

        if (unfinishedRecords == null) {
            unfinishedRecords = new ArrayList<AppointRecordBean>();
        }
    }

    /**
     * 响应实体赋值
     *
     * @param response
     */
    private void addResponseData(AppointBeanListResponse response) {
        // Null or empty lists in the response are skipped, so a page adds only what it returned.
        if (CollectionUtils.isNotEmpty(response.completed)) {
            completedRecords.addAll(response.completed);
        }
        if (CollectionUtils.isNotEmpty(response.unfinished)) {
            unfinishedRecords.addAll(response.unfinished);
        }
    }

    /**
     * 数据加载
     */
    public void loadData() {
        // Lists must exist before a callback touches them, including when this runs from an event
        // before any earlier load.
        initLists();
        QueryRequestAppointList request = new QueryRequestAppointList();
        request.doctorId = AppSession.doctorId;
        request.flag = flag;
        request.mark = mark;
        request.start = start;
        request.mpid = mpiId;
        // The request carries the current start; the increment after this call is what onSuccess
        // and onFail see as start.
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable resp) {
                // Loading and refresh indicators are reset before the null check so they stop even
                // when the response is ignored.
                refreshHandler.hintViewFrame.showContent();
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                AppointBeanListResponse response = (AppointBeanListResponse) resp;
                // A null response or an unusable context ends here with the lists and adapter
                // unchanged.
                if (response == null || !isContextEnable()) {
                    return;
                }
                // clearLists must see start before updateAppointState may reset it to 0, and the
                // data is added before the display list is rebuilt.
                clearLists(response);//列表数据清空处理
                addResponseData(response);//数据请求并赋值
                updateAppointState(response);
                buildDisplayList();//得到列表数据
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                // Undoes the increment made after the request, so the next load-more asks for the
                // same page again.
                start = start - 10;
                refreshHandler.hintViewFrame.showContent();
            }
        });
        // Each call moves one page of 10 forward; the first load goes from 0 to 10.
        start += 10;
    }

    /**
     * 数据刷新
     */
    private void refreshAdapter() {
        // An empty display list shows the empty hint; for flag 0 that hint can be tapped to open
        // the appointment creation flow.
        if (!CollectionUtils.isNotEmpty(displayRecords)) {
            //申请预约：字段为值0 ，显示默认申请预约查看详情的提示框
            if (flag == 0) {
                refreshHandler.getHintViewFrame().showEmpty(0, null, getResources().getString(R
                        .string.ngr_appoint_appoint_empty_hint_applyappoint), new ClickListener() {
                    @Override
                    public void onClickInternal(View view) {
                        // 拼接申请预约字段写死
                        if (activity.fromPatientInfo) {
                            // From patient info the current patient is passed along to the create
                            // route; otherwise the select route is opened without a patient.
                            ARouter.getInstance().build("/appoint/createappointbridge")
                                    .withSerializable("patient", activity.getPatient())
                                    .withInt("KEY_DATA_INTEGER", Integer.valueOf(4))
                                    .navigation(ApplyFragment.this.getActivity());
                        } else {
                            ARouter.getInstance().build("/select/main")
                                    .withInt("KEY_DATA_INTEGER", Integer.valueOf(4))
                                    .navigation(ApplyFragment.this.getActivity());
                        }
                    }
                });
            } else {
                // Other flags show a plain empty hint with no click action.
                refreshHandler.getHintViewFrame().showEmpty((View.OnClickListener) null);
            }
        } else {
            refreshHandler.getHintViewFrame().showContent();
        }

        // After the first bind only a change notice is needed, because the adapter already holds
        // displayRecords.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            return;
        }

        //列表数据多样化处理
        int[] layoutIds = new int[]{R.layout.ngr_appoint_item_pinner_title, R.layout
                .ngr_appoint_item_apply_and_appointment};
        // Two layouts: index 0 for section titles and index 1 for appointment rows, matching the
        // view types returned by getItemViewType.
        adapter = new PinnedListAdapter<AppointRecordBean>(displayRecords, layoutIds) {

            @Override
            public ArrayList<Integer> getClickableIds(int position, View view, ViewGroup parent, int viewType) {
                ArrayList<Integer> clickableIds = new ArrayList<Integer>();
                // View binding happens here as well: the row's views are filled and its clickable
                // ids are returned.
                AppointRecordBean bean = displayRecords.get(position);
                switch (viewType) {
                    case 0://填充未完成和已完成标题
                        TextView text = (TextView) ViewFinder.find(view, R.id.tv_title);
                        text.setText(bean.getAppointRecord().getPatientName());
                        break;
                    case 1://预约详情数据
                        TextView tvDate = (TextView) ViewFinder.find(view, R.id.tv_work_date);//日期
                        TextView tvclinicStatus = (TextView) ViewFinder.find(view, R.id.tv_clinicStatus);//状态
                        TextView tvTime = (TextView) ViewFinder.find(view, R.id.tv_date);//时间
                        TagFlowLayout layoutTags = (TagFlowLayout) ViewFinder.find(view, R.id
                                .layout_labels_containner);
                        TextView tvSign = (TextView) ViewFinder.find(view, R.id.tv_sign);//是否签约
                        TextView tvAgeAndSex = (TextView) ViewFinder.find(view, R.id.tv_sexandage);//年龄
                        ImageView iVPhoto = (ImageView) ViewFinder.find(view, R.id.iv_remote_treetment);
                        TextView tvTransfer = (TextView) ViewFinder.find(view, R.id.iv_label_transfer_treetment);
                        TextView tvPaientType = (TextView) ViewFinder.find(view, R.id.tv_patientType);//病人类型
                        TextView tvname = (TextView) ViewFinder.find(view, R.id.tv_Patientrname);//姓名
                        ImageView ivHeadPhoto = (ImageView) ViewFinder.find(view, R.id.iv_photo);//头像
                        tvname.setText(bean.getAppointRecord().getPatientName());

                        tvclinicStatus.setText(bean.getAppointRecord().getAppointStatusText());
                        PatientAvatarLoader.loadPatientAvatar(getActivity(), bean.getPatient(), ivHeadPhoto);

                        if (bean.getAppointRecord().getTransferId() > 0) {
                            tvTransfer.setVisibility(View.VISIBLE);
                        } else {
                            tvTransfer.setVisibility(View.GONE);
                        }
                        // The remote icon shows only for the Appoint and Online values of
                        // TelClinicFlag.
                        if (bean.getAppointRecord().getTelClinicFlag() == TelClinicFlag.Appoint.value() || bean.getAppointRecord().getTelClinicFlag() == TelClinicFlag.Online.value()) {
                            iVPhoto.setVisibility(View.VISIBLE);
                        } else {
                            iVPhoto.setVisibility(View.GONE);
                        }
                        tvDate.setText(DateUtils.getWeekdayName(bean.getAppointRecord().getStartTime()));
                        tvTime.setText(DateUtils.formatDateString(bean.getAppointRecord().getAppointDate(), "yyyy-MM-dd HH:mm:ss"));//time
                        try {
                            // No birthday falls back to the stored age. A parse failure is
                            // logged and also falls back to the stored age.
                            if (StringUtils.isEmpty(bean.getPatient().getBirthday())) {
                                tvAgeAndSex.setText(bean.getPatient().getAge() + "");
                            } else {
                                // The birthday must match yyyy-MM-dd; the shown age is computed
                                // from it rather than taken from the stored field.
                                tvAgeAndSex.setText(DateUtils.calculateAge(DateUtils
                                        .parseDateWithPattern(bean.getPatient().getBirthday(), "yyyy-MM-dd")));//年龄
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            tvAgeAndSex.setText(bean.getPatient().getAge() + "");
                        }

                        //病人性别图标展示
                        if ("1".equals(bean.getPatient().getPatientSex())) {
                            Drawable nav_up = ViewUtils2.getDrawableCompat(R.drawable.ngr_appoint_genderboy);
                            // setCompoundDrawables draws nothing without bounds, so the intrinsic
                            // size is set first.
                            nav_up.setBounds(0, 0, nav_up.getIntrinsicWidth(), nav_up.getIntrinsicHeight());
                            tvAgeAndSex.setCompoundDrawables(nav_up, null, null, null);
                            tvAgeAndSex.setBackgroundResource(R.drawable.ngr_appoint_tagbackgrosex);
                        } else {
                            Drawable nav_up = ViewUtils2.getDrawableCompat(R.drawable.ngr_appoint_gendergirl);
                            nav_up.setBounds(0, 0, nav_up.getIntrinsicWidth(), nav_up.getIntrinsicHeight());
                            tvAgeAndSex.setCompoundDrawables(nav_up, null, null, null);
                            tvAgeAndSex.setBackgroundResource(R.drawable.ngr_appoint_tagbackgrofemale);
                        }
                        if (bean.getPatient().getSignFlag()) {
                            tvSign.setVisibility(View.VISIBLE);
                        } else {
                            tvSign.setVisibility(View.GONE);
                        }
                        tvPaientType.setText(bean.getPatient().getPatientTypeText());


                        // Rows are recycled, so old tags are removed before the new ones are
                        // added.
                        layoutTags.removeAllViews();
                        LayoutInflater.from(ApplyFragment.this.getContext());

                        //标签
                        if (CollectionUtils.isNotEmpty(bean.getPatient().getLabels())) {
                            // Structured labels take priority; label names are shown only when no
                            // labels exist.
                            PublicTagView.showLabels(layoutTags, bean.getPatient().getLabels());
                        } else if (CollectionUtils.isNotEmpty(bean.getPatient().getLabelNames())) {
                            PublicTagView.showBlueLineTags(layoutTags, bean.getPatient().getLabelNames());
                        } else {
                            layoutTags.removeAllViews();
                        }
                        // Title rows return an empty list, so they never reach the item click
                        // listener.
                        clickableIds.add(R.id.iv_photo);
                        clickableIds.add(R.id.layout_item);
                        break;
                    default:
                        break;
                }
                return clickableIds;
            }

            //列表对应item类型
            @Override
            public int getItemViewType(int position) {
                // A row without a record, or with a record id of zero or less, is a title row;
                // every other row is an appointment row.
                return displayRecords.get(position).getAppointRecord() == null || displayRecords.get
                        (position).getAppointRecord().getAppointRecordId() <= 0 ? 0 : 1;
            }

            //标题项固定显示
            @Override
            public boolean isItemViewTypePinned(int viewType) {
                // Only title rows stay pinned at the top while the list scrolls.
                return viewType == 0;
            }
        };
        //详情跳转
        adapter.setOnItemClickListener(new ItemListAdapter.ItemClickListener<AppointRecordBean>() {
            @Override
            public void onItemClick(View view, int position, AppointRecordBean data) {
                // The photo is also clickable but only the whole-item id leads to the detail page.
                if (view.getId() == R.id.layout_item) {
                    // A telClinicFlag of 1 opens the remote clinic order page; every other value
                    // opens this module's appointment order page, with the same extras.
                    if (data.getAppointRecord().getTelClinicFlag() == 1) {
                        ARouter.getInstance().build("/remoteclinic/appointorder")
                                .withInt("KEY_DATA_INTEGER", data.getAppointRecord().getAppointRecordId())
                                .withBoolean("KEY_DATA_BOOLEN", true).withBoolean("isFromPatientInfoActivity", activity.fromPatientInfo)
                                .navigation(getActivity());
                    } else {
                        ARouter.getInstance().build("/appoint/appointorder")
                                .withInt("KEY_DATA_INTEGER", data.getAppointRecord().getAppointRecordId())
                                .withBoolean("KEY_DATA_BOOLEN", true).withBoolean("isFromPatientInfoActivity", activity.fromPatientInfo)
                                .navigation(getActivity());
                    }
                }
            }
        });
        // Set once, when the adapter is first created; later refreshes only notify.
        listView.setAdapter(adapter);
    }


}
