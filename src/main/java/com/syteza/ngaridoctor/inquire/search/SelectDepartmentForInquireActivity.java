/*
 * Shows one organ's departments for the inquire flow. The screen has a header with the organ's
 * name, grade, address and photo, a pinned list of professions, and a recycler list of the chosen
 * profession's departments. onCreate reads organId, fromType and a data type from the intent, then
 * starts the profession request and the organ info request. When professions arrive, the list is
 * built and departments are requested for the `selected` index; a click on another profession
 * moves `selected` and requests again. Picking a department posts it on EventBus and calls
 * ActivityStack.finishBetween with the hospital picker and this class.
 */
package com.syteza.ngaridoctor.inquire.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.adapter.PinnedListAdapter;
import com.android.sys.component.adapter.ViewFinder;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.JsonUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.OrganInfoRequest;
import com.syteza.ngaridoctor.http.request.FindVilidProfessionList;
import com.syteza.ngaridoctor.http.response.DepartmentListResponse;
import com.syteza.ngaridoctor.http.response.FindValidDepartmentByDetailTypeRequest;
import com.syteza.ngaridoctor.inquire.R;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Department;
import eh.entity.base.Organ;
import eh.entity.base.Profession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择科室
 */
public class SelectDepartmentForInquireActivity extends SysFragmentActivity {
    private RecyclerView mRecyclerview;
    private PinnedSectionListView mPinnedlist;
    /**
     * Rebuilt from scratch each time setupDepartmentList shows a department list.
     */
    BaseRecyclerViewAdapter<Department> adapter;
    private PinnedListAdapter<Profession> ad;
    private int organId;
    private ImageView imghospital;
    private LinearLayout llorgan;
    private TextView lblhospitalname;
    private TextView lblhospitallevel;
    private TextView lblhospitaladdress;
    private Organ organ;
    /**
     * A value of 4 sends flag 1 for professions and type 2 for departments, and it enables the
     * no-limit action. A value of 2 sends department type 1.
     */
    private int dataType;
    private String fromType;
    /**
     * Set only in the profession success callback; the department callbacks read it to check
     * whether their answer is still current.
     */
    private List<Profession> professions;
    /**
     * Index of the current profession. It starts at 0 and decides which row gets view type 0,
     * which departments load, and where the list scrolls.
     */
    private int selected;
    /**
     * When true, loadProfessions sends flag 1 even if dataType is not 4.
     */
    boolean isLimited;
    /**
     * Puts the values under the keys onCreate reads back; the type goes under KEY_DATA_INTEGER.
     */
    public static void start(Context context, int organId, int type, String fromType) {
        Intent intent = new Intent(context, SelectDepartmentForInquireActivity.class);
        intent.putExtra("organId", organId);
        intent.putExtra("fromType", fromType);
        intent.putExtra("KEY_DATA_INTEGER", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_inquire_activity_hopital_specialist);
        mRecyclerview = (RecyclerView) findViewById(R.id.mRecyclerview);
        mPinnedlist = (PinnedSectionListView) findViewById(R.id.mPinnedlist);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerview.setItemAnimator(new DefaultItemAnimator());
        mRecyclerview.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        // Without the extra, -1 is sent as the organ id in both requests.
        organId = getIntent().getIntExtra("organId", -1);
        // Without the extra, the default 4 makes the screen behave as the type-4 case: profession
        // flag 1 and department type 2.
        dataType = getIntent().getIntExtra("KEY_DATA_INTEGER", 4);
        // Normalised to an empty string so the equals check in initActionBar cannot hit null.
        fromType = this.getIntent().getStringExtra("fromType")==null?"":this.getIntent().getStringExtra("fromType");
        // The loading view is hidden only by the profession request's callbacks; the organ info
        // request does not touch it.
        mHintView.showLoading();
        initActionBar();
        loadProfessions();
        // Must run before loadOrganInfo, because the organ success callback writes into the header
        // views looked up here.
        initOrganViews();
        loadOrganInfo();
    }

