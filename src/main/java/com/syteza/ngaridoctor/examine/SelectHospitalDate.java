/*
 * Shows, for one check item, the hospitals that offer it and their bookable dates, and opens a
 * booking step for a date that still has places. onCreate builds the RecyclerView in code and
 * reads the CheckItem. loadSources then posts a request, and its reply, or a failure treated as an
 * empty reply, goes through buildDateSources into the flat dateSources list. That list holds three
 * kinds of row, told apart by which fields are set: hospital headers, date rows and "more" rows
 * that hold hidden dates. The adapter and the click handler share dateSources, and expanding or
 * collapsing a more row edits that list in place before a full refresh.
 */
package com.syteza.ngaridoctor.examine;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.NumberFormatUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.model.CheckItem;
import com.syteza.ngaridoctor.http.model.CheckRequest;
import com.syteza.ngaridoctor.http.model.CheckSourcesAndCount;
import com.syteza.ngaridoctor.http.model.ExaminationDateSource;
import com.syteza.ngaridoctor.http.request.FindSourcesByCheckItemId;
import com.syteza.ngaridoctor.http.response.ExaminationDateSourceList;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SelectHospitalDate extends SysFragmentActivity {

    private RecyclerView recyclerView;

    /**
     * Flat list of rows shared by the builder, the adapter and the click handler. It is replaced
     * on each build and changed in place by expand and collapse.
     */
    private List<ExaminationDateSource> dateSources;
    /**
     * Names the screen title, supplies the item id for the request and is forwarded when a date is
     * picked.
     */
    private CheckItem checkItem;
    BaseRecyclerViewAdapter<ExaminationDateSource> adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = new RecyclerView(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerDecoration divider = new DividerDecoration(this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(divider);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        setContentViewWithHintActionBar(recyclerView);
        // The CheckItem arrives under "KEY_DATA_SERIALIZABLE" and must be read before setupTitle
        // and loadSources, which both dereference it.
        checkItem = (CheckItem) getIntent().getSerializableExtra("KEY_DATA_SERIALIZABLE");
        setupTitle();
        loadSources();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupTitle() {
        mHintView.getActionBar().setTitle(checkItem.getCheckItemName());
    }

    private void loadSources() {
        FindSourcesByCheckItemId requestData = new FindSourcesByCheckItemId();
        // The query is keyed by the check item id and the doctor's organ from the session.
        requestData.checkItemId = checkItem.getCheckItemId();
        requestData.orginId = AppSession.getInstance().doctor.getOrgan();
        JsonHttpUtil.postRequest(requestData, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                buildDateSources(response);
                showSources();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errCode, String msg) {
                // A failed call builds from null, which gives an empty list, so the empty state
                // with its change-item button appears.
                buildDateSources(null);
                showSources();
            }
        });
    }

    /**
     * Turns each returned source into rows: a header with organ and organCheckItem but no item,
     * then up to two date rows, then, when there are more dates, one collapsed more row whose
     * addList holds the rest. For example, a hospital with five dates gives a header, date rows
     * for entries 0 and 1, and a more row holding entries 2 to 4: four rows in all while
     * collapsed.
     */
    private void buildDateSources(Serializable response) {
        dateSources = new ArrayList<>();
        // A null response, as passed on failure, becomes an empty list, so the loop runs zero
        // times.
        ExaminationDateSourceList sourceList = (ExaminationDateSourceList) response;
        if (sourceList == null) sourceList = new ExaminationDateSourceList();
        for (ExaminationDateSource source : sourceList) {
            ExaminationDateSource departHead = new ExaminationDateSource();
            departHead.organ = source.organ;
            departHead.organCheckItem = source.organCheckItem;
            // Sources with no dates or no organ are dropped completely, header included, so every
            // header that is kept is followed by at least one date row.
            if (!CollectionUtils.isNotEmpty(source.checkSources)|departHead.organ==null) {
                continue;
            }
            // The header is added after the check and before its date rows, which keeps the order
            // of hospital first, then its dates.
            dateSources.add(departHead);

            int size = source.checkSources.size();
            switch (size) {
                case 0: {
                    break;
                }
                case 1: {
                    // Each date row copies organ, checkAppointItem and organCheckItem, so it can
                    // be passed on its own to the booking screen.
                    ExaminationDateSource dateSource = new ExaminationDateSource();
                    dateSource.item = source.checkSources.get(0);
                    dateSource.organ = source.organ;
                    dateSource.checkAppointItem = source.checkAppointItem;
                    dateSource.organCheckItem = source.organCheckItem;
                    dateSources.add(dateSource);
                    break;
                }
                case 2: {
                    ExaminationDateSource dateSource = new ExaminationDateSource();
                    dateSource.item = source.checkSources.get(0);
                    dateSource.organ = source.organ;
                    dateSource.checkAppointItem = source.checkAppointItem;
                    dateSource.organCheckItem = source.organCheckItem;
                    dateSources.add(dateSource);
                    dateSource = new ExaminationDateSource();
                    dateSource.item = source.checkSources.get(1);
                    dateSource.organ = source.organ;
                    dateSource.checkAppointItem = source.checkAppointItem;
                    dateSource.organCheckItem = source.organCheckItem;
                    dateSources.add(dateSource);
                    break;
                }
                default: {
                    ExaminationDateSource dateSource = new ExaminationDateSource();
                    dateSource.item = source.checkSources.get(0);
                    dateSource.organ = source.organ;
                    dateSource.checkAppointItem = source.checkAppointItem;
                    dateSource.organCheckItem = source.organCheckItem;
                    dateSources.add(dateSource);
                    dateSource = new ExaminationDateSource();
                    dateSource.item = source.checkSources.get(1);
                    dateSource.organ = source.organ;
                    dateSource.checkAppointItem = source.checkAppointItem;
                    dateSource.organCheckItem = source.organCheckItem;
                    dateSources.add(dateSource);
                    // The more row has no item and a non-empty addList, which is what marks it as
                    // type 2. Its hidden rows are not in dateSources until it is opened.
                    ExaminationDateSource dateSourceMore = new ExaminationDateSource();
                    dateSourceMore.addList = new ArrayList<ExaminationDateSource>();
                    dateSources.add(dateSourceMore);
                    //add more
                    List<CheckSourcesAndCount> checkSourcesAndCounts = source.checkSources.subList(2, size);
                    for (CheckSourcesAndCount item : checkSourcesAndCounts) {
                        ExaminationDateSource dateSourceItem = new ExaminationDateSource();
                        dateSourceItem.item = item;
                        dateSourceItem.organ = source.organ;
                        dateSourceItem.checkAppointItem = source.checkAppointItem;
                        dateSourceItem.organCheckItem = source.organCheckItem;
                        dateSourceMore.addList.add(dateSourceItem);
                    }
                    LogUtils.e("-----------------" + dateSourceMore.addList.size());
                    break;

                }
            }
        }
    }

    private void showSources() {
        if (CollectionUtils.isNotEmpty(dateSources)) {
            mHintView.showContent();
        } else {
            // With no rows, the empty state's button finishes this screen so that another item can
            // be chosen.
            mHintView.showEmpty(R.drawable.ngr_examine_img_source_empty, null, "更换项目", new ClickListener() {
                @Override
                public void onClickInternal(View v) {
                    finish();
                }
            });
        }
        // Layouts are listed in type order: 0 is the hospital header, 1 the date row and 2 the
        // more row, matching the values resolveViewType returns.
        List<Integer> types = new ArrayList<>();
        types.add(R.layout.ngr_examine_item_select_examination_hospital);
        types.add(R.layout.ngr_examine_item_select_examinatindate);
        types.add(R.layout.ngr_examine_item_examination_checkmore);

        // A new adapter is built on each call over the shared dateSources list, so later edits to
        // that list show up after notifyDataSetChanged.
        adapter = new BaseRecyclerViewAdapter<ExaminationDateSource>(dateSources, types) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, ExaminationDateSource d) {

                switch (adapter.getItemViewType(position)) {
                    case 0: {
                        ImageView ivPhoto = (ImageView) holder.getView(R.id.iv_photo);
                        TextView tvName = (TextView) holder.getView(R.id.tv_name);
                        TextView tvPrice = (TextView) holder.getView(R.id.tv_price);
                        TextView tvAddres = (TextView) holder.getView(R.id.tv_addres);
                        if (null != d.organCheckItem) {
                            tvAddres.setText(d.organCheckItem.getCheckAddr());
                        }
                        if (d.organ != null) {
                            Glide.with(SelectHospitalDate.this).load(Config.apiUrl + d.organ.getPhoto() + SysImageSizeConfig.OrganImage).transform(getGlideRoundTransforms()).placeholder(R.drawable.ngr_examine_photo_hospital).into(ivPhoto);
                            tvName.setText(d.organ.getName());
                        }
                        if (null != d.organCheckItem) {
                            // A zero price shows a fixed notice instead of an amount; any other
                            // price is formatted as an integer after a yuan sign.
                            if (d.organCheckItem.getCheckPrice() == 0) {
                                tvPrice.setText("以医院实际费用为准");

                            } else {
                                tvPrice.setText("¥" + NumberFormatUtils.formatInteger(d.organCheckItem.getCheckPrice()));
                            }
                        }
                        break;
                    }
                    case 1: {
                        TextView tvDate = (TextView) holder.getView(R.id.tv_date);
                        TextView tvNumber = (TextView) holder.getView(R.id.tv_number);

                        // The start time is parsed and shown as month and day, weekday, and a
                        // half-day label. Hours 0 to 11 give the morning label, so 09:30 is
                        // morning and 14:00 is afternoon.
                        Date date = DateUtils.parse(d.item.getStartTime());
                        String dateStr = DateUtils.formatWithPattern(date, "M月d日");
                        String dateOfWeekDisplay = DateUtils.getWeekdayName(date);

                        final StringBuilder sb = new StringBuilder();
                        sb.append(dateStr);
                        sb.append("  ");
                        sb.append(dateOfWeekDisplay);
                        sb.append("  ");
                        final Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        if (cal.get(Calendar.HOUR_OF_DAY) < 12) {
                            sb.append("上午");
                        } else {
                            sb.append("下午");
                        }
                        tvDate.setText(sb.toString());
                        // A zero or negative sum shows the full marker; otherwise the remaining
                        // count is shown.
                        if (d.item.sum <= 0) {
                            tvNumber.setText("满");
                        } else {
                            tvNumber.setText(d.item.sum + "");
                        }
                        break;
                    }
                    case 2:
                        TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
                        ImageView ivIndicator = (ImageView) holder.getView(R.id.iv_indicator);
                        // The label and the indicator follow isOpen, which the click handler
                        // toggles.
                        if (d.isOpen) {
                            tvTitle.setText("收起");
                            ivIndicator.setImageResource(R.drawable.ic_collapse_small_holo_light);
                        } else {
                            tvTitle.setText("查看全部");
                            ivIndicator.setImageResource(R.drawable.ic_expand_small_holo_light);
                        }
                        break;
                    default:
                        break;
                }
                return null;
            }

            @Override
            public int getMultiDataViewType(int position, ExaminationDateSource data) {
                return resolveViewType(position,data);
            }

            // The row kind comes from which fields are set. No item with an empty addList is a
            // header (0), no item with a non-empty addList is a more row (2), and any row with an
            // item is a date row (1).
            public int resolveViewType(int position, ExaminationDateSource d) {
                if (null == d.item && !CollectionUtils.isNotEmpty(d.addList)) {
                    return 0;
                } else if (null == d.item && CollectionUtils.isNotEmpty(d.addList)) {
                    return 2;
                } else
                    return 1;
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<ExaminationDateSource>() {
            @Override
            public void onItemClick(View view, int position, ExaminationDateSource data) {
                handleSourceClick(view,position,data);
            }

            public void handleSourceClick(View view, int position, final ExaminationDateSource item) {
                // The type is looked up by adapter position, so the adapter accounts for its own
                // header rows.
                int type = adapter.getItemViewType(position);
                LogUtils.i(type + "----------------------------------------------");
                switch (type) {
                    case 0:
                        break;
                    case 1:
                        // Only dates with places left open SelectExaminationSource, which receives
                        // the row, the check item and the patient and checkRequest extras passed
                        // in; a full date only shows a toast.
                        if (item.item.sum > 0) {
                            SelectExaminationSource.start(SelectHospitalDate.this, item, checkItem, (Patient) getIntent().getSerializableExtra("patient"), (CheckRequest) getIntent().getSerializableExtra("checkRequest"));
                        } else {
                            ToastHelper.showShort("抱歉哦，该日期的检查已被约完...");
                        }
                        break;
                    case 2: {
                        item.isOpen = !item.isOpen;
                        if (item.isOpen) {
                            // Opening inserts the hidden rows at the more row's own index, so they
                            // appear above it and the more row moves down by addList.size(). With
                            // the header at 0, dates at 1 and 2, the more row at 3 and three
                            // hidden rows, the more row ends at 6.
                            dateSources.addAll(position - adapter.getHeaderCount(), item.addList);
                        } else {
                            // Closing is triggered from the more row at its moved position, so the
                            // inserted rows sit just before it. Continuing the example, rowIndex 6
                            // clears rows 3 to 5 and the more row returns to 3. This relies on
                            // addList keeping its size between opening and closing.
                            int rowIndex = position - adapter.getHeaderCount();
                            dateSources.subList(rowIndex - item.addList.size(), rowIndex).clear();
                        }
                        // A full refresh rebinds every row, including the more row's label and
                        // indicator.
                        adapter.notifyDataSetChanged();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

}
