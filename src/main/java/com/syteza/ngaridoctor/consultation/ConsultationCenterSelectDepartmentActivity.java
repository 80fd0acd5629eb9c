/*
 * Lets the user pick a profession and then a department within one organ, identified by the
 * organId extra. Professions load first into a pinned section list, and the row at
 * selectedPosition is the pinned one. Each selection requests that profession's departments, which
 * fill the RecyclerView. selectedPosition is shared state: the profession loader may preset it
 * from the professionCode extra, clicks change it, and the department callbacks compare against it
 * to drop stale answers. When needShowHospitalDetail is set, the organ's details load in parallel
 * into a header, and picking a department posts an OrganAndDepEvent carrying that organ and the
 * department.
 */
package com.syteza.ngaridoctor.consultation;

import com.alibaba.android.arouter.launcher.ARouter;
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
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.OrganInfoRequest;
import com.syteza.ngaridoctor.http.request.ConsultationCenterDepartmentRequest;
import com.syteza.ngaridoctor.http.request.FindVilidProfessionList;
import com.syteza.ngaridoctor.http.response.DepartmentListResponse;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.Department;
import eh.entity.base.Doctor;
import eh.entity.base.Organ;
import eh.entity.base.Profession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  选择专科
 */
public class ConsultationCenterSelectDepartmentActivity extends SysFragmentActivity {
    private RecyclerView recyclerView;
    BaseRecyclerViewAdapter<Department> departmentAdapter;
    private PinnedListAdapter<Profession> professionAdapter;

    private List<Profession> professions;
    private PinnedSectionListView pinnedList;
    /**
     * organId defaults to -1 when the extra is absent. keyDataInteger defaults to 4 and, together
     * with isReceive, decides the request flag in loadProfessions. selectedPosition indexes
     * professions, starts at 0 and marks the row shown pinned.
     */
    private int keyDataInteger, organId, selectedPosition;
    private boolean keyDataBoolean;

    boolean isReceive;
    private String professionCode;
    private String groupId;
    private ArrayList<Doctor> groupMembers;
    private boolean fromGroupchat;

