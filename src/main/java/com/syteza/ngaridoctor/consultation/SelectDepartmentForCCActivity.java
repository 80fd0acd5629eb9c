/*
 * Shows a hospital's header card and a two-pane picker: a pinned list of professions and, beside
 * it, the departments of the selected profession. onCreate reads organId, consultType and fromType
 * from the intent and starts two requests: one for the organ info and one for the professions.
 * When the professions arrive, the list is built and the departments for the entry at
 * selectedPosition are fetched; each later profession tap fetches them again. Picking a
 * department, or the optional "no limit" action, posts a Department on the default EventBus and
 * calls ActivityStack.finishBetween from a hospital picker up to this class. The field
 * selectedPosition is shared by the list's view types, the department loader's stale-answer check
 * and the scroll restore.
 */
package com.syteza.ngaridoctor.consultation;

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
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.JsonUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.OrganInfoRequest;
import com.syteza.ngaridoctor.http.request.FindValidOrganProfessionNewRequest;
import com.syteza.ngaridoctor.http.response.DepartmentListResponse;
import com.syteza.ngaridoctor.http.response.FindValidDepartmentByDetailTypeRequest;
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
 * Desction:选择咨询科室
 */

public class SelectDepartmentForCCActivity extends SysFragmentActivity {
    /**
     * Rebuilt on each profession load; its view types depend on selectedPosition.
     */
    private PinnedListAdapter<Profession> professionAdapter;
    /**
     * Replaced by a new adapter on every setupDepartmentList call rather than updated in place.
     */
    BaseRecyclerViewAdapter<Department> departmentAdapter;
    private PinnedSectionListView professionList;
    private RecyclerView departmentRecycler;
    /**
     * Taken from the KEY_DATA_INTEGER extra, default 4; the code branches only on the values 4 and
     * 2.
     */
    private int consultType;
    private List<Profession> professions;
    private int organId;
    /**
     * Index into professions; it starts at 0, so the first profession's departments are loaded
     * first.
     */
    private int selectedPosition;
    private TextView organNameView, organLevelView, organAddressView;
    private ImageView organImage;
    private LinearLayout organLayout;
    /**
     * Stays null until the organ-info request parses; until then onClick ignores taps on the card.
     */
    private Organ organ;
    /**
     * Read only in loadProfessions, where true sends flag 1 just as consultType 4 does.
     */
    boolean useFlag;//远程会诊是否使用标记
    /**
     * Never null after onCreate, because a missing extra becomes "", so equals calls on it cannot
     * throw.
     */
    private String fromType;


    /**
     * Starts the picker without fromType, so the activity sees "" and never adds the "no limit"
     * action.
     */
    public static void start(Context context, int organId, int consultType) {
        Intent itent = new Intent(context, SelectDepartmentForCCActivity.class);
        itent.putExtra("organId", organId);
        itent.putExtra("KEY_DATA_INTEGER", consultType);
        context.startActivity(itent);
    }

