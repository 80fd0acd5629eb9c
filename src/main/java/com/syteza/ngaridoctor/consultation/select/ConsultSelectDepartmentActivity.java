/*
 * Shows an Android screen for picking a department within one organ, with a pinned list of
 * professions on one side and the departments of the selected profession in a recycler view.
 * onCreate reads the launch extras, shows loading, requests the professions and separately fetches
 * the organ header. When professions arrive, the adapter is built and departments are loaded for
 * selectedProfessionIndex. Tapping another profession updates that index and reloads. Department
 * callbacks check the index against their own profession id, so replies for an earlier selection
 * are dropped. A chosen department is either posted on EventBus, closing the screen, or passed on
 * to a doctor list route.
 */
package com.syteza.ngaridoctor.consultation.select;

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
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.OrganInfoRequest;
import com.syteza.ngaridoctor.consultation.R;
import com.syteza.ngaridoctor.http.request.FindValidDepartmentOrganRequest;
import com.syteza.ngaridoctor.http.request.FindValidOrganProfessionNewRequest;
import com.syteza.ngaridoctor.http.response.DepartmentListResponse;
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

public class ConsultSelectDepartmentActivity extends SysFragmentActivity {
    protected int organId;
    protected int bussType;
    /**
     * Picks the search row: CLINICONSULT shows it and registers its click, ORDINARYCONSULT hides
     * it, and a null value leaves the layout default.
     */
    public enum SearchFrom{
        CLINICONSULT,//会诊，需要搜索医生
        ORDINARYCONSULT //普通咨询
    }

    /**
     * The extra keys here must match those read in onCreate; note that bussType travels under
     * "KEY_DATA_INTEGER", which onDepartmentSelected also reads back.
     */
    public static void start(Context from, int orgnaId, int bussType, SearchFrom searchFrom, boolean hasdata, String title) {
        Intent intent = new Intent(from, ConsultSelectDepartmentActivity.class);
        intent.putExtra("organId", orgnaId);
        intent.putExtra("KEY_DATA_INTEGER", bussType);
        intent.putExtra("searchFrom", searchFrom);
        intent.putExtra("needDepartment", hasdata);
        intent.putExtra("title", title);
        from.startActivity(intent);
    }

