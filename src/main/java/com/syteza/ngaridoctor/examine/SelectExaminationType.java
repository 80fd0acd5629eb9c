/*
 * Lets the user choose an examination for one organ in three steps: class, then body part, then
 * check item. onCreate takes the organ id from the CheckRequest extra and starts the organ-header
 * load and the class-list load. Showing the classes loads the parts of the first class; tapping a
 * class reloads parts, and tapping a part fetches check items that open a bottom dialog. Picking
 * an item fills the CheckRequest with that item and the current class, then starts
 * ExaminationAppointChanghai. A sequence counter keeps only the newest parts response, and
 * item-load subscriptions are disposed in onDestroy.
 */
package com.syteza.ngaridoctor.examine;

import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.adapter.PinnedListAdapter;
import com.android.sys.component.adapter.ViewFinder;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.JsonUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.OrganInfoRequest;
import com.syteza.ngaridoctor.examine.api.CheckApi;
import com.syteza.ngaridoctor.http.model.CheckRequest;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.lidroid.xutils.http.ResponseInfo;
import com.ytjojo.http.ApiClient;

import eh.entity.base.CheckClassBean;
import eh.entity.base.CheckPart;
import eh.entity.base.CheckPartBean;
import eh.entity.base.Organ;
import eh.entity.base.OrganCheckItem;
import eh.entity.mpi.Patient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with ARouter under this path, so the activity can be opened by route as well as
 * through start(). Either way, onCreate needs a "checkRequest" extra.
 */
@Route(path = "/examine/selecttype")
public class SelectExaminationType extends SysFragmentActivity {

    private TextView hospitalNameView;
    private TextView hospitalLevelView;
    private TextView hospitalAddressView;
    private ImageView hospitalImageView;
    private LinearLayout organLayout;
    private Organ organ;
    private List<CheckClassBean> checkClasses;
    private int organId;
    private PinnedSectionListView classListView;
    private RecyclerView partRecyclerView;
    private ListView itemListView;
    private OrganItemAdapter itemAdapter;
    /**
     * Code and display name of the current class. They are set to the first class when classes
     * load and updated on each class tap, then copied into the CheckRequest when an item is
     * picked.
     */
    private String checkClass;
    private String checkClassName;
    /**
     * Index of the highlighted class row. It starts at 0, matching the first class, whose parts
     * are loaded by default.
     */
    private int selectedClassPosition;
    private PinnedListAdapter<CheckClassBean> classAdapter;
    private List<CheckPart> parts = new ArrayList<>();
    private List<CheckPart> selectedParts = new ArrayList<>();
    BaseRecyclerViewAdapter<CheckPartBean> partAdapter;
    /**
     * Holds only the subscriptions added by loadCheckItems, so clearing it in onDestroy stops a
     * pending item response from opening a dialog afterwards.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Incremented once per loadCheckParts call. A parts response is applied only while its
     * captured value still equals this counter.
     */
    private int partsRequestSeq;

    /**
     * Only the patient and the check request are passed. The organ id comes from the request.
     */
    public static void start(Context context, Patient patient, CheckRequest checkRequest) {
        Intent intent = new Intent(context, SelectExaminationType.class);

        intent.putExtra("patient", patient);
        intent.putExtra("checkRequest", checkRequest);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_examine_activity_hopital_specialist);

