/*
 * Shows a doctor's appointment records for the current patient in a pull-to-refresh list with
 * pinned section headers, paging through them with a start offset that moves in steps of 10. Each
 * load sends the current flag, mark and start. The completed and unfinished records in the
 * response are added to two running lists. Those lists are then flattened into displayList, with a
 * title row before each non-empty group, and bound to a single adapter. Pull-to-refresh, a flag
 * change and a RefreshAppointListEvent all reset paging and bump requestSeq, so late answers to
 * older requests are dropped. Tapping a record opens its order screen through ARouter; the route
 * and id depend on hisFlag and telClinicFlag.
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
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.ViewUtils2;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.RefreshAppointListEvent;
import com.syteza.ngaridoctor.http.request.QueryAppointRecordList;
import com.syteza.ngaridoctor.http.response.AppointBeanListResponse;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;
import com.syteza.ngaridoctor.resources.R;
import com.ypy.eventbus.EventBus;

import eh.entity.bus.AppointRecord;
import eh.entity.bus.AppointRecordBean;
import eh.entity.dic.TelClinicFlag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppointmentListFragment extends SysFragment {
    @Override
    public int getLayoutResource() {
        return 0;
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {

    }

    RefreshHandler refreshHandler;
    PinnedSectionListView listView;
    PinnedListAdapter<AppointRecordBean> adapter;
    /**
     * Accumulates the completed records from every page since the last reset; handleResponse may
     * clear it when the server's mark switches.
     */
    ArrayList<AppointRecordBean> completedList;//已完成预约单列表
    /**
     * Accumulates the unfinished records from every page since the last reset.
     */
    ArrayList<AppointRecordBean> unfinishedList;
    /**
     * Rebuilt from scratch on each successful response. The adapter keeps this exact list
     * instance, so it must be cleared and refilled, never replaced.
     */
    ArrayList<AppointRecordBean> displayList;//最终数据信息
    /**
     * Sent with each request. It starts at 0 and becomes 1 after the first response that has
     * completed records, while flag is 0 or 1.
     */
    int mark;
    private String mpiId;
    /**
     * Sent as the request's flag. Only the values 0 and 1 let mark advance in handleResponse.
     */
    private int flag;
    /**
     * Offset of the next page to request. It is raised by 10 as soon as a request is posted and
     * lowered by 10 if that request fails.
     */
    private int start;

    /**
     * Drops the pages held so far and reloads from offset 0 under the new flag. It dereferences
     * refreshHandler and, through loadAppointments, activity, so it must not run before getLayout
     * and onActivityCreated.
     */
    public void setFlag(int flag) {
        this.flag = flag;
        //清空分页数据
        if (completedList != null) {
            completedList.clear();
        }
        if (unfinishedList != null) {
            unfinishedList.clear();
        }
        resetPaging();
        refreshHandler.resetHeader();
        loadAppointments();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering here lets a RefreshAppointListEvent posted elsewhere, such as after a
        // cancel, reach onEventMainThread for as long as the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 显示灰色蒙板
     */
    public void showMask() {
        // The colour is ARGB: alpha 0x40 over black, a roughly 25% dark overlay on the list frame.
        refreshHandler.getHintViewFrame().setForeground(new ColorDrawable(0x40000000));
    }

    /**
     * 隐藏灰色蒙板
     */
    public void hideMask() {
        refreshHandler.getHintViewFrame().setForeground(null);
    }

    /**
     * Reloads the list from its first page whenever a RefreshAppointListEvent is posted; EventBus
     * calls methods named onEventMainThread on the main thread.
     */
    public void onEventMainThread(RefreshAppointListEvent refreshAppointListEvent) {
        resetPaging();
        loadAppointments();
    }

    /**
     * Shared by every reload path. It does not clear the lists itself; the reloading flag defers
     * that to the next answer, so the old rows stay visible until new data arrives.
     */
    private void resetPaging() {
        start = 0;
        mark = 0;
        reloading = true;
        // Any callback still in flight now carries an older seq and returns without touching
        // state.
        requestSeq++;
    }

    @Override
    public View getLayout() {
        refreshHandler = new RefreshHandler(getActivity(), RefreshHandler.ContentType.PinnedSectionListView);
        // Automatic refresh is turned off; onActivityCreated starts the first load itself.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        // Load-more requests the next page at the current start offset without resetting anything,
        // so results are appended.
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadAppointments();
            }
        });
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                resetPaging();
                loadAppointments();
            }
        });
        listView = refreshHandler.getPinnedSectionListView();


        // The pull-to-refresh frame, not the list, is the fragment's root view.
        return refreshHandler.getPtrFrame();
    }

    private AppointmentActivity activity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be an AppointmentActivity; loadAppointments reads its patient on every
        // request.
        activity = (AppointmentActivity) getActivity();
        // An empty mpiId is sent when the activity has no patient.
        mpiId = activity.getPatient() == null ? "" : activity.getPatient().getMpiId();

        loadAppointments();

        // The loading hint is replaced by content once either callback handles the first response.
        refreshHandler.hintViewFrame.showLoading();
    }

    /**
     * True from a reset until a response is handled. While true, the next response or failure
     * clears the accumulated lists instead of appending to them.
     */
    boolean reloading = false;
    // Incremented on every reset; responses to requests sent before the latest reset are ignored.
    private int requestSeq;

    /**
     * Prepares state before addResponseRecords appends the new page; it must run first so that any
     * clearing happens before the add.
     */
    private void handleResponse(AppointBeanListResponse appointRecordListResponse) {
        if (reloading) {
            completedList.clear();
            unfinishedList.clear();

            reloading = false;
        }
        displayList.clear();
        int len = 0;
        len += appointRecordListResponse.completed == null ? 0 : appointRecordListResponse.completed.size();
        len += appointRecordListResponse.unfinished == null ? 0 : appointRecordListResponse.unfinished.size();
        // Load-more stays enabled only while the latest page had at least one record in either
        // group; an empty page ends paging.
        if (len > 0)
            refreshHandler.setLoadMoreEnabled(true);
        else refreshHandler.setLoadMoreEnabled(false);

        // Flags other than 0 and 1 keep mark at 0, so paging never switches modes for them.
        if (flag != 0 && flag != 1) {
            mark = 0;
        } else {
            if (CollectionUtils.isNotEmpty(appointRecordListResponse.completed)) {
                // Example: the first page (start 0, mark 0) returns completed records, and start
                // is already 10 from posting. Here start is reset to 0 and mark to 1. The next
                // load sends start 0, mark 1, and start becomes 10 again. When that answer also
                // has completed records, start == 10 clears completedList, so only the new
                // completed page is kept.
                if (mark == 0) {
                    start = 0;
                    mark = 1;
                } else if (start == 10) {
                    completedList.clear();
                }
            }
        }
    }

    /**
     * Appends each group only when it is non-empty, so a null group in the response is skipped.
     */
    private void addResponseRecords(AppointBeanListResponse appointRecordListResponse) {
        if (CollectionUtils.isNotEmpty(appointRecordListResponse.completed)) {
            completedList.addAll(appointRecordListResponse.completed);
        }
        if (CollectionUtils.isNotEmpty(appointRecordListResponse.unfinished)) {
            unfinishedList.addAll(appointRecordListResponse.unfinished);
        }
    }

    /**
     * Title rows are bare beans whose patient name holds the section label. Unfinished records
     * come first, then completed; a group with no records gets no title.
     */
    private void buildDisplayList() {
        if (CollectionUtils.isNotEmpty(unfinishedList)) {
            AppointRecordBean appointBean = new AppointRecordBean();
            appointBean.setAppointRecord(new AppointRecord());
            appointBean.getAppointRecord().setPatientName("未就诊");
            displayList.add(appointBean);
            displayList.addAll(unfinishedList);
        }


        if (CollectionUtils.isNotEmpty(completedList)) {
            AppointRecordBean appointBean = new AppointRecordBean();
            appointBean.setAppointRecord(new AppointRecord());
            appointBean.getAppointRecord().setPatientName("已完成");
            displayList.add(appointBean);
            displayList.addAll(completedList);
        }

        // displayList is passed, so the adapter created on the first call stays bound to this same
        // list.
        bindAdapter(displayList);
    }

    /**
     * Lazily creates the lists so that the first load, whichever path triggers it, has somewhere
     * to store results.
     */
    public void loadAppointments() {
        if (completedList == null) {
            completedList = new ArrayList<>();
        }
        if (unfinishedList == null) {
            unfinishedList = new ArrayList<>();
        }
        if (displayList == null) {
            displayList = new ArrayList<>();
        }


        QueryAppointRecordList request = new QueryAppointRecordList();
        request.doctorId = AppSession.doctorId;
        request.flag = flag;
        request.mark = mark;
        request.start = start;
        request.mpid = mpiId;
        // Organ id and job number come from the logged-in user's employment and are sent with
        // every page.
        request.organId = AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment().getOrganId() + "";
        request.jobNumber = AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment().getJobNumber();
        // The patient's ID card is added only when the activity has a patient; otherwise the field
        // is left unset.
        if (activity.getPatient() != null) {
            request.patientIdCard = activity.getPatient().getIdcard();
        }
        // Captured so that both callbacks can tell whether a reset happened after this request was
        // sent.
        final int seq = requestSeq;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                if (seq != requestSeq) {
                    return;
                }
                // The pull header and loading hint are reset even when the response turns out null
                // or the fragment has lost its context, so the spinner never stays up.
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                refreshHandler.hintViewFrame.showContent();

                AppointBeanListResponse appointRecordListResponse = (AppointBeanListResponse) response;
                if (appointRecordListResponse == null || !isContextEnable()) {
                    return;
                }
                // Order matters: clear or adjust paging, append the page, then rebuild the
                // flattened list.
                handleResponse(appointRecordListResponse);
                addResponseRecords(appointRecordListResponse);
                buildDisplayList();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                refreshHandler.hintViewFrame.showContent();
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                // A failed reload empties the list on screen. reloading stays true, so the next
                // successful answer also starts from empty lists.
                if (reloading) {
                    displayList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    unfinishedList.clear();
                    completedList.clear();
                }

                // Undoes the +10 applied after posting, so the next load-more asks for the same
                // page again.
                start = start - 10;
            }
        });
        // Runs right after posting, so start already points at the following page while this
        // request is in flight.
        start = start + 10;
    }

    private void bindAdapter(final List<AppointRecordBean> records) {

        //没有数据时显示空白页面
        if (!CollectionUtils.isNotEmpty(displayList)) {
            // The empty view is chosen from displayList, the same list the adapter holds.
            refreshHandler.getHintViewFrame().showEmpty((View.OnClickListener) null);
        } else {
            refreshHandler.getHintViewFrame().showContent();
        }

        // After the first bind, only a data refresh is needed because the adapter reads
        // displayList directly.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            return;
        }

        int[] itemTypes = new int[]{R.layout.ngr_appoint_item_pinner_title, R.layout.ngr_appoint_item_apply_and_appointment};
        // The index in itemTypes matches the view type from getItemViewType: 0 is the section
        // title layout and 1 is the record row layout.
        adapter = new PinnedListAdapter<AppointRecordBean>(records, itemTypes) {

            @Override
            public ArrayList<Integer> getClickableIds(int position, View itemView, ViewGroup parent, int itemType) {
                // Besides returning the clickable ids for the row, this binds every view in it.
                ArrayList<Integer> Ids = new ArrayList<>();

                AppointRecordBean bookRecord = records.get(position);
                switch (itemType) {
                    // Title rows show the section label that buildDisplayList stored as the
                    // patient name.
                    case 0://title
                        TextView tvTitle = (TextView) ViewFinder.findCachedView(itemView, R.id.tv_title);
                        tvTitle.setText(bookRecord.getAppointRecord().getPatientName());
                        break;
                    case 1:


                        final TextView tv_offline = (TextView) ViewFinder.findCachedView(itemView, R.id.tv_offline);

                        // A non-empty hisFlag marks the record as offline and shows the offline
                        // tag.
                        if (StringUtils.isEmpty(bookRecord.hisFlag)) {
                            tv_offline.setVisibility(View.GONE);
                        } else {
                            tv_offline.setVisibility(View.VISIBLE);
                        }

                        final TextView tvworkDate = (TextView) ViewFinder.findCachedView(itemView, R.id.tv_work_date);
                        final TextView tvClinicStatus = (TextView) ViewFinder.findCachedView(itemView, R.id.tv_clinicStatus);
                        final TextView tvDate = (TextView) ViewFinder.findCachedView(itemView, R.id.tv_date);
                        final TagFlowLayout mLayout_labels_containner = (TagFlowLayout) ViewFinder.findCachedView(itemView,
                                R.id.layout_labels_containner);
                        final TextView ivSign = (TextView) ViewFinder.findCachedView(itemView, R.id.tv_sign);//签约
                        final TextView tvSexandage = (TextView) ViewFinder.findCachedView(itemView, R.id.tv_sexandage);
                        final ImageView iv_remote_treetment = (ImageView) ViewFinder.findCachedView(itemView, R.id.iv_remote_treetment);
                        final TextView iv_label_transfer_treetment = (TextView) ViewFinder.findCachedView(itemView, R.id.iv_label_transfer_treetment);
                        final TextView tvPatientType = (TextView) ViewFinder.findCachedView(itemView, R.id.tv_patientType);
                        final TextView tvPatientrname = (TextView) ViewFinder.findCachedView(itemView, R.id.tv_Patientrname);
                        ImageView iv_photo = (ImageView) ViewFinder.findCachedView(itemView, R.id.iv_photo);

                        final TextView tv_patient = (TextView) ViewFinder.findCachedView(itemView, R.id.tv_patient);
                        // The patient tag is shown only when appointUser is exactly 32 characters
                        // long.
                        if (bookRecord.getAppointRecord().getAppointUser() != null && bookRecord.getAppointRecord().getAppointUser().length() == 32) {
                            tv_patient.setVisibility(View.VISIBLE);

                        } else {
                            tv_patient.setVisibility(View.GONE);
                        }

                        tvPatientrname.setText(bookRecord.getAppointRecord().getPatientName());
                        tvClinicStatus.setText(bookRecord.getAppointRecord().getAppointStatusText());

                        PatientAvatarLoader.loadPatientAvatar(getActivity(), bookRecord.getPatient(), iv_photo);
                        if (bookRecord.getAppointRecord().getTransferId() > 0) {
                            iv_label_transfer_treetment.setVisibility(View.VISIBLE);
                        } else {
                            iv_label_transfer_treetment.setVisibility(View.GONE);
                        }

                        // The remote-treatment icon appears for both the Appoint and Online
                        // tel-clinic values.
                        if (bookRecord.getAppointRecord().getTelClinicFlag() == TelClinicFlag.Appoint.value()
                                || bookRecord.getAppointRecord().getTelClinicFlag() == TelClinicFlag.Online.value()) {
                            iv_remote_treetment.setVisibility(View.VISIBLE);
                        } else {
                            iv_remote_treetment.setVisibility(View.GONE);
                        }
//日期
                        tvDate.setText(DateUtils.formatDateTime(bookRecord.getAppointRecord().getAppointDate(), "yyyy-MM-dd HH:mm:ss"));
//周几
                        tvworkDate.setText(DateUtils.getWeekdayName(bookRecord.getAppointRecord().getStartTime()));
                        // Any parse or lookup failure is only logged, so the age text keeps
                        // whatever it showed before.
                        try {
                            if (StringUtils.isEmpty(bookRecord.getPatient().getBirthday())) {
                                tvSexandage.setText(bookRecord.getPatient().getAge() + "");
                            } else {
                                // Age is derived from the birthday, in yyyy-MM-dd format, when one
                                // exists; otherwise the stored age number is shown.
                                Date dateAge = DateUtils.parseDateWithPattern(bookRecord.getPatient().getBirthday(), "yyyy-MM-dd");

                                tvSexandage.setText(DateUtils.calculateAge(dateAge));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

//性别
                        if ("1".equals(bookRecord.getPatient().getPatientSex())) {
                            // Any patient sex other than "1", including null, gets the female icon
                            // and background.
                            Drawable drawable = ViewUtils2.getDrawableCompat(R.drawable.ngr_appoint_genderboy);
                            // setCompoundDrawables draws nothing without bounds, so the drawable's
                            // intrinsic size is set first.
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            tvSexandage.setCompoundDrawables(drawable, null, null, null);
                            tvSexandage.setBackgroundResource(R.drawable.ngr_appoint_tagbackgrosex);


                        } else {
                            Drawable drawable = ViewUtils2.getDrawableCompat(R.drawable.ngr_appoint_gendergirl);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            tvSexandage.setCompoundDrawables(drawable, null, null, null);
                            tvSexandage.setBackgroundResource(R.drawable.ngr_appoint_tagbackgrofemale);
                        }

                        if (bookRecord.getPatient().getSignFlag()) {
                            ivSign.setVisibility(View.VISIBLE);
                        } else {
                            ivSign.setVisibility(View.GONE);
                        }
                        tvPatientType.setText(bookRecord.getPatient().getPatientTypeText());
                        // Full labels take priority over plain label names. Otherwise the
                        // container is emptied so a recycled row does not keep another patient's
                        // tags.
                        if (CollectionUtils.isNotEmpty(bookRecord.getPatient().getLabels())) {
                            PublicTagView.showLabels(mLayout_labels_containner, bookRecord.getPatient().getLabels());
                        } else if (CollectionUtils.isNotEmpty(bookRecord.getPatient().getLabelNames())) {
                            PublicTagView.showBlueLineTags(mLayout_labels_containner, bookRecord.getPatient().getLabelNames());
                        } else {
                            mLayout_labels_containner.removeAllViews();
                        }
                        // Only the avatar and the whole row report clicks to the item click
                        // listener.
                        Ids.add(R.id.iv_photo);
                        Ids.add(R.id.layout_item);
                        break;
                }

                return Ids;
            }

            @Override
            public int getItemViewType(int position) {
                AppointRecord fict = records.get(position).getAppointRecord();
                // Because && binds before ||, a non-empty organAppointId alone makes the row a
                // record (type 1). Title beans set neither field, so they fall to type 0.
                if (fict != null && records.get(position).getAppointRecord().getAppointRecordId() > 0 || !StringUtils.isEmpty(records.get(position).getAppointRecord().getOrganAppointId())) {
                    return 1;
                } else {
                    return 0;
                }
            }

            @Override
            public boolean isItemViewTypePinned(int position) {
                // Only the row at position 0 is pinned; it is the first section's title whenever
                // displayList is non-empty.
                if (position == 0) {
                    return true;
                } else {
                    return false;

                }
            }
        };
        adapter.setOnItemClickListener(new ItemListAdapter.ItemClickListener<AppointRecordBean>() {
            @Override
            public void onItemClick(View itemView, int position, AppointRecordBean older) {
                // Avatar clicks are received and deliberately ignored; row clicks open the order
                // screen.
                int id = itemView.getId();
                if (id == R.id.iv_photo) {
                    //头像点击不处理
                } else if (id == R.id.layout_item) {
                    // Online records are opened by appointRecordId. A telClinicFlag of 1 chooses
                    // the remote clinic route instead of the normal appointment route.
                    if (StringUtils.isEmpty(older.hisFlag)) {//线上预约
                        if (older.getAppointRecord().getTelClinicFlag() == 1) {
                            ARouter.getInstance().build("/remoteclinic/appointorder")
                                    .withInt("KEY_DATA_INTEGER", older.getAppointRecord().getAppointRecordId())
                                    .withBoolean("KEY_DATA_BOOLEN", false)
                                    .withInt("type", 2)
                                    .navigation(getContext());
                        } else {
                            ARouter.getInstance().build("/appoint/appointorder")
                                    .withInt("KEY_DATA_INTEGER", older.getAppointRecord().getAppointRecordId())
                                    .withBoolean("KEY_DATA_BOOLEN", false)
                                    .withInt("type", 2)
                                    .navigation(getContext());
                        }

                    } else {//线下预约
                        // Offline records pass organAppointId parsed as an int, plus
                        // isOffLineAppoint. If the id is not numeric, the exception is logged and
                        // nothing opens.
                        try {
                        if (older.getAppointRecord().getTelClinicFlag() == 1) {
                            ARouter.getInstance().build("/remoteclinic/appointorder")
                                    .withInt("KEY_DATA_INTEGER", Integer.parseInt(older.getAppointRecord().getOrganAppointId()))//线下预约才能用到
                                    .withBoolean("KEY_DATA_BOOLEN", false)
                                    .withInt("type", 2)
                                    .withBoolean("isOffLineAppoint", true)
                                    .navigation(getContext());
                        } else {
                            ARouter.getInstance().build("/appoint/appointorder")
                                    .withInt("KEY_DATA_INTEGER", Integer.parseInt(older.getAppointRecord().getOrganAppointId()))//线下预约才能用到
                                    .withBoolean("KEY_DATA_BOOLEN", false)
                                    .withInt("type", 2)
                                    .withBoolean("isOffLineAppoint", true)
                                    .navigation(getContext());
                        }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        });
        // The adapter is attached only once, on the first bind.
        listView.setAdapter(adapter);
    }
}
