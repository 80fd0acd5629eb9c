/*
 * Lets the user pick a department of one organ for a clinic appointment. It shows the organ's
 * header card, loads the organ's professions into a pinned list, and loads the departments of the
 * selected profession into a recycler list. The fields selectedIndex and professions are shared by
 * the click handler and the request callbacks, so late answers for an earlier selection can be
 * detected and dropped. Choosing a department, or the "no limit" action, posts a Department on
 * EventBus and calls ActivityStack.finishBetween with the hospital and department activity
 * classes.
 */
package com.syteza.ngaridoctor.remoteclinic;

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

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.adapter.PinnedListAdapter;
import com.android.sys.component.adapter.ViewFinder;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.OrganInfoRequest;
import com.syteza.ngaridoctor.http.request.FindOrganDepartmentByDetailTypeRequest;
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

public class SelectDepartmentForClinicAppointActivity extends SysFragmentActivity{

    private RecyclerView departmentList;
    private TextView hospitalNameView;
    private TextView hospitalAddressView;
    private TextView hospitalLevelView;
    private ImageView hospitalImage;
    BaseRecyclerViewAdapter<Department> departmentAdapter;
    private LinearLayout organLayout;

    /**
     * Organ whose professions, departments and header are loaded; -1 if the launching intent
     * carried none.
     */
    private int organId;
    /**
     * Business type from the launcher; it decides the request's bussType and whether the "no
     * limit" action appears.
     */
    private int bussType;
    private String fromType;

    private Organ organ;
    private PinnedListAdapter<Profession> professionAdapter;
    private PinnedSectionListView professionList;
    private List<Profession> professions;
    /**
     * Position of the highlighted profession; it starts at 0 and is reused when the profession
     * list is rebuilt.
     */
    private int selectedIndex;