        this.partRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerview);
        this.classListView = (PinnedSectionListView) findViewById(R.id.mPinnedlist);

        this.partRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        this.partRecyclerView.setItemAnimator(new DefaultItemAnimator());
        this.partRecyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));

        CheckRequest checkRequest = (CheckRequest) getIntent().getSerializableExtra("checkRequest");
        // The "checkRequest" extra must be present, because its organ id is read without a null
        // check and drives both loads below.
        this.organId = checkRequest.getOrganId();


        // loadCheckClasses hides the loading state on both success and error; loadOrgan does not
        // touch it.
        this.mHintView.showLoading();
        setupTitle();
        initViews();

        loadCheckClasses();
        loadOrgan();
        // The start event is recorded only on a fresh start, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            EventStatistics.recordEvent(this, "NRD_Check_start");
        }
    }

    private void initViews() {
        organLayout = (LinearLayout) findViewById(R.id.llorgan);
        organLayout.setVisibility(View.VISIBLE);
        hospitalImageView = (ImageView) findViewById(R.id.imghospital);
        hospitalNameView = (TextView) findViewById(R.id.lblhospitalname);
        hospitalLevelView = (TextView) findViewById(R.id.lblhospitallevel);
        hospitalAddressView = (TextView) findViewById(R.id.lblhospitaladdress);
        // Clicks on the organ header go through getOnClick, and onClick below handles the llorgan
        // id.
        organLayout.setOnClickListener(getOnClick());
    }

    private void loadOrgan() {
        OrganInfoRequest organInfoRequest = new OrganInfoRequest(this, this.organId);
        organInfoRequest.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int httpStatusCode, String msg) {

            }
        });
        organInfoRequest.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {

                // The response is checked by substring for a 200 code before any parsing, so other
                // responses leave the header blank. A JSON error is only logged.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject jsonObj = new JSONObject(responseInfo.result);
                        JSONObject bodyObj = jsonObj.getJSONObject("body");
                        organ = (Organ) JsonUtils.fromJson(bodyObj.toString(), Organ.class);
                        hospitalNameView.setText(organ.shortName);
                        hospitalAddressView.setText(organ.address);
                        hospitalLevelView.setText(organ.getGradeText());
                        String imagePath = organ.getPhoto();
                        // The image URL joins the API base, the organ's photo path and an
                        // image-size suffix as plain strings. The hospital placeholder is shown
                        // while loading and on error.
                        Glide.with(getApplicationContext()).load(Config.apiUrl + imagePath + SysImageSizeConfig.OrganImage).placeholder(R.drawable.ngr_examine_photo_hospital).error(R.drawable.ngr_examine_photo_hospital).into(hospitalImageView);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        organInfoRequest.sendRequest();
    }


    /**
     * Fetches the organ's check classes on the io scheduler and handles the result on the main
     * thread.
     */
    private void loadCheckClasses() {

        ApiClient.getInstance()
                .create(CheckApi.class)
                .findOrganCheckClasses(organId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<ArrayList<CheckClassBean>>() {
                    @Override
                    public void onNext(@NonNull ArrayList<CheckClassBean> checkClassBeen) {
                        handleClasses(checkClassBeen);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        mHintView.hideLoading();
                    }

                    // Stores the list and builds the class list, which in turn loads the parts of
                    // the first class.
                    public void handleClasses(@NonNull ArrayList<CheckClassBean> checkClassBeen) {
                        mHintView.hideLoading();
                        checkClasses = checkClassBeen;
                        showClasses(checkClasses);
                    }


                });
    }


    /**
     * id is a CheckClassBean id. Only the response to the latest request replaces partAdapter, so
     * when classes are tapped quickly, the parts of the last tapped class are shown.
     */
    private void loadCheckParts(int id) {
        // For example, tapping class A gives seq 1 and class B gives seq 2. If A's reply arrives
        // last, 1 != 2 and it is dropped. These subscriptions are not added to disposables.
        final int seq = ++partsRequestSeq;

        ApiClient.getInstance().create(CheckApi.class).findBodyByCheckClass(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<ArrayList<CheckPartBean>>() {
                    @Override
                    public void onNext(@NonNull ArrayList<CheckPartBean> checkPartBeen) {
                        if (seq != partsRequestSeq)
                            return;
                        handleParts(checkPartBeen);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (seq != partsRequestSeq)
                            return;
                        // A failed load replaces the part list with an empty one, so parts of a
                        // previously selected class are not left on screen.
                        showParts(new ArrayList<CheckPartBean>());
                        Toast.makeText(SelectExaminationType.this, "加载失败", Toast.LENGTH_SHORT).show();
                    }

                    public void handleParts(@NonNull ArrayList<CheckPartBean> checkPartBeen) {

                        showParts(checkPartBeen);

                    }
                });

    }


    private void setupTitle() {
        mHintView.getActionBar().setTitle("检查项目");
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // clear() disposes the item-load subscriptions; the class and part loads are not tracked
        // here.
        disposables.clear();
        super.onDestroy();
    }

    /**
     * Each call builds a new adapter over the given list and swaps it into the RecyclerView.
     * Tapping a part fetches the check items for that part's organ id and body code.
     */
    private void showParts(List<CheckPartBean> parts) {


        partAdapter = new BaseRecyclerViewAdapter<CheckPartBean>(parts, R.layout.ngr_examine_item_selectdepartment_profession) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, CheckPartBean item) {
                final TextView proFessionView = (TextView) holder.getView(R.id.lblprofession);


                proFessionView.setText(item.bodyName);


                return null;
            }
        };

        partAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<CheckPartBean>() {
            @Override
            public void onItemClick(View view, final int position, final CheckPartBean item) {

                selectPart(view, position, item);
            }

            public void selectPart(View view, int position, CheckPartBean item) {

                loadCheckItems(item.organId, item.bodyCode);


            }
        });

        partRecyclerView.setAdapter(partAdapter);
    }

    /**
     * doOnSubscribe registers each subscription in disposables before any result arrives. Success
     * opens the selection dialog even when the list is empty; an error only shows a toast.
     */
    private void loadCheckItems(int id, String code) {
        ApiClient.getInstance().create(CheckApi.class).findCheckItemsByOrganAndBodyCode(id, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable d) {
                        disposables.add(d);
                    }
                })
                .subscribe(new RxObserver<ArrayList<OrganCheckItem>>() {
                    @Override
                    public void onNext(@NonNull ArrayList<OrganCheckItem> organCheckItems) {
                        handleItems(organCheckItems);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Toast.makeText(SelectExaminationType.this, "加载失败", Toast.LENGTH_SHORT).show();
                    }

                    public void handleItems(@NonNull ArrayList<OrganCheckItem> organCheckItems) {
                        showItemDialog(organCheckItems);
                    }
                });
    }

    /**
     * ListView adapter for the item dialog, with one row per OrganCheckItem showing only its name.
     * A null list counts as zero rows.
     */
    public class OrganItemAdapter extends BaseAdapter {

        public class ItemViewHolder {
            public TextView numView;
            public TextView dateView;
        }

        private Context context;
        private LayoutInflater mInflater;
        private List<OrganCheckItem> items;

        public OrganItemAdapter(Context context, List items) {
            this.context = context;
            this.items = items;
            mInflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            View itemview = convertView;

            OrganCheckItem resource = items.get(position);


            // A new row is inflated and its two TextViews cached in the tag only when no recycled
            // view is supplied; otherwise the cached holder is reused.
            if (convertView == null) {
                holder = new ItemViewHolder();
                itemview = mInflater.inflate(R.layout.ngr_examine_item_resource_date, null);
                holder.numView = (TextView) itemview.findViewById(R.id.tv_num);
                holder.dateView = (TextView) itemview.findViewById(R.id.tv_date);
                itemview.setTag(holder);
            } else {
                holder = (ItemViewHolder) itemview.getTag();
            }
            // The shared row layout's date field is hidden because only the item name is shown
            // here.
            holder.dateView.setVisibility(View.GONE);
            holder.numView.setText(resource.getCheckItemName());

            return itemview;
        }


    }

    private void showItemDialog(final List<OrganCheckItem> organCheckItems) {
        itemAdapter = new OrganItemAdapter(this, organCheckItems);

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.ngr_examine_view_dialog_select, null);
        dialog.setView(dialogView);
        // The dialog is not cancelable, so back presses and outside taps do nothing. It closes
        // only through the cancel label or by picking an item.
        dialog.setCancelable(false);

        itemListView = (ListView) dialogView.findViewById(R.id.lvLabels);

        TextView cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        TextView datetitle = (TextView) dialogView.findViewById(R.id.tv_datetitle);

        itemListView.setAdapter(itemAdapter);


        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemListView.getLayoutParams();


        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp2 = dialogWindow.getAttributes();
        // The window spans the full display width and is anchored to the bottom below.
        lp2.width = getWindowManager().getDefaultDisplay().getWidth();
        // With more than six items, the list height is fixed at the space_600 dimension. For
        // example, 7 items get the fixed height, while 6 or fewer keep the layout's own list
        // height.
        if (organCheckItems.size() > 6) {

            lp.height = getResources().getDimensionPixelOffset(R.dimen.space_600);
            itemListView.setLayoutParams(lp);

        } else {
            lp2.height = dialog.getWindow().getAttributes().height;
        }


        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setAttributes(lp2);
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);

        datetitle.setText("请选择检查项目");
        dialog.show();


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The request read from the intent is filled with the picked item's address, HIS
                // body code and name, item name, appoint type, organ item id and memo, plus
                // checkClass and checkClassName. It is then passed with the patient extra to
                // ExaminationAppointChanghai.
                CheckRequest checkRequest = (CheckRequest) getIntent().getSerializableExtra("checkRequest");

                OrganCheckItem item = organCheckItems.get(position);

                checkRequest.checkAddr = item.getCheckAddr();
                checkRequest.setCheckBody(item.hisBodyCode);
                checkRequest.setCheckType(checkClass);
                checkRequest.setBodyPartName(item.hisBodyName);
                checkRequest.setCheckItemName(item.getCheckItemName());
                checkRequest.appointType = item.appointType;
                checkRequest.organItemId = item.getOrganItemId();
                checkRequest.setExaminationTypeName(checkClassName);
                checkRequest.memo = item.getMemo();
                dialog.dismiss();

                ExaminationAppointChanghai.start(SelectExaminationType.this, checkRequest, (Patient) getIntent().getSerializableExtra("patient"));
            }
        });
    }

    private void showClasses(List<CheckClassBean> classes) {

        classAdapter = new PinnedListAdapter<CheckClassBean>(checkClasses, R.layout.ngr_examine_item_profession_1, R.layout.ngr_examine_item_selectdepartment_profession) {

            @Override
            public boolean isItemViewTypePinned(int position) {
                // Only the first row is pinned as the section header.
                return position == 0;
            }

            @Override
            public int getItemViewType(int position) {
                // The selected row gets view type 0 and every other row gets type 1. The tap
                // handler's notifyDataSetChanged re-evaluates this after selectedClassPosition
                // changes.
                if (position == selectedClassPosition) {
                    return 0;
                } else {
                    return 1;
                }
            }

            @Override
            public ArrayList<Integer> getClickableIds(int position, View child, ViewGroup parent, int layoutResId) {

                TextView tvLabel = (TextView) ViewFinder.findCachedView(child, R.id.lblprofession);
                // Every label gets the space_300 width and the class name at its position.
                tvLabel.setWidth(getResources().getDimensionPixelOffset(R.dimen.space_300));
                tvLabel.setText(classes.get(position).checkClassName);
                return null;
            }

        };
        classListView.setAdapter(classAdapter);

        classListView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClickInternal(AdapterView<?> parent, View view, int position, long id) {
                // The row is redrawn as selected and the parts request starts; then the class code
                // and name are stored for use when an item is picked.
                selectedClassPosition = position;
                classAdapter.notifyDataSetChanged();
                loadCheckParts(classes.get(position).id);

                checkClass = classes.get(position).checkClass;
                checkClassName = classes.get(position).checkClassName;
            }
        });

        // With at least one class, the first class's parts are loaded and its code and name become
        // the default, matching the initial selectedClassPosition of 0. With none, no parts load
        // and checkClass stays null.
        if (CollectionUtils.isNotEmpty(classes)) {
            loadCheckParts(classes.get(0).id);

            checkClass = classes.get(0).checkClass;
            checkClassName = classes.get(0).checkClassName;
        }

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llorgan) {
            // organ is set only after loadOrgan succeeds, so taps before that, or after a failed
            // load, do nothing.
            if (organ == null) {
                return;
            }
            ARouter.getInstance().build("/select/hospitalhome")
                    .withInt("organId", Integer.valueOf(organ.getOrganId()))
                    .navigation(getActivity());
        }
    }

}
