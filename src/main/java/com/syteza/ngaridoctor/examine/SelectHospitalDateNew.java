/*
 * Shows the examination sources one organ offers for the CheckRequest passed in the intent, and
 * lets the user pick a session and then a time slot before moving on to ExaminationAppoint.
 * onCreate wires the views, then loadOrganSource fetches the organ data. Its handler builds a
 * horizontal date strip (setupDateList) and a vertical session list (filterSources). Tapping a
 * date re-filters the saved full list, and tapping a session that still has places calls
 * loadCheckSources, which opens the bottom slot dialog in showTimeDialog. organSource and
 * allSources are shared state written by that first response and read by every later click.
 */
package com.syteza.ngaridoctor.examine;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.examine.api.CheckApi;
import com.syteza.ngaridoctor.http.model.CheckRequest;
import com.syteza.ngaridoctor.http.model.CheckSourcesAndCount;
import com.syteza.ngaridoctor.http.request.ExaminationSourcefindByThree;
import com.syteza.ngaridoctor.http.response.CheckSourceList;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.ytjojo.http.ApiClient;

import eh.entity.base.OrganDateList;
import eh.entity.base.OrganSource;
import eh.entity.base.SourceList;
import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectHospitalDateNew extends SysFragmentActivity {
    private PtrClassicFrameLayout refreshLayout;
    RefreshHandler refreshHandler;
    private RecyclerView sourceRecycler;
    private RecyclerView dateRecycler;
    private BaseRecyclerViewAdapter<OrganDateList> dateAdapter;
    BaseRecyclerViewAdapter<SourceList> sourceAdapter;
    private TextView tvName, tvAddress, tvPrice, replaceView;
    private ImageView photoView;
    private LinearLayout emptyLayout, contentLayout;
    /**
     * Full, unfiltered session list, copied only on the first filterSources call while
     * sourceAdapter is still null; every later date filter reads from this copy.
     */
    private List<SourceList> allSources;
    /**
     * Subset most recently handed to sourceAdapter; when filterSources gets an empty list, neither
     * filtering branch runs and this keeps its previous value.
     */
    private List<SourceList> filteredSources;
    private CheckRequest checkRequest;
    private ListView timeListView;
    private TimeAdapter timeAdapter;
    /**
     * Set only when the loaded response has a non-empty date list; the slot dialog copies its
     * fields into checkRequest.
     */
    private OrganSource organSource;
    /**
     * Holds the latest slot response from loadCheckSources.
     */
    List<CheckSourcesAndCount> checkSources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_examine_item_select_examination_date);
        // Every later step dereferences checkRequest (title, query fields), so the launching
        // screen must put this extra in the intent.
        checkRequest = (CheckRequest) getIntent().getSerializableExtra("checkRequest");
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        // The refresh handler only supplies the RecyclerView and its hint frame here; automatic
        // refresh, load-more and pull-to-refresh are all turned off, so the list changes only
        // through filterSources.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        // Because this list lives inside the refresh handler, filterSources shows its empty and
        // content states through refreshHandler.getHintViewFrame(), not through emptyLayout.
        sourceRecycler = refreshHandler.getRecyclerView();
        sourceRecycler.setBackgroundColor(getResources().getColor(R.color.ngr_windowBackground));
        sourceRecycler.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        dateRecycler = (RecyclerView) findViewById(R.id.rcl_date);
        // Views must be bound before loadOrganSource, because its response handler writes straight
        // into tvName, emptyLayout and the other fields found there.
        initViews();
        loadOrganSource();

    }

    private void initViews() {
        tvName = (TextView) findViewById(R.id.tv_name);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvAddress = (TextView) findViewById(R.id.tv_addres);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        photoView = (ImageView) findViewById(R.id.iv_photo);
        replaceView = (TextView) findViewById(R.id.tv_replace);
        // The action bar title is the check item name carried by the request.
        mHintView.getActionBar().setTitle(checkRequest.getCheckItemName());
        // The "replace" action just closes this screen and returns to the previous one.
        replaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Inserts a synthetic entry at index 0 with dayOfWeek -1, text "全部" and isChecked true. This
     * changes the caller's list (the response's dateList), so "all dates" starts out selected.
     */
    private void setupDateList(final List<OrganDateList> dates) {
        OrganDateList organDateList = new OrganDateList();
        organDateList.dayOfWeek = -1;
        organDateList.workDate = "全部";
        organDateList.isChecked = true;
        dates.add(0, organDateList);
        dateRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        dateAdapter = new BaseRecyclerViewAdapter<OrganDateList>(dates, R.layout.ngr_examine_item_horizental_date) {
            @Override
            public ArrayList bindDataToView(VH holder, int position, OrganDateList organDateList) {
                final TextView tvWeek = (TextView) holder.getView(R.id.tv_week);
                final TextView tvDate = (TextView) holder.getView(R.id.tv_date);
                tvWeek.setText(getWeekName(organDateList.dayOfWeek));
                tvDate.setText(organDateList.workDate);
                // This visibility is overridden in both branches below; what finally shows depends
                // only on isChecked.
                holder.getView(R.id.v_lineview).setVisibility(View.VISIBLE);
                if (dates.get(position).isChecked) {
                    holder.getView(R.id.v_lineview).setVisibility(View.VISIBLE);
                    tvWeek.setTextColor(getResources().getColor(R.color.fancy_dlg_btn_right));
                    tvDate.setTextColor(getResources().getColor(R.color.fancy_dlg_btn_right));
                } else {
                    holder.getView(R.id.v_lineview).setVisibility(View.GONE);
                    tvWeek.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
                    tvDate.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
                }
                return null;
            }
        };
        // Single selection: all flags are cleared, then the tapped item is marked and the strip
        // rebinds. The -1 entry passes a null date, which shows every session; any other entry
        // filters by its exact workDate string.
        dateAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<OrganDateList>() {
            @Override
            public void onItemClick(View view, int position, OrganDateList organDateList) {
                for (int i = 0; i < dates.size(); i++) {
                    dates.get(i).isChecked = false;
                }
                dates.get(position).isChecked = true;
                dateAdapter.notifyDataSetChanged();
                if (organDateList.dayOfWeek == -1) {
                    filterSources(null, allSources);
                } else {
                    filterSources(organDateList.workDate, allSources);
                }
            }

        });
        dateRecycler.setAdapter(dateAdapter);
    }

    /**
     * Maps a session's workType: 1 morning, 2 afternoon, 0 whole day, 3 evening. Any other value,
     * for example 4 or -1, falls through to the noon string.
     */
    private String getSessionName(int sessionId) {
        if (sessionId == 1) {
            return getResources().getString(R.string.ngr_examine_morning);
        } else if (sessionId == 2) {
            return getResources().getString(R.string.ngr_examine_afternoon);
        } else if (sessionId == 0) {
            return getResources().getString(R.string.ngr_examine_day);
        } else if (sessionId == 3) {
            return getResources().getString(R.string.ngr_examine_evening);
        }
        return getResources().getString(R.string.ngr_examine_noon);
    }

    /**
     * -1 is the label for the synthetic "all" entry and 0 is "today". Values 1 to 7 map to their
     * own strings, and anything outside -1..7 yields an empty label.
     */
    private String getWeekName(int dayOfWeek) {
        String weekStr = "";
        switch (dayOfWeek) {
            case -1:
                weekStr = getResources().getString(R.string.ngr_examine_date);
                break;
            case 0:
                weekStr = getResources().getString(R.string.ngr_examine_today);
                break;
            case 1:
                weekStr = getResources().getString(R.string.ngr_examine_one);
                break;
            case 2:
                weekStr = getResources().getString(R.string.ngr_examine_two);
                break;
            case 3:
                weekStr = getResources().getString(R.string.ngr_examine_three);
                break;
            case 4:
                weekStr = getResources().getString(R.string.ngr_examine_four);
                break;
            case 5:
                weekStr = getResources().getString(R.string.ngr_examine_five);
                break;
            case 6:
                weekStr = getResources().getString(R.string.ngr_examine_six);
                break;
            case 7:
                weekStr = getResources().getString(R.string.ngr_examine_seven);
                break;
        }
        return weekStr;
    }

    /**
     * Serves two roles. The first call, made while sourceAdapter is null, copies the list into
     * allSources and builds the adapter over that copy. Later calls, driven by the date strip,
     * replace the adapter's data with a filtered subset of allSources. Example: sources dated A, A
     * and B give one row for B; the null "all" date gives a new list holding all three.
     */
    private void filterSources(String workDate, List<SourceList> sourceLists) {
        // A null input is treated as empty, so the copy into allSources below never receives null.
        if (sourceLists == null) {
            sourceLists = new ArrayList<>();
        }
        if (!StringUtils.isEmpty(workDate) && CollectionUtils.isNotEmpty(sourceLists)) {
            filteredSources = new ArrayList<>();
            for (int i = 0; i < sourceLists.size(); i++) {
                // Exact string equality against each source's own workDate, using the same text
                // shown in the date strip.
                if (sourceLists.get(i).workDate.equals(workDate)) {
                    filteredSources.add(sourceLists.get(i));
                }
            }

        } else if (StringUtils.isEmpty(workDate) && CollectionUtils.isNotEmpty(sourceLists)) {
            filteredSources = new ArrayList<>();
            filteredSources.addAll(sourceLists);
        }
        // Once the adapter exists, the hint frame follows the adapter's current data: content when
        // it has rows, otherwise the empty image with the reminder string.
        if (sourceAdapter != null) {
            sourceAdapter.setDataList(filteredSources);
            sourceAdapter.notifyDataSetChanged();
            if (CollectionUtils.isNotEmpty(sourceAdapter.getData())) {
                refreshHandler.getHintViewFrame().showContent();
            } else {
                refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_examine_img_source_empty, getString(R.string.ngr_examine_tixing), null);
            }
        } else {
            allSources = new ArrayList<>();
            allSources.addAll(sourceLists);
            if (CollectionUtils.isNotEmpty(allSources)) {
                refreshHandler.getHintViewFrame().showContent();
            } else {
                refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_examine_img_source_empty, getString(R.string.ngr_examine_tixing), null);
            }
            // Built over allSources, not filteredSources. On the first call from loadOrganSource
            // the workDate is "", so the two lists hold the same items anyway.
            sourceAdapter = new BaseRecyclerViewAdapter<SourceList>(allSources, R.layout.ngr_examine_item_date) {
                @Override
                public ArrayList bindDataToView(VH holder, int position, SourceList sourceList) {
                    TextView tvTime = (TextView) holder.getView(R.id.tv_time);
                    TextView tvNumber = (TextView) holder.getView(R.id.tv_number);
                    TextView tvAlreadyMax = (TextView) holder.getView(R.id.tv_alreadymax);
                    String time = sourceList.workDate + " " + getWeekName(sourceList.dayOfWeek) + " " + getSessionName(sourceList.workType);
                    // A session with restNum 0 shows only the "full" marker. Otherwise it shows
                    // remaining over total, for example restNum 3 and totalNum 10 render "剩3/共10".
                    if (sourceList.restNum == 0) {
                        tvAlreadyMax.setVisibility(View.VISIBLE);
                        tvNumber.setVisibility(View.GONE);
                    } else {
                        tvAlreadyMax.setVisibility(View.GONE);
                        tvNumber.setVisibility(View.VISIBLE);
                        tvNumber.setText("剩" + sourceList.restNum + "/" + "共" + sourceList.totalNum);
                    }
                    tvTime.setText(time);
                    return null;
                }
            };
            sourceAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<SourceList>() {
                @Override
                public void onItemClick(View view, int position, SourceList sourceList) {
                    // Full sessions only get a one-second toast, with no slot request; other
                    // sessions fetch their time slots.
                    if (sourceList.restNum == 0) {
                        ToastHelper.show(getResources().getString(R.string.ngr_examine_used), 1000);
                    } else {
                        loadCheckSources(sourceList);
                    }
                }
            });
            sourceRecycler.setItemAnimator(new DefaultItemAnimator());
            sourceRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            sourceRecycler.setAdapter(sourceAdapter);
            sourceAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Queries the time slots of one session. It combines the request's item, body and appointment
     * fields with the session's workType and its date field (not workDate). On success the
     * response is cast to CheckSourceList, stored in checkSources and shown in the dialog. On
     * failure the loading hint is only hidden, with no dialog or message.
     */
    private void loadCheckSources(final SourceList sourceList) {
        mHintView.showLoading();
        ExaminationSourcefindByThree examinationSourcefindByThree = new ExaminationSourcefindByThree();
        examinationSourcefindByThree.organItemId = checkRequest.organItemId;
        examinationSourcefindByThree.bodyCode = checkRequest.bodyCode;
        examinationSourcefindByThree.bodyName = checkRequest.bodyName;
        examinationSourcefindByThree.worktype = sourceList.workType;
        examinationSourcefindByThree.workDate = sourceList.date;
        examinationSourcefindByThree.checkAppointId = checkRequest.getCheckAppointId();
        JsonHttpUtil.postRequest(examinationSourcefindByThree, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                checkSources = (CheckSourceList) serializable;
                mHintView.hideLoading();
                showTimeDialog(checkSources, sourceList);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String error) {
                mHintView.hideLoading();
            }
        });
    }

    /**
     * Bottom-anchored dialog as wide as the display. Its title reuses the "date week session" text
     * of the tapped row.
     */
    private void showTimeDialog(final List<CheckSourcesAndCount> checkSources, SourceList sourceList) {
        timeAdapter = new TimeAdapter(this, checkSources);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(mContext).inflate(R.layout.ngr_examine_dialog_select_time, null);
        dialog.setView(view);
        timeListView = (ListView) view.findViewById(R.id.lvLabels);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvDateTitle = (TextView) view.findViewById(R.id.tv_datetitle);
        timeListView.setAdapter(timeAdapter);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) timeListView.getLayoutParams();
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams wl = mWindow.getAttributes();
        wl.width = getWindowManager().getDefaultDisplay().getWidth();
        // With more than six slots the list gets a fixed height (space_600) so it scrolls inside
        // the dialog. Otherwise the window keeps the height it already had.
        if (checkSources.size() > 6) {
            params.height = getResources().getDimensionPixelOffset(R.dimen.space_600);
            timeListView.setLayoutParams(params);
        } else {
            wl.height = dialog.getWindow().getAttributes().height;
        }
        mWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        mWindow.setAttributes(wl);
        // A transparent window background lets the inflated layout supply the dialog's visible
        // shape.
        mWindow.setBackgroundDrawableResource(R.color.transparent);


        String time = sourceList.workDate + " " + getWeekName(sourceList.dayOfWeek) + " " + getSessionName(sourceList.workType);
        tvDateTitle.setText(mContext.getString(R.string.ngr_examine_datetitle, time));
        dialog.show();

        // Listeners are attached after show(); they work because the dialog keeps these same view
        // instances.
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Picking a slot copies the organ's address, body, check type, body text, type name and
        // memo into checkRequest. It then dismisses the dialog and opens ExaminationAppoint with
        // the request, the patient from this screen's intent, and the chosen slot. Sessions reach
        // the list only after organSource has been set, so it is populated by the time this runs.
        timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                checkRequest.checkAddr = organSource.checkAddr;
                checkRequest.setCheckBody(organSource.body);
                checkRequest.setCheckType(organSource.checkType);
                checkRequest.setBodyPartName(organSource.bodyTxt);
                checkRequest.setExaminationTypeName(organSource.examinationTypeName);
                checkRequest.memo = organSource.memo;
                dialog.dismiss();
                ExaminationAppoint.launch(SelectHospitalDateNew.this, checkRequest, (Patient) getIntent().getSerializableExtra("patient"), checkSources.get(position));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void loadOrganSource() {
        mHintView.showLoading();
        // A missing body code is sent as an empty string. bodyName and the appointment id are
        // passed as they are.
        String bodyCode = checkRequest.bodyCode != null ? checkRequest.bodyCode : "";
        // The request runs on the IO scheduler and its result is delivered on the main thread,
        // because the handler updates views directly.
        ApiClient.getInstance().create(CheckApi.class)
                .findSourceList(checkRequest.organItemId, bodyCode, checkRequest.bodyName, checkRequest.getCheckAppointId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<OrganSource>() {
                    @Override
                    public void onNext(@NonNull OrganSource o) {
                        handleOrganSource(o);
                    }

                    // A null response or an empty date list shows emptyLayout and hides the
                    // content. Otherwise it stores organSource first, then builds the date strip
                    // before the session list, then fills in the header.
                    public void handleOrganSource(@NonNull OrganSource o) {
                        mHintView.hideLoading();
                        if (o != null) {
                            if (o.dateList == null || o.dateList.size() == 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                contentLayout.setVisibility(View.GONE);
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                                contentLayout.setVisibility(View.VISIBLE);
                                organSource = o;
                                setupDateList(o.dateList);
                                // The empty date string, together with sourceAdapter still being
                                // null, makes this the call that creates allSources and the
                                // session adapter.
                                filterSources("", o.sourceList);
                                tvName.setText(o.organName);
                                tvPrice.setText(o.checkPrice + "");
                                tvAddress.setText(o.checkAddr);
                                // The photo URL is built as the API base, then the organ photo id,
                                // then the organ image size suffix. String.valueOf turns a null id
                                // into the text "null", and loading or failure shows the hospital
                                // placeholder.
                                String logoUrl = String.valueOf(o.organPhoto);
                                Glide.with(getApplicationContext())
                                        .load(Config.apiUrl + logoUrl + SysImageSizeConfig.OrganImage)
                                        .placeholder(R.drawable.ngr_examine_photo_hospital)
                                        .error(R.drawable.ngr_examine_photo_hospital)
                                        .into(photoView);
                            }
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                        }


                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        mHintView.hideLoading();
                        emptyLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Lists the time slots of one session for the dialog. Each row shows a "start-end" time range
     * and the order number.
     */
    public class TimeAdapter extends BaseAdapter {

        private List<CheckSourcesAndCount> sessions;
        private LayoutInflater mInflater;
        private Context mContext;

        /**
         * The raw List is stored unchecked as CheckSourcesAndCount items; getCount treats a null
         * list as zero rows.
         */
        public TimeAdapter(Context context, List list) {
            super();
            mContext = context;
            this.sessions = list;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return sessions == null ? 0 : sessions.size();
        }

        @Override
        public Object getItem(int position) {
            return sessions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            CheckSourcesAndCount checkSourcesAndCount = sessions.get(position);
            StringBuilder time = new StringBuilder();
            String[] startTimes = checkSourcesAndCount.getStartTime().split(" ");
            if (startTimes != null && startTimes.length == 2) {
                time.append(startTimes[1].substring(0, 5));
                time.append("-");
            }
            String[] endTimes = checkSourcesAndCount.getEndTime().split(" ");
            if (endTimes != null && endTimes.length == 2) {
                time.append(endTimes[1].substring(0, 5));
            }
            // A recycled row reuses the holder stored in its tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.ngr_examine_item_resource_date, null);
                holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
                holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.dateView.setText(time.toString());
            // The order number is shown with the "号" suffix, for example 5 becomes "5号".
            holder.numView.setText(checkSourcesAndCount.getOrderNum() + "号");

            return convertView;

        }

        /**
         * Caches the two text views of one slot row, attached to the row through setTag.
         */
        public class ViewHolder {
            public TextView dateView;
            public TextView numView;
        }
    }
}