    /**
     * Starts the picker with fromType; "remoteClinic" together with consultType 4 adds the "no
     * limit" action.
     */
    public static void start(Context context, int organId, int consultType, String fromType) {
        Intent itent = new Intent(context, SelectDepartmentForCCActivity.class);
        itent.putExtra("organId", organId);
        itent.putExtra("fromType", fromType);
        itent.putExtra("KEY_DATA_INTEGER", consultType);
        context.startActivity(itent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the session refuses this activity, nothing below runs: no layout, no requests.
        if (!AppSession.getInstance().isActivityAllowed(this))
            return;
        setContentViewWithHintActionBar(R.layout.ngr_consult_activity_hopital_specialist);
        departmentRecycler = (RecyclerView) findViewById(R.id.mRecyclerview);
        professionList = (PinnedSectionListView) findViewById(R.id.mPinnedlist);
        departmentRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        departmentRecycler.setItemAnimator(new DefaultItemAnimator());
        departmentRecycler.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        // A missing extra gives -1, which is still sent in both requests.
        organId = getIntent().getIntExtra("organId", -1);
        //标记是远程门诊还是远程会诊
        consultType = getIntent().getIntExtra("KEY_DATA_INTEGER", 4);
        fromType = getIntent().getStringExtra("fromType") == null ? "" : getIntent().getStringExtra("fromType");
        // The spinner is hidden only by the profession request's callbacks; the organ request
        // never touches it.
        mHintView.showLoading();
        // Must come after consultType and fromType are read, since setupActionBar branches on
        // both.
        setupActionBar();
        loadProfessions();
        initViews();
        // Runs after initViews because its success callback writes into the header views found
        // there.
        loadOrgan();
    }

    private void initViews() {
        organImage = (ImageView) findViewById(R.id.imghospital);
        organLayout = (LinearLayout) findViewById(R.id.llorgan);
        organLayout.setVisibility(View.VISIBLE);
        // Taps on the card reach onClick, which opens the hospital home once organ is loaded.
        organLayout.setOnClickListener(getOnClick());
        organNameView = (TextView) findViewById(R.id.lblhospitalname);
        organLevelView = (TextView) findViewById(R.id.lblhospitallevel);
        organAddressView = (TextView) findViewById(R.id.lblhospitaladdress);
    }

    private void loadOrgan() {
        OrganInfoRequest organInfoRequest = new OrganInfoRequest(this, organId);
        // Failures are ignored, and the header keeps whatever the layout shows by default.
        organInfoRequest.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int i, String s) {

            }
        });
        organInfoRequest.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                // A plain substring test for "code":200 gates parsing; any other reply leaves the
                // header and organ untouched.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(responseInfo.result);
                        JSONObject body = json.getJSONObject("body");
                        // Setting organ here is also what enables the card tap in onClick.
                        organ = JsonUtils.fromJson(body.toString(), Organ.class);
                        organNameView.setText(organ.shortName);
                        organAddressView.setText(organ.address);
                        organLevelView.setText(organ.getGradeText());
                        final String url = organ.getPhoto();
                        // The image URL is Config.apiUrl, then the photo path, then the organ size
                        // suffix; the placeholder shows while loading and on error.
                        Glide.with(getApplicationContext()).load(Config.apiUrl + url + SysImageSizeConfig.OrganImage).placeholder(R.drawable.ngr_consult_photo_hospital)
                                .error(R.drawable.ngr_consult_photo_hospital)
                                .into(organImage);
                    } catch (JSONException e) {
                        // A parse error is only printed, and organ may stay null.
                        e.printStackTrace();
                    }
                }
            }
        });
        organInfoRequest.sendRequest();
    }


    private void loadProfessions() {
        FindValidOrganProfessionNewRequest request = new FindValidOrganProfessionNewRequest();
        request.method = "findValidOrganProfessionForMeetCenter";
        request.organId = organId;
        request.doctorId = AppSession.doctor.getDoctorId();
        // Flag 1 for consultType 4 or useFlag, otherwise 0; for example, consultType 2 with
        // useFlag false sends 0.
        if (consultType == 4 || useFlag) {
            request.flag = 1;
        } else {
            request.flag = 0;
        }


        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable rep) {
                mHintView.hideLoading();
                // An unchecked cast; the reply is stored in the field because the department
                // callbacks look up professions.get(selectedPosition).
                professions = (List<Profession>) rep;
                setupProfessionList(professions);
                // Restores the scroll only for a later row, since row 0 is already at the top.
                if (selectedPosition > 0) professionList.setSelectionFromTop(selectedPosition, 0);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                mHintView.hideLoading();
            }
        });
    }

    /**
     * Fetches one profession's departments; the code is kept in the callbacks to detect answers
     * for an old selection.
     */
    private void loadDepartments(final String professionCode) {


        FindValidDepartmentByDetailTypeRequest request = new FindValidDepartmentByDetailTypeRequest();
        request.organId = organId;

        request.depId = professionCode;
        // consultType 4 maps to type 2 and consultType 2 to type 1; any other value leaves type at
        // the request's default.
        if (consultType == 4) {
            request.type = 2;
        } else if (consultType == 2) {
            request.type = 1;
        }


        // An answer for a profession no longer selected is dropped, and a failure empties the
        // department list.
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable rep) {
                // For example, after tapping profession A then B, A's late answer finds
                // selectedPosition on B, the codes differ, and it is skipped.
                if (!TextUtils.equals(professionCode, professions.get(selectedPosition).getProfessionCode())) {
                    return;
                }
                // The reply is passed on as the Department list for the adapter.
                setupDepartmentList((DepartmentListResponse) rep);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                if (!TextUtils.equals(professionCode, professions.get(selectedPosition).getProfessionCode())) {
                    return;
                }
                // An empty list replaces the previous profession's departments, so stale rows are
                // not left showing.
                setupDepartmentList(new ArrayList<Department>());
                if (!TextUtils.isEmpty(msg)) {
                    // A toast appears only when the server sent a message.
                    ToastHelper.showShort(msg);
                }
            }
        });
    }


    private void setupActionBar() {
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_consult_selectdepartment));
        // The "no limit" action exists only for consultType 4 opened from "remoteClinic".
        if (consultType == 4 && fromType.equals("remoteClinic")) {
            mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(getResources().getString(R.string.ngr_consult_selectdepartment_no_limit)) {
                @Override
                public void onItemClick(View view) {

                    // The posted choice is a Department with deptId 0 and an empty name.
                    Department department = new Department();
                    department.setDeptId(0);
                    department.setName("");
                    EventBus.getDefault().post(department);

                    // The event is posted before the activities are finished.
                    ActivityStack.finishBetween(SelectHospistalForCCActivity.class, SelectDepartmentForCCActivity.class);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        // Adds nothing to the superclass behaviour.
        super.onStart();
    }

    private void setupDepartmentList(List<Department> items) {
        // Each row shows only the department name.
        departmentAdapter = new BaseRecyclerViewAdapter<Department>(items,
                R.layout.ngr_consult_item_selectdepartment_profession) {

            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, Department data) {
                TextView lbltext = holder.getView(R.id.lblprofession);
                lbltext.setText(data.getName());

                // Returns no child ids, so the row listener receives whole-row taps.
                return null;
            }
        };
        departmentAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Department>() {
            @Override
            public void onItemClick(View view, int position, Department data) {
                // The chosen department goes out on the default EventBus; consultType 2 then
                // finishes back to ConsultationCenterSelectHospistalActivity, and every other type
                // finishes back to SelectHospistalForCCActivity.
                EventBus.getDefault().post(data);
                if (consultType == 2) {
                    ActivityStack.finishBetween(ConsultationCenterSelectHospistalActivity.class, SelectDepartmentForCCActivity.class);
                } else {
                    ActivityStack.finishBetween(SelectHospistalForCCActivity.class, SelectDepartmentForCCActivity.class);
                }
            }
        });
        departmentRecycler.setAdapter(departmentAdapter);
    }

    private void setupProfessionList(final List<Profession> items) {
        // Built on the professions field; since it is only called with that field, it matches
        // items.
        professionAdapter = new PinnedListAdapter<Profession>(professions, R.layout.ngr_consult_item_profession_1, R.layout.ngr_consult_item_selectdepartment_profession) {
            @Override
            public ArrayList<Integer> bindDataToView(int position, View convertView, ViewGroup parent, int section) {
                TextView lbltext = ViewFinder.findCachedView(convertView, R.id.lblprofession);
                lbltext.setText(items.get(position).name);
                return null;
            }

            @Override
            public int getItemViewType(int position) {
                // The selected row gets view type 0 and every other row type 1, so after a tap
                // notifyDataSetChanged redraws the highlight.
                return position == selectedPosition ? 0 : 1;
            }

            @Override
            public boolean isItemViewTypePinned(int section) {
                // Only type 0, the selected row, is pinned.
                return section == 0;
            }
        };
        professionList.setAdapter(professionAdapter);
        professionList.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // The selection is updated before loadDepartments, so the stale-answer check
                // accepts this tap's reply and rejects earlier ones.
                selectedPosition = position;
                professionAdapter.notifyDataSetChanged();
                loadDepartments(items.get(position).getProfessionCode());
            }
        });
        // Loads the departments of the current selection; an empty profession list loads nothing
        // and leaves the department pane empty.
        if (CollectionUtils.isNotEmpty(items)) {
            loadDepartments(items.get(selectedPosition).getProfessionCode());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the organ card is handled here.
        if (v.getId() == R.id.llorgan) {
            if (organ == null) {
                return;
            }
            // Navigates by route with the loaded organ's own organId, not the intent value.
            ARouter.getInstance().build("/select/hospitalhome").
                    withInt("organId", organ.organId).navigation();
        }
    }

}