    private ImageView hospitalImage;
    private LinearLayout organLayout;
    private TextView hospitalNameView;
    private TextView hospitalLevelView;
    private TextView hospitalAddressView;
    /**
     * Stays null unless the hospital detail was requested and its response was parsed. Both
     * onClick and the department click event read it.
     */
    private Organ organ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the session disallows this activity, it returns right after super.onCreate, so no
        // layout is set and no extras or fields are read.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        setContentViewWithHintActionBar(R.layout.ngr_consult_activity_hopital_specialist);
        isReceive  = getIntent().getBooleanExtra("isReceive", false);
        professionCode  = getIntent().getStringExtra("professionCode");
        groupId      = getIntent().getStringExtra("groupId");
        groupMembers = (ArrayList<Doctor>)getIntent().getSerializableExtra("groupMembersList");
        fromGroupchat = getIntent().getBooleanExtra("fromGroupchat" , false);
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerview);
        pinnedList = (PinnedSectionListView) findViewById(R.id.mPinnedlist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        organId = getIntent().getIntExtra("organId", -1);
        keyDataInteger = getIntent().getIntExtra("KEY_DATA_INTEGER", 4);
        keyDataBoolean = getIntent().getBooleanExtra("KEY_DATA_BOOLEN", false);
        // Either profession callback hides this loading view; the organ detail request never
        // touches it.
        mHintView.showLoading();
        setActionBarTitle();
        loadProfessions();
        // The header views are looked up only on this path, so they stay null otherwise. That is
        // why loadOrganDetail must run after initHospitalViews and only here.
        if (getIntent().getBooleanExtra("needShowHospitalDetail", false)){
            initHospitalViews();
            loadOrganDetail();
        }
    }

    private void initHospitalViews(){
        hospitalImage = (ImageView)findViewById(R.id.imghospital);
        organLayout = (LinearLayout)findViewById(R.id.llorgan);
        // Makes the header visible and routes its clicks to onClick, which ignores them until
        // organ has loaded.
        organLayout.setVisibility(View.VISIBLE);
        organLayout.setOnClickListener(getOnClick());
        hospitalNameView = (TextView)findViewById(R.id.lblhospitalname);
        hospitalLevelView = (TextView) findViewById(R.id.lblhospitallevel);
        hospitalAddressView = (TextView)findViewById(R.id.lblhospitaladdress);
    }

    private void loadOrganDetail(){
        OrganInfoRequest request = new OrganInfoRequest(this, organId);
        request.setFailureListener(new ResponseHandler.FailureListener() {
            // Failures are ignored, so the header keeps its layout defaults and organ stays null.
            @Override
            public void processFail(int errorCode, String responseString) {

            }
        });
        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                // Success is detected by the raw text containing "code":200 rather than by parsing
                // the JSON. Any other answer leaves the header unfilled.
                if (responseInfo.result.indexOf("\"code\":200")!=-1){
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        json = json.getJSONObject("body");
                        organ = (Organ) JsonUtils.fromJson(json.toString(), Organ.class);
                        hospitalNameView.setText(organ.shortName);
                        hospitalAddressView.setText(organ.address);
                        hospitalLevelView.setText(organ.getGradeText());
                        String photoImgId = organ.getPhoto();
                        // The image URL joins the API base, the photo id and the organ image size
                        // suffix. The hospital placeholder shows while loading and on error.
                        Glide.with(getApplicationContext()).load(Config.apiUrl + photoImgId + SysImageSizeConfig.OrganImage).placeholder(R.drawable.ngr_consult_photo_hospital).error(R.drawable.ngr_consult_photo_hospital).into(hospitalImage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        request.sendRequest();
    }

    private void loadProfessions() {
        final FindVilidProfessionList request = new FindVilidProfessionList();
        request.organId = organId;
        // Flag 1 is sent when keyDataInteger is 4 (also its default) or when isReceive is set. Any
        // other value, such as 3 without isReceive, sends 0.
        if (keyDataInteger == 4 || isReceive) {
            request.flag = 1;
        } else {
            request.flag = 0;
        }
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                mHintView.hideLoading();
                professions = (List<Profession>) result;
                // With a professionCode extra, selectedPosition becomes the index of the first
                // profession with that code. If nothing matches, it keeps its prior value, which
                // is 0 on first load.
                if (!TextUtils.isEmpty(professionCode)){
                    for (Profession professionItem : professions){
                        if (professionItem.getProfessionCode().equals(professionCode)){
                            selectedPosition = professions.indexOf(professionItem);
                            break;
                        }
                    }
                }
                showProfessions(professions);
                // Position 0 is already at the top, so scrolling is only needed for later rows.
                // For example, a match at index 5 moves row 5 to the top edge.
                if (selectedPosition > 0){
                    pinnedList.setSelectionFromTop(selectedPosition,0);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String message) {
                mHintView.hideLoading();
            }
        });
    }

    private void loadDepartments(final String professionCode) {
        ConsultationCenterDepartmentRequest request = new ConsultationCenterDepartmentRequest();
        request.organId = organId;
        request.professionCode = professionCode;
        request.bussType = 1;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                // The response itself is used as the department list. An answer for a profession
                // no longer selected is dropped.
                if (!TextUtils.equals(professionCode, professions.get(selectedPosition).getProfessionCode())) {
                    return;
                }
                showDepartments((DepartmentListResponse) result);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String message) {
                // The same staleness check applies to failures, so an error for an old profession
                // neither clears the list nor shows a toast.
                if (!TextUtils.equals(professionCode, professions.get(selectedPosition).getProfessionCode())) {
                    return;
                }
                // An empty list replaces the previous departments so they do not appear under the
                // newly selected profession.
                showDepartments(new ArrayList<Department>());
                if (!TextUtils.isEmpty(message)) {
                    ToastHelper.showShort(message);
                }
            }
        });

    }

    private void setActionBarTitle() {
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_consult_selectdepartment));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void showDepartments(List<Department> departments) {
        // Each call builds a new adapter that replaces the old one, so no department data carries
        // over between professions.
        departmentAdapter = new BaseRecyclerViewAdapter<Department>(departments, R.layout.ngr_consult_item_selectdepartment_profession) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, Department data) {
                TextView departmentLabel = (TextView) holder.findView(R.id.lblprofession);
                departmentLabel.setText(data.getName());
                return null;
            }
        };
        departmentAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Department>() {
            @Override
            public void onItemClick(View view, int position, Department data) {
                // organ is null here unless the hospital header was requested and has loaded, so
                // receivers of this event may get a null organ.
                com.ypy.eventbus.EventBus.getDefault().post(new OrganAndDepEvent(organ,data));
                ActivityStack.finishBefore(DoctorListForConsultationCenterActivity.class);
            }
        });
        recyclerView.setAdapter(departmentAdapter);
    }

    private void showProfessions(final List<Profession> professions) {
        // The adapter gets the field this.professions while the bindings read the parameter. Both
        // refer to the same list from loadProfessions, the only caller.
        professionAdapter = new PinnedListAdapter<Profession>(this.professions, R.layout.ngr_consult_item_profession_1,
                R.layout.ngr_consult_item_selectdepartment_profession) {
            @Override
            public ArrayList<Integer> getClickableIds(int index, View cachedView, ViewGroup parent, int viewType) {
                TextView departmentLabel = (TextView) ViewFinder.findCachedView(cachedView, R.id.lblprofession);
                departmentLabel.setText(professions.get(index).getProfessionName());
                return null;
            }

            @Override
            public boolean isItemViewTypePinned(int viewType) {
                // Only view type 0 is pinned, and getItemViewType returns 0 only at
                // selectedPosition, so the selected profession is the pinned row.
                return viewType == 0;
            }

            @Override
            public int getItemViewType(int index) {
                if (index == selectedPosition) {
                    return 0;
                }
                return 1;
            }
        };
        pinnedList.setAdapter(professionAdapter);
        pinnedList.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                // Refreshing recomputes the view types so the pin moves to the clicked row before
                // its departments are requested.
                professionAdapter.notifyDataSetChanged();
                loadDepartments(professions.get(position).getProfessionCode());
            }
        });
        // 加载当前选中专科的科室
        if (CollectionUtils.isNotEmpty(professions)) {
            // Using selectedPosition here means a preset professionCode shows its departments on
            // first display. With an empty list, nothing is requested.
            loadDepartments(professions.get(selectedPosition).getProfessionCode());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llorgan){
            if (organ == null){
                return;
            }
            // Opens the hospital home route with the loaded organ's id. This line is reached only
            // once organ is non-null.
            ARouter.getInstance().build("/select/hospitalhome").withInt("organId", Integer.valueOf(organ.getOrganId())).navigation(getActivity());
        }
    }
}