    private void initOrganViews() {
        imghospital = (ImageView) findViewById(R.id.imghospital);
        llorgan = (LinearLayout) findViewById(R.id.llorgan);
        llorgan.setVisibility(View.VISIBLE);
        llorgan.setOnClickListener(getOnClick());
        lblhospitalname = (TextView) findViewById(R.id.lblhospitalname);
        lblhospitallevel = (TextView) findViewById(R.id.lblhospitallevel);
        lblhospitaladdress = (TextView) findViewById(R.id.lblhospitaladdress);
    }

    private void loadOrganInfo() {
        OrganInfoRequest request = new OrganInfoRequest(this, organId);
        // Failures are ignored, so the header keeps whatever the layout shows by default.
        request.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int code, String message) {
            }
        });
        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> response) {
                // Tests the raw text for the exact substring "code":200 before parsing. Any other
                // answer, including one with a space after the colon, leaves the header and
                // `organ` unchanged.
                if (response.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject json = new JSONObject(response.result).getJSONObject("body");
                        // `organ` stays null until this line runs, and onClick relies on that to
                        // ignore header taps made too early.
                        organ = JsonUtils.fromJson(json.toString(), Organ.class);
                        lblhospitalname.setText(organ.shortName);
                        lblhospitaladdress.setText(organ.address);
                        lblhospitallevel.setText(organ.getGradeText());
                        String photo = organ.getPhoto();
                        // The URL is Config.apiUrl + photo + SysImageSizeConfig.OrganImage.
                        // Loading through the application context ties the Glide request to the
                        // application lifecycle instead of this activity.
                        Glide.with(SelectDepartmentForInquireActivity.this.getApplicationContext())
                                .load(Config.apiUrl + photo + SysImageSizeConfig.OrganImage)
                                .placeholder(R.drawable.ngr_inquire_photo_hospital)
                                .error(R.drawable.ngr_inquire_photo_hospital)
                                .into(imghospital);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        request.sendRequest();
    }

    private void loadProfessions() {
        FindVilidProfessionList prof = new FindVilidProfessionList();
        prof.organId = organId;
        // The flag is 1 when dataType is 4 or isLimited is set, and 0 otherwise.
        if (dataType == 4 || isLimited){
            prof.flag = 1;
        }else{
            prof.flag = 0;
        }

        JsonHttpUtil.postRequest(prof, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                SelectDepartmentForInquireActivity.this.mHintView.hideLoading();
                // Unchecked cast: the callback's payload is taken to be a List<Profession>.
                professions = (List<Profession>) response;
                setupProfessionList(professions);
                // Scrolls only when the selection is past the first row, putting that row at the
                // top of the list.
                if(selected>0)
                {
                    mPinnedlist.setSelectionFromTop(selected,0);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                SelectDepartmentForInquireActivity.this.mHintView.hideLoading();
            }
        });
    }


    private void loadDepartments(final String professionCode) {
        FindValidDepartmentByDetailTypeRequest request = new FindValidDepartmentByDetailTypeRequest();
        request.organId = this.organId;
        // The profession code is sent in the depId field.
        request.depId = professionCode;
        // Type 4 maps to 2 and type 2 maps to 1; any other dataType leaves the request's own
        // default.
        if (dataType == 4){
            request.type = 2;
        }else if (dataType == 2){
            request.type = 1;
        }

        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                // The response is used directly as a List<Department>. An answer for a profession
                // no longer selected is dropped, and a failed request empties the list.
                if (!TextUtils.equals(professionCode, professions.get(selected).getProfessionCode())) {
                    return;
                }
                setupDepartmentList((DepartmentListResponse) response);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                if (!TextUtils.equals(professionCode, professions.get(selected).getProfessionCode())) {
                    return;
                }
                setupDepartmentList(new ArrayList<Department>());
                // A toast appears only when the server sent a non-empty message.
                if (!TextUtils.isEmpty(msg)) {
                    ToastHelper.showShort(msg);
                }
            }
        });

    }

    private void initActionBar() {
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_inquire_selectdepartment));
        // The no-limit action exists only when dataType is 4 and fromType is exactly
        // "remoteClinic".
        if (dataType == 4 && fromType.equals("remoteClinic")){
            mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(getResources().getString(R.string.ngr_inquire_selectdepartment_no_limit)) {
                @Override
                public void onItemClick(View item) {
                    // Posts a Department with deptId 0 and an empty name, the same event type a
                    // row click posts in setupDepartmentList.
                    Department department = new Department();
                    department.setDeptId(0);
                    department.setName("");
                    EventBus.getDefault().post(department);
                    ActivityStack.finishBetween(SelectHospistalForInquireActivity.class,SelectDepartmentForInquireActivity.class);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void setupDepartmentList(List<Department> list) {

        // Reuses the profession row layout, which is why the name goes into R.id.lblprofession.
        adapter = new BaseRecyclerViewAdapter<Department>(list, R.layout.ngr_inquire_item_selectdepartment_profession) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int pos, Department item) {
                TextView lblprofession = (TextView) holder.getView(R.id.lblprofession);
                lblprofession.setText(item.getName());
                return null;
            }

        };
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Department>() {
            @Override
            public void onItemClick(View v, int pos, Department item) {
                // Posts the tapped Department first, then hands ActivityStack.finishBetween the
                // hospital picker and this class.
                EventBus.getDefault().post(item);
                ActivityStack.finishBetween(SelectHospistalForInquireActivity.class,SelectDepartmentForInquireActivity.class);
            }
        });
        mRecyclerview.setAdapter(adapter);

    }

    private void setupProfessionList(final List<Profession> professionList) {
        // The adapter is given the field `professions`, while the text is read from
        // `professionList`. The only caller passes the field, so both refer to the same list.
        ad = new PinnedListAdapter<Profession>(professions, R.layout.ngr_inquire_item_profession_1, R.layout.ngr_inquire_item_selectdepartment_profession) {
            @Override
            public boolean isItemViewTypePinned(int sectionPos) {

                // Returns true only for 0, the type getItemViewType gives the selected row.
                return sectionPos == 0;
            }

            @Override
            public int getItemViewType(final int position) {
                // With a one-item list and `selected` at 0, that single row is type 0. Every row
                // other than the selected one is type 1, so only the current profession looks
                // different.
                if (position == selected) {
                    return 0;
                } else {
                    return 1;
                }

            }

            @Override
            public ArrayList<Integer> getClickableIds(int pos, View convertView, ViewGroup parent, int itemType) {
                // Binding happens here: the row's name is written into the cached TextView, and no
                // clickable ids are returned.
                TextView lblprofession = (TextView) ViewFinder.findCachedView(convertView, R.id.lblprofession);
                lblprofession.setText(professionList.get(pos).getProfessionName());
                return null;
            }
        };
        mPinnedlist.setAdapter(ad);
        mPinnedlist.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // `selected` changes before notifyDataSetChanged so row types are recomputed. It
                // also changes before loadDepartments, so the callback guard compares answers
                // against the new choice and drops replies for the old one.
                selected = position;
                ad.notifyDataSetChanged();
                loadDepartments(professionList.get(position).getProfessionCode());
            }
        });
        // With no professions, no department request is made and the department list stays without
        // an adapter.
        if (CollectionUtils.isNotEmpty(professionList)) {
            loadDepartments(professionList.get(selected).getProfessionCode());
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.llorgan) {
            // Taps before the organ info has loaded do nothing, since the organ id comes from the
            // parsed Organ.
            if (organ == null) {
                return;
            }
            ARouter.getInstance().build("/select/hospitalhome").withInt("organId", organ.organId).navigation(SelectDepartmentForInquireActivity.this.getActivity());
        }
    }
}