    /**
     * Puts the business type under "KEY_DATA_INTEGER", the key onCreate reads it back from.
     */
    public static void start(Context context, int organId, int bussType, String fromType) {
        Intent intent = new Intent(context, SelectDepartmentForClinicAppointActivity.class);
        intent.putExtra("organId", organId);
        intent.putExtra("fromType", fromType);
        intent.putExtra("KEY_DATA_INTEGER", bussType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewWithHintActionBar(R.layout.ngr_remoteclinic_activity_hopital_specialist);
        departmentList = (RecyclerView) findViewById(R.id.mRecyclerview);
        professionList = (PinnedSectionListView) findViewById(R.id.mPinnedlist);
        departmentList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        departmentList.setItemAnimator(new DefaultItemAnimator());
        departmentList.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        organId = getIntent().getIntExtra("organId", -1);
        // Without the extra the business type defaults to 4, which also enables the "no limit"
        // action when fromType is "remoteClinic".
        bussType = getIntent().getIntExtra("KEY_DATA_INTEGER", 4);
        // A missing fromType becomes an empty string, so later equals calls on it cannot throw.
        fromType = getIntent().getStringExtra("fromType") == null
                ? "" : getIntent().getStringExtra("fromType");

        // The loading state is cleared only by the profession request, on success or failure; the
        // organ request never touches it.
        mHintView.showLoading();

        initActionBar();
        loadProfessions();
        initOrganViews();
        // Runs after initOrganViews because its success callback writes into the header views
        // looked up there.
        loadOrganInfo();

    }

    private void initOrganViews() {
        hospitalImage = (ImageView) findViewById(R.id.imghospital);
        organLayout = (LinearLayout) findViewById(R.id.llorgan);
        organLayout.setVisibility(View.VISIBLE);
        organLayout.setOnClickListener(getOnClick());
        hospitalNameView = (TextView) findViewById(R.id.lblhospitalname);
        hospitalLevelView = (TextView) findViewById(R.id.lblhospitallevel);
        hospitalAddressView = (TextView) findViewById(R.id.lblhospitaladdress);
    }

    private void loadOrganInfo() {
        OrganInfoRequest orgInfoReq = new OrganInfoRequest(this, organId);
        // A failed organ lookup is ignored: the header keeps its layout defaults and organ stays
        // null, so header taps do nothing.
        orgInfoReq.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String msg) {
            }
        });

        orgInfoReq.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> entity) {
                // The raw response text must contain "code":200 before the body is parsed; any
                // other answer is dropped silently.
                if (entity.result.indexOf("\"code\":200") != -1) {
                    JSONObject orgJ;
                    try {
                        orgJ = new JSONObject(entity.result).getJSONObject("body");
                        organ = (Organ) JsonUtils.fromJson(orgJ.toString(), Organ.class);
                        hospitalNameView.setText(organ.shortName);
                        hospitalAddressView.setText(organ.address);
                        hospitalLevelView.setText(organ.getGradeText());
                        String photo = organ.getPhoto();
                        // The image URL joins the API base, the organ's photo path and the
                        // organ-image size suffix; the hospital placeholder shows while loading
                        // and on error.
                        Glide.with(getApplicationContext()).load(Config.apiUrl + photo + SysImageSizeConfig.OrganImage).placeholder(R.drawable.ngr_remoteclinic_photo_hospital)
                                .error(R.drawable.ngr_remoteclinic_photo_hospital).into(hospitalImage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        orgInfoReq.sendRequest();
    }

    /**
     * 加载科室
     */
    private void loadProfessions() {
        FindValidOrganProfessionNewRequest request = new FindValidOrganProfessionNewRequest();
        request.organId = organId;
        request.doctorId = AppSession.doctor.getDoctorId();
        request.method = "findValidOrganProfessionForCloud";
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                mHintView.hideLoading();

                // The result is cast unchecked to a profession list, and the adapter is built on
                // this field.
                professions = (List<Profession>) result;
                setupProfessionList(professions);

                // On a reload the list scrolls to keep the previously chosen profession in view;
                // on the first load the index is 0 and no scroll happens.
                if (selectedIndex > 0) {
                    professionList.setSelectionFromTop(selectedIndex, 0);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
                mHintView.hideLoading();
            }
        });

    }

    /**
     * Loads the departments under profession id and replaces the whole department list each time.
     * Answers for a profession no longer selected are dropped; a failed request empties the list.
     */
    private void loadDepartments(final int id) {

        FindOrganDepartmentByDetailTypeRequest request = new FindOrganDepartmentByDetailTypeRequest();
        request.organId = organId;
        // The doctor id here is parsed from a string session value, which throws
        // NumberFormatException if it is not numeric.
        request.doctorId = Integer.parseInt(AppSession.doctorId);
        request.id = id;
        // Business type 4 maps to request type 2 and 2 maps to 1; any other value leaves
        // request.bussType as the request object sets it.
        if (bussType == 4) {
            request.bussType = 2;
        } else if (bussType == 2) {
            request.bussType = 1;
        }
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
                    @Override
                    public void onSuccess(Serializable serializable) {
                        // Drops stale answers: if profession id 5 was tapped and then id 8, a late
                        // reply for 5 no longer matches the selected id 8 and is ignored.
                        if (id != professions.get(selectedIndex).id) {
                            return;
                        }
                        setupDepartmentList((DepartmentListResponse) serializable);
                    }
                },
                new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int i, String s) {
                        if (id != professions.get(selectedIndex).id) {
                            return;
                        }
                        // A failed request for the current profession clears the department list
                        // rather than leaving the previous profession's departments shown.
                        setupDepartmentList(new ArrayList<Department>());
                        if (!StringUtils.isEmpty(s)) {
                            ToastHelper.showShort(s);
                        }
                    }
                });
    }

    private void initActionBar() {
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_remoteclinic_selectdepartment));
        if (bussType == 4 && fromType.equals("remoteClinic")) {
            mHintView.getActionBar()
                    .addAction(new ActionbarFrameLayout.ActionItem2(getResources().getString(R.string.ngr_remoteclinic_selectdepartment_no_limit)) {
                        @Override
                        public void onItemClick(View view) {
                            // The "no limit" choice is sent as a department with id 0 and an empty
                            // name.
                            Department department = new Department();
                            department.setDeptId(0);
                            department.setName("");
                            EventBus.getDefault().post(department);
                            ActivityStack.finishBetween(SelectHospistalForRemoteClinicActivity.class, SelectDepartmentForClinicAppointActivity.class);
                        }
                    });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void setupDepartmentList(List<Department> departmentList) {

        // A new adapter is built on every load and replaces the previous one, so the view always
        // shows only the latest list.
        departmentAdapter = new BaseRecyclerViewAdapter<Department>(departmentList,R.layout.ngr_remoteclinic_item_selectdepartment_profession) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, Department item) {
                return bindDepartment(holder,position,item);
            }

            public ArrayList<Integer> bindDepartment(VH holder, int position, Department item) {
                ((TextView)holder.getView(R.id.lblprofession)).setText(item.getName());
                return null;
            }

        };
        departmentAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Department>() {
            @Override
            public void onItemClick(View view, int position, Department item) {

                onDepartmentClick(view,position,item);
            }

            public void onDepartmentClick(View view, int position, Department item) {
                EventBus.getDefault().post(item);
                ActivityStack.finishBetween(SelectHospistalForRemoteClinicActivity.class, SelectDepartmentForClinicAppointActivity.class);
            }
        });
        this.departmentList.setAdapter(departmentAdapter);
    }

    private void setupProfessionList(final List<Profession> professions) {
        // Built on the field while bindItemView reads the parameter; both are the same list
        // because the only caller passes the field.
        professionAdapter = new PinnedListAdapter<Profession>(this.professions,
                R.layout.ngr_remoteclinic_item_profession_1, R.layout.ngr_remoteclinic_item_selectdepartment_profession) {
            @Override
            public ArrayList<Integer> bindItemView(int position, View convertView, ViewGroup parent, int viewType) {
                final TextView lblName = (TextView) ViewFinder.findCachedView(convertView, R.id.lblprofession);
                lblName.setText(professions.get(position).name);
                return null;
            }

            @Override
            public int getItemViewType(int position) {
                // The selected row gets view type 0 and all others type 1, so notifyDataSetChanged
                // after a tap restyles both the old and the new selection.
                if (position == selectedIndex) {
                    return 0;
                }
                return 1;
            }

            @Override
            public boolean isItemViewTypePinned(int position) {
                // Only the first row is pinned as the section header.
                if (0 == position) {
                    return true;
                }

                return false;
            }
        };

        professionList.setAdapter(professionAdapter);
        professionList.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClickInternal(AdapterView<?> parent, View view, int position, long id) {
                // selectedIndex is updated before the request, so the stale check in
                // loadDepartments compares answers against the new selection.
                selectedIndex = position;
                professionAdapter.notifyDataSetChanged();
                loadDepartments(professions.get(position).id);
            }

        });
        // Loads departments for the current selection right away: position 0 on first load, or the
        // earlier index on a rebuild. With no professions, no request is made and the department
        // list is left as it was.
        if (CollectionUtils.isNotEmpty(professions)) {
            loadDepartments(professions.get(selectedIndex).id);
        }
    }

    @Override
    public void onClick(View v) {
        // A header tap opens the hospital home route for this organ, but only once the organ info
        // has loaded.
        if (v.getId() == R.id.llorgan) {
            if (organ == null)
                return;
            ARouter.getInstance().build("/select/hospitalhome").withInt("organId", organ.getOrganId()).navigation(getActivity());
            return;
        }
    }
}
