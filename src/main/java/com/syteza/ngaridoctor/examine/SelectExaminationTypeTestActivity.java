/*
 * Lets the user pick a lab test class and then a test item at one hospital, and passes the chosen
 * item on to the next screen. onCreate reads the organ id from the "checkRequest" extra and starts
 * two independent requests: one fills the hospital header and one loads the class list. When
 * classes arrive, showClasses builds the pinned class list and loads items for the first class.
 * Each later class click updates selectedClassIndex and reloads items, and itemsRequestSeq
 * discards replies that are no longer current. Tapping an item copies its fields into the check
 * request and opens ExaminationTestActivity.
 */
package com.syteza.ngaridoctor.examine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.adapter.PinnedListAdapter;
import com.android.sys.component.adapter.ViewFinder;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.JsonUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.OrganInfoRequest;
import com.syteza.ngaridoctor.examine.api.CheckApi;
import com.syteza.ngaridoctor.http.model.CheckTestDetialBean;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.lidroid.xutils.http.ResponseInfo;
import com.ytjojo.http.ApiClient;

import eh.entity.base.CheckClassBean;
import eh.entity.base.CheckPart;
import eh.entity.base.Organ;
import eh.entity.base.OrganCheckItem;
import eh.entity.mpi.Patient;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectExaminationTypeTestActivity extends SysFragmentActivity {
    private ImageView hospitalPhotoView;
    private TextView hospitalNameView;
    private TextView hospitalLevelView;
    private TextView hospitalAddressView;
    private LinearLayout organLayout;
    /**
     * Null until the class list reply arrives; showClasses and the class click handler index into
     * it.
     */
    private List<CheckClassBean> classList;
    private List<CheckPart> checkParts = new ArrayList<>();
    private List<CheckPart> selectedCheckParts = new ArrayList<>();
    /**
     * Null until the organ info request succeeds; onClick ignores header taps while it is null.
     */
    private Organ organ;
    private int organId;
    private PinnedSectionListView classListView;
    /**
     * Starts at 0, so before any click the first row gets the selected view type, matching the
     * first class whose items showClasses loads.
     */
    private int selectedClassIndex;
    private PinnedListAdapter<CheckClassBean> classAdapter;
    private RecyclerView itemListView;
    BaseRecyclerViewAdapter<OrganCheckItem> itemAdapter;
    /**
     * Bumped once per item request; a reply is shown only if its captured value still equals this
     * counter.
     */
    private int itemsRequestSeq;

    /**
     * The extra keys "patient" and "checkRequest" must match the ones read back in onCreate and in
     * the item click handler.
     */
    public static void start(Context ctx, Patient patient, CheckTestDetialBean bean) {
        Intent intent = new Intent(ctx, SelectExaminationTypeTestActivity.class);
        intent.putExtra("patient", patient);
        intent.putExtra("checkRequest", bean);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_examine_activity_hopital_specialist);
        itemListView = (RecyclerView) findViewById(R.id.mRecyclerview);
        classListView = (PinnedSectionListView) findViewById(R.id.mPinnedlist);
        itemListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        itemListView.setItemAnimator(new DefaultItemAnimator());
        itemListView.addItemDecoration(new DividerDecoration(this, RecyclerView.VERTICAL));
        Intent intent = getIntent();
        CheckTestDetialBean checkRequest = (CheckTestDetialBean) intent.getSerializableExtra("checkRequest");
        // The request is dereferenced directly, so this screen cannot start without a
        // "checkRequest" extra; organId must be set here, before loadClasses and loadOrganInfo use
        // it.
        organId = checkRequest.organId;
        // Hidden only by the class list callbacks; the organ info request never touches the
        // loading view.
        mHintView.showLoading();
        initTitle();
        initViews();
        loadClasses();
        loadOrganInfo();
        // Logs the start event only on a fresh launch, not when the activity is recreated from
        // saved state.
        if(savedInstanceState == null) {
            EventStatistics.onEvent(this, "NRD_Check_start");
        }
    }

    private void initViews() {
        organLayout = (LinearLayout) this.findViewById(R.id.llorgan);

        organLayout.setVisibility(View.VISIBLE);
        hospitalPhotoView = (ImageView) this.findViewById(R.id.imghospital);
        hospitalNameView = (TextView) this.findViewById(R.id.lblhospitalname);
        hospitalLevelView = (TextView) this.findViewById(R.id.lblhospitallevel);
        hospitalAddressView = (TextView) this.findViewById(R.id.lblhospitaladdress);

        organLayout.setOnClickListener(getOnClick());
    }

    private void loadOrganInfo() {
        OrganInfoRequest request = new OrganInfoRequest(this, organId);
        // Failures are ignored, so the header keeps whatever the layout shows by default.
        request.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int code, String msg) {
            }
        });
        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                // The raw body is first checked for the substring "code":200; any other reply
                // leaves organ null and the header unchanged.
                if(responseInfo.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        JSONObject bodyJson = json.getJSONObject("body");
                        // Setting organ here is what enables the header tap in onClick.
                        organ = (Organ) JsonUtils.fromJson(bodyJson.toString(), Organ.class);
                        hospitalNameView.setText(organ.shortName);
                        hospitalAddressView.setText(organ.address);
                        hospitalLevelView.setText(organ.getGradeText());
                        String photoUrl = organ.getPhoto();
                        // The image URL is Config.apiUrl, then the organ's photo path, then the
                        // size suffix; the same drawable is used while loading and on error.
                        Glide.with(getApplicationContext()).load(Config.apiUrl + photoUrl + SysImageSizeConfig.OrganImage)
                                .placeholder(R.drawable.ngr_examine_photo_hospital)
                                .error(R.drawable.ngr_examine_photo_hospital).into(hospitalPhotoView);
                    } catch(JSONException e) {
                        // A parse failure is only logged; if it happens before the assignment
                        // above, organ stays null.
                        e.printStackTrace();
                    }
                }
            }
        });
        request.sendRequest();
    }


    private void loadClasses() {
        // The request runs on the IO scheduler and the result is delivered on the main thread, so
        // the callbacks can touch views directly.
        ApiClient.getInstance().create(CheckApi.class).findLabClassListByOrganId(organId).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new RxObserver<ArrayList<CheckClassBean>>() {
            @Override
            public void onNext(@NonNull ArrayList<CheckClassBean> s) {
                // Loading is hidden on both paths; on error no classes are shown and no item
                // request is made.
                mHintView.hideLoading();
                classList = s;
                showClasses(classList);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                mHintView.hideLoading();
            }

        });

    }

    private void loadCheckItems(Integer classId) {
        // The counter is pre-incremented and captured. For example, clicking class A sends seq 1,
        // then clicking B sends seq 2; if A's reply arrives last, 1 != 2, so it is dropped and B's
        // items stay on screen.
        final int seq = ++itemsRequestSeq;
        ApiClient.getInstance().create(CheckApi.class).findCheckItemsByOrganAndLabClass(organId,classId).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new RxObserver<ArrayList<OrganCheckItem>>() {
            @Override
            public void onNext(@NonNull ArrayList<OrganCheckItem> s) {
                if(seq != itemsRequestSeq)
                    return;
                showItems(s);
            }

            // Errors are ignored, so the previously shown items stay in place.
            @Override
            public void onError(@NonNull Throwable e) {

            }
        });
    }


    private void initTitle() {
        mHintView.getActionBar().setTitle("检验项目");
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Each reply builds a fresh adapter and replaces the old one, rather than updating the
     * existing data.
     */
    private void showItems(List<OrganCheckItem> pharmacyLabBeen) {
        itemAdapter = new BaseRecyclerViewAdapter<OrganCheckItem>(pharmacyLabBeen,
                R.layout.ngr_examine_item_selectdepartment_profession) {
            @Override
            public ArrayList bindDataToView(VH holder, int position, OrganCheckItem data) {
                TextView itemTextView = (TextView) holder.getView(R.id.lblprofession);
                itemTextView.setText(data.labItemName);
                return null;
            }
        };
        itemAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<OrganCheckItem>() {
            @Override
            public void onItemClick(View view, int position, OrganCheckItem data) {
                // The request is read from the intent on every tap and filled with the tapped
                // item's fields. Its organId is overwritten with the item's own organ id.
                CheckTestDetialBean checkRequest = (CheckTestDetialBean) getIntent().getSerializableExtra("checkRequest");
                checkRequest.labAddress = data.labAddress;
                checkRequest.labItemId = data.labItemId;
                checkRequest.labItemName = data.labItemName;
                checkRequest.labClassId = data.labClassId;
                checkRequest.memo = data.getMemo();
                checkRequest.organId = data.getOrganId();
                checkRequest.labSubItem = data.labSubItem;

                // The patient is forwarded unchanged from this screen's own intent.
                ExaminationTestActivity.start(SelectExaminationTypeTestActivity.this, checkRequest,
                        (Patient) getIntent().getSerializableExtra("patient"));

            }
        });
        itemListView.setAdapter(itemAdapter);
    }

    private void showClasses(List<CheckClassBean> classList) {
        classAdapter = new PinnedListAdapter<CheckClassBean>(classList,
                R.layout.ngr_examine_item_profession_1, R.layout.ngr_examine_item_selectdepartment_profession) {

            @Override
            public ArrayList<Integer> getClickableIds(int index, View convertView, ViewGroup parentView, int itemType) {
                TextView itemTextView = ViewFinder.findCachedView(convertView, R.id.lblprofession);
                // Every row's label is given a fixed pixel width taken from the space_300
                // dimension.
                itemTextView.setWidth(getResources().getDimensionPixelOffset(R.dimen.space_300));
                itemTextView.setText(classList.get(index).labClassName);
                return null;
            }

            @Override
            public int getItemViewType(int position) {
                // Only the row at selectedClassIndex gets view type 0 and every other row gets
                // type 1, so the selected row's type follows each click.
                if(position == selectedClassIndex) {
                    return 0;
                } else {
                    return 1;
                }
            }

            @Override
            public boolean isItemViewTypePinned(int position) {
                // Pinning depends only on position: row 0 is pinned whichever class is selected.
                if(position == 0)
                    return true;
                return false;
            }
        };
        classListView.setAdapter(classAdapter);
        classListView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int index, long id) {
                // The index is stored before notifyDataSetChanged so that getItemViewType sees the
                // new selection when rows rebind. Items for the clicked class are then requested.
                selectedClassIndex = index;
                classAdapter.notifyDataSetChanged();
                loadCheckItems(classList.get(index).labClassId);
            }
        });
        // Items are requested only when the list has entries, and always for index 0 to match the
        // initial selectedClassIndex.
        if(CollectionUtils.isNotEmpty(classList))
            loadCheckItems(classList.get(0).labClassId);
    }

    @Override
    public void onClick(View v) {

        // A header tap opens the hospital home route with the loaded organ's id; it does nothing
        // until loadOrganInfo has succeeded.
        if(v.getId() == R.id.llorgan) {
            if(organ == null)
                return;
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/select/hospitalhome")
                    .withInt("organId", Integer.valueOf(organ.getOrganId())).navigation(getActivity());
        }
    }

}