    protected List<Profession> professions;
    protected String professionCode;
    protected PinnedSectionListView professionList;
    private RecyclerView departmentRecyclerView;
    /**
     * Index into professions, starting at 0; it drives the pinned view type, the initial scroll
     * and the stale-response check in loadDepartments.
     */
    protected int selectedProfessionIndex;
    BaseRecyclerViewAdapter<Department> departmentAdapter;
    private PinnedListAdapter<Profession> professionAdapter;
    private LinearLayout searchLayout;
    private Organ organ;
    private TextView hospitalNameView;
    private TextView hospitalLevelView;
    private TextView hospitalAddressView;
    private ImageView hospitalImageView;
    private LinearLayout organLayout;
    private SearchFrom searchFrom;
    private boolean needDepartment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here skips setting the layout, so no views or requests are set up for a
        // disallowed session.
        if (!AppSession.getInstance().isActivityAllowed(this))
            return;
        setContentViewWithHintActionBar(R.layout.ngr_consult_select_activity_hopital_specialist);
        // An optional profession code; loadProfessions uses it to preselect the matching
        // profession.
        professionCode = getIntent().getStringExtra("professionCode");
        departmentRecyclerView = ((RecyclerView) findViewById(R.id.mRecyclerview));
        professionList = ((PinnedSectionListView) findViewById(R.id.mPinnedlist));
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        departmentRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        departmentRecyclerView.setItemAnimator(new DefaultItemAnimator());
        departmentRecyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        organId = getIntent().getIntExtra("organId", -1);
        // Falls back to 4 when the caller gave no business type, the same default
        // onDepartmentSelected uses.
        bussType = getIntent().getIntExtra("KEY_DATA_INTEGER", 4);
        searchFrom = (SearchFrom) getIntent().getSerializableExtra("searchFrom");
        needDepartment = getIntent().getBooleanExtra("needDepartment",false);
        // Loading stays visible until the profession request succeeds or fails; the organ request
        // does not touch it.
        mHintView.showLoading();
        if (searchFrom == SearchFrom.CLINICONSULT) {
            searchLayout.setVisibility(View.VISIBLE);
            setClickableItems(new int[]{R.id.llsearchdoc});
        } else if (searchFrom == SearchFrom.ORDINARYCONSULT) {
            searchLayout.setVisibility(View.GONE);
        }
        setupTitle();
        loadProfessions();
        hospitalImageView = (ImageView) findViewById(R.id.imghospital);
        organLayout = (LinearLayout) findViewById(R.id.llorgan);
        organLayout.setVisibility(View.VISIBLE);
        organLayout.setOnClickListener(getOnClick());
        hospitalNameView = (TextView) findViewById(R.id.lblhospitalname);
        hospitalLevelView = (TextView) findViewById(R.id.lblhospitallevel);
        hospitalAddressView = (TextView) findViewById(R.id.lblhospitaladdress);
        OrganInfoRequest organInfoRequest = new OrganInfoRequest(this, organId);
        // Organ lookup failures are ignored, so the header keeps its layout defaults and clicks on
        // it are ignored because organ stays null.
        organInfoRequest.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int code, String msg) {
            }
        });
        organInfoRequest.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                // Success is judged by finding the literal text "code":200 in the raw response;
                // only then is the "body" object parsed into an Organ.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result).getJSONObject("body");
                        organ = JsonUtils.fromJson(jsonObject.toString(), Organ.class);
                        hospitalNameView.setText(organ.shortName);
                        hospitalAddressView.setText(organ.address);
                        hospitalLevelView.setText(organ.getGradeText());
                        String url = organ.getPhoto();
                        // The image URL is Config.apiUrl, then the organ photo path, then the
                        // organ image size suffix; the hospital placeholder shows while loading
                        // and on error.
                        Glide.with(getApplicationContext()).load(Config.apiUrl + url + SysImageSizeConfig.OrganImage).placeholder(R.drawable.ngr_consult_select_photo_hospital).error(R.drawable.ngr_consult_select_photo_hospital).into(hospitalImageView);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        organInfoRequest.sendRequest();
    }

    public void loadProfessions() {
        FindValidOrganProfessionNewRequest professionRequest = new FindValidOrganProfessionNewRequest();
        // Overrides the request's method name so the same request type queries professions for
        // this endpoint.
        professionRequest.method = "findValidOrganProfessionForMeetClinic";
        professionRequest.organId = organId;
        JsonHttpUtil.postRequest(professionRequest, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                mHintView.hideLoading();
                professions = (List<Profession>) result;
                if (!TextUtils.isEmpty(professionCode)) {
                    // Picks the first profession whose code equals the extra. If none matches, the
                    // index stays 0 and the first profession is used.
                    for (Profession profession : professions) {
                        if (profession.getProfessionCode().equals(professionCode)) {
                            selectedProfessionIndex = professions.indexOf(profession);
                            break;
                        }
                    }
                }
                // An empty list only raises a toast; the adapter is still set up, and
                // setupProfessionAdapter skips the department load.
                if (!CollectionUtils.isNotEmpty(professions)) {
                    ToastHelper.showShort("该机构暂未配置科室");
                }
                setupProfessionAdapter(professions);
                // Index 0 is already at the top, so the list scrolls only for a later
                // preselection.
                if (selectedProfessionIndex > 0) {
                    professionList.setSelectionFromTop(selectedProfessionIndex, 0);
                }

            }
        }, new JsonHttpUtil.FailCallback() {

            @Override
            public void onFail(int code, String msg) {
                mHintView.hideLoading();
            }
        });
    }

    public void loadDepartments(final int professionId) {
        FindValidDepartmentOrganRequest findVDepartmentByProfessionRequestNew = new FindValidDepartmentOrganRequest();
        findVDepartmentByProfessionRequestNew.organId = organId;
        findVDepartmentByProfessionRequestNew.id = professionId;
        // business types above 2 are queried as 0
        findVDepartmentByProfessionRequestNew.bussType = bussType <= 2 ? bussType : 0;
        JsonHttpUtil.postRequest(findVDepartmentByProfessionRequestNew, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                // Drops a reply for a profession that is no longer selected. If the user taps
                // profession A and then B before A's reply arrives, A's departments would
                // otherwise overwrite B's.
                if (professionId != professions.get(selectedProfessionIndex).id) {
                    return;
                }
                setupDepartmentAdapter(((DepartmentListResponse) result));
            }
        }, new JsonHttpUtil.FailCallback() {

            @Override
            public void onFail(int code, String msg) {
                if (professionId != professions.get(selectedProfessionIndex).id) {
                    return;
                }
                // With the same stale guard, a failure clears the department list and shows the
                // server message if there is one.
                setupDepartmentAdapter(new ArrayList<Department>());
                if (!StringUtils.isEmpty(msg)) {
                    ToastHelper.showShort(msg);
                }
            }
        });
    }

    private void setupTitle() {
        // The generic title is set first and replaced only when the caller passed a non-empty one.
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_consult_select_selectdepartment));
        if (!StringUtils.isEmpty(getIntent().getStringExtra("title")))
            mHintView.getActionBar().setTitle(getIntent().getStringExtra("title"));

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected void setupDepartmentAdapter(List<Department> department) {
        // A new adapter is made for every load rather than updating the old one. Each row shows
        // only the department name, and returning null adds no extra clickable children.
        departmentAdapter = new BaseRecyclerViewAdapter<Department>(department, R.layout.ngr_consult_select_item_selectdepartment_profession) {

            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, Department data) {
                ((TextView) holder.findView(R.id.lblprofession)).setText(data.getName());
                return null;
            }
        };
        departmentAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Department>() {

            @Override
            public void onItemClick(View itemView, int index, Department data) {
                onDepartmentSelected(data);
            }

        });
        departmentRecyclerView.setAdapter(departmentAdapter);
    }

    public void onDepartmentSelected(Department data) {
        // When the caller asked for a department back, it is posted on EventBus and this screen
        // closes. Delivery depends on a subscriber for Department being registered.
        if(needDepartment){
            EventBus.getDefault().post(data);
            finish();
            return;
        }
        // Otherwise the department and the business type, read from the intent again with default
        // 4, go to the doctor list with its date list shown.
        ARouter.getInstance().build("/select/doctorlistfordepart")
                .withSerializable("KEY_DATA_SERIALIZABLE", data)
                .withInt("KEY_DATA_INTEGER", Integer.valueOf(getIntent().getIntExtra("KEY_DATA_INTEGER", 4)))
                .withBoolean("mHideDateList", Boolean.valueOf(false))
                .navigation(getActivity());
    }

    protected void setupProfessionAdapter(final List<Profession> professions) {
        // The adapter is given the professions field, while the row text below is read from the
        // parameter. The only caller passes the field, so both lists are the same.
        professionAdapter = new PinnedListAdapter<Profession>(this.professions, R.layout.ngr_consult_select_item_profession_1, R.layout.ngr_consult_select_item_selectdepartment_profession) {
            @Override
            public ArrayList<Integer> getClickableIds(int position, View convertView, ViewGroup parent, int viewType) {
                ((TextView) ViewFinder.findCachedView(convertView, R.id.lblprofession)).setText(professions.get(position).name);
                return null;
            }

            @Override
            public int getItemViewType(int position) {
                // Only the selected row gets view type 0, and type 0 is the one
                // isItemViewTypePinned pins.
                if (position == selectedProfessionIndex) {
                    return 0;
                } else {
                    return 1;
                }
            }

            // only the selected profession's view type is pinned
            @Override
            public boolean isItemViewTypePinned(int position) {
                return position == 0;
            }
        };
        professionList.setAdapter(professionAdapter);
        professionList.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // The index is updated before the reload so the new request's stale check compares
                // against the new selection. Redrawing the list moves the pinned row.
                selectedProfessionIndex = (position);
                professionAdapter.notifyDataSetChanged();
                loadDepartments(professions.get(position).id);
            }
        });
        // Loads the departments for the preselected or first profession; without the emptiness
        // check, get would fail on an empty list.
        if (CollectionUtils.isNotEmpty(professions)) {

            loadDepartments(professions.get(selectedProfessionIndex).id);
        }
    }

    @Override
    public void onClick(View clickedView) {
        int i = clickedView.getId();
        // The organ header does nothing until the organ request has filled organ, then opens the
        // hospital home route with that organ's id.
        if (i == R.id.llorgan) {
            if (organ == null) {
                return;
            }
            ARouter.getInstance().build("/select/hospitalhome")
                    .withInt("organId", Integer.valueOf(organ.getOrganId())).navigation(getActivity());
        } else if (i == R.id.llsearchdoc) {
            // Reachable only in CLINICONSULT mode, because only then is the search row shown and
            // registered as clickable.
            SearchDocForCenterClinic.start(this);
        }
    }
}
