/*
 * Two-pane picker for one organ: a pinned list of professions, the departments of the selected
 * profession, and an organ info header above them. onCreate reads the intent extras, then starts
 * the profession request and the organ info request. When professions arrive, showProfessions
 * lists them and loads departments for selectedPosition, and each tap on a profession reloads the
 * departments. A tapped department is handed to a consumer service found by routePath, posted back
 * on EventBus, or opened in the doctor list for that department. selectedPosition is the shared
 * state that both lists and the department callbacks depend on.
 */
package com.syteza.ngaridoctor.select;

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
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.OrganInfoRequest;
import com.syteza.ngaridoctor.http.request.FindValidDepartmentOrganRequest;
import com.syteza.ngaridoctor.http.request.FindValidOrganProfessionNewRequest;
import com.syteza.ngaridoctor.http.response.DepartmentListResponse;
import com.syteza.ngaridoctor.moduleservice.SelectDepartmentConsumerService;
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

@Route(path = "/select/departlist")
public class SelectDepartmentActivity extends SysFragmentActivity {

    /**
     * Organ whose professions and departments are listed; -1 when the intent lacks the extra.
     */
    protected int organId;

    //咨询类型 1 转诊 2 会诊
    protected int professionType;
    /**
     * Professions from the last successful loadProfessions, indexed by selectedPosition and read
     * by the department callbacks to drop stale responses.
     */
    protected List<Profession> professions;
    protected PinnedSectionListView professionListView;

    BaseRecyclerViewAdapter<Department> departmentAdapter;
    private PinnedListAdapter<Profession> professionAdapter;

    private RecyclerView recyclerView;
    /*
    专科code
     */
    protected String professionCode;

    /**
     * 当前所选专科
     */
    protected int selectedPosition;
    private LinearLayout organLayout;
    /**
     * Null until the organ info request succeeds; until then onClick ignores taps on the header.
     */
    private Organ organ;
    private TextView hospitalNameView;
    private TextView hospitalLevelView;
    private TextView hospitalAddressView;
    private ImageView hospitalImageView;
    private boolean needDepartment; //是否点击科室后需要回传数据
    /**
     * ARouter path resolved to a SelectDepartmentConsumerService when a department is tapped; when
     * it is empty or null, the default selectDepartment handling runs.
     */
    private String routePath;
    private boolean hideHospital;//隐藏机构信息

    /**
     * @param professionType 1转诊 2会诊
     */
    public static void start(Context context, int organId, int professionType) {
        // Passes professionType under KEY_DATA_INTEGER, the same key onCreate and selectDepartment
        // read. Other extras keep their defaults, so the hospital header is shown and a tapped
        // department opens the doctor list.
        Intent intent = new Intent(context, SelectDepartmentActivity.class);
        intent.putExtra("organId", organId);
        intent.putExtra("KEY_DATA_INTEGER", professionType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_select_activity_hopital_specialist);
        // A profession code from the caller to preselect, matched against the loaded professions
        // in loadProfessions.
        professionCode = getIntent().getStringExtra("professionCode");

        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerview);
        professionListView = (PinnedSectionListView) findViewById(R.id.mPinnedlist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        organId = getIntent().getIntExtra("organId", -1);
        // Defaults to 4, the appointment case in loadProfessions.
        professionType = getIntent().getIntExtra("KEY_DATA_INTEGER", 4);
        needDepartment = getIntent().getBooleanExtra("needDepartment", false);
        routePath = getIntent().getStringExtra("routePath");
        hideHospital = getIntent().getBooleanExtra("hideHospital", false);


        // Only the profession request's callbacks hide the loading view.
        mHintView.showLoading();

        initTitle();
        loadProfessions();
        // The views are looked up here before loadOrganInfo runs, so its success listener has them
        // to fill.
        initHospitalViews();

        loadOrganInfo();
    }

    private void initHospitalViews() {
        hospitalImageView = (ImageView) findViewById(R.id.imghospital);
        organLayout = (LinearLayout) findViewById(R.id.llorgan);
        // hideHospital only skips making the header visible; the click listener is set either way.
        if (!hideHospital) {
            organLayout.setVisibility(View.VISIBLE);
        }

        organLayout.setOnClickListener(getOnClick());
        hospitalNameView = (TextView) findViewById(R.id.lblhospitalname);
        hospitalLevelView = (TextView) findViewById(R.id.lblhospitallevel);
        hospitalAddressView =(TextView) findViewById(R.id.lblhospitaladdress);

    }
    private void loadOrganInfo() {
        OrganInfoRequest organInfoRequest = new OrganInfoRequest(this, organId);
        // Failures are ignored, which leaves organ null and the header unfilled.
        organInfoRequest.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int responseCode, String message) {

            }
        });
        organInfoRequest.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> response) {
                // Checks the raw text for a 200 code before parsing, then maps the body object to
                // Organ.
                if (response.result.indexOf("\"code\":200") != -1) {
                    JSONObject object1 = null;
                    try {
                        object1 = new JSONObject(response.result);
                        JSONObject object = object1.getJSONObject("body");
                        organ = (Organ) JsonUtils.fromJson(object.toString(), Organ.class);
                        hospitalNameView.setText(organ.shortName);
                        hospitalAddressView.setText(organ.address);
                        hospitalLevelView.setText(organ.getGradeText());
                        String photo = organ.getPhoto();
                        // The image URL is the API base, then the organ photo path, then the organ
                        // image size suffix. The hospital placeholder shows while loading and on
                        // error.
                        Glide.with(getApplicationContext()).load(Config.apiUrl + photo + SysImageSizeConfig.OrganImage).placeholder(R.drawable.ngr_select_photo_hospital).error(R.drawable.ngr_select_photo_hospital).into(hospitalImageView);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        organInfoRequest.sendRequest();
    }



    /**
     * Chooses the service method from professionType: 1 for transfer, 2 for meet clinic and 4 for
     * appointment. Any other value uses the team variant, with the request's own professionType
     * set to 1. The assignment after the branches sets organId in every case.
     */
    public void loadProfessions() {
        FindValidOrganProfessionNewRequest request = new FindValidOrganProfessionNewRequest();
        if (professionType == 1) {
            request.organId = organId;
            request.method = "findValidOrganProfessionForTransfer";
        } else if (professionType == 2) {
            request.method = "findValidOrganProfessionForMeetClinic";
            request.organId = organId;
        } else if (professionType == 4) {
            request.method = "findValidOrganProfessionForAppoint";
            request.organId = organId;
        }else {
            request.method = "findValidOrganProfessionTeam";
            request.professionType = 1;
        }
        request.organId = organId;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                mHintView.hideLoading();
                professions = (List<Profession>) result;
                // Preselects the first profession whose code equals professionCode; with no match,
                // selectedPosition keeps its value, which is 0 on a fresh activity.
                if (!TextUtils.isEmpty(professionCode)) {
                    for (Profession p : professions) {
                        if (p.getProfessionCode().equals(professionCode)) {
                            selectedPosition = professions.indexOf(p);
                            break;
                        }
                    }
                }
                // An empty result shows a toast saying the organ has no departments configured,
                // and showProfessions then skips loading departments.
                if (!CollectionUtils.isNotEmpty(professions)) {
                    ToastHelper.showShort("该机构暂未配置科室");
                }
                showProfessions(professions);
                // Scrolls the preselected profession to the top; position 0 needs no scroll.
                if (selectedPosition > 0) {
                    professionListView.setSelectionFromTop(selectedPosition, 0);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int statusCode, String errorMsg) {
                mHintView.hideLoading();
            }
        });
    }

    /**
     * Requests the departments of one profession. bussType passes 1 or 2 through and sends 0 for
     * larger types, e.g. the default 4 becomes 0.
     */
    public void loadDepartments(final int professionId) {
        FindValidDepartmentOrganRequest request = new FindValidDepartmentOrganRequest();
        request.organId = organId;
        request.id = professionId;
        request.bussType = professionType > 2 ?0:professionType;

        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override public void onSuccess(Serializable result) {
                // Quick taps can start several requests. A reply for a profession that is no
                // longer selected is dropped, so an earlier, slower reply cannot replace the
                // current list.
                if (professionId != professions.get(selectedPosition).id) {
                    return;
                }
                showDepartments((DepartmentListResponse) result);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override public void onFail(int statusCode, String errorMsg) {
                if (professionId != professions.get(selectedPosition).id) {
                    return;
                }
                // A failure clears the department list and shows the server message when there is
                // one.
                showDepartments(new ArrayList<Department>());
                if (!StringUtils.isEmpty(errorMsg)) {
                    ToastHelper.showShort(errorMsg);
                }
            }
        });
    }

    private void initTitle() {
        // A title extra, when not empty, replaces the default title.
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_select_selectdepartment));
        if (!StringUtils.isEmpty(getIntent().getStringExtra("title"))) {
            mHintView.getActionBar().setTitle(getIntent().getStringExtra("title"));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    protected void showDepartments(List<Department> departments) {
        // A new adapter is built for each department list.
        departmentAdapter = new BaseRecyclerViewAdapter<Department>(departments, R.layout.ngr_select_item_selectdepartment_profession) {
            @Override
            public ArrayList bindDataToView(VH viewHodler, int position, Department department) {
                return bindDepartment(viewHodler, position, department);
            }

            public ArrayList<Integer> bindDepartment(VH viewHodler, final int position, final Department department) {
                TextView lblprofession = (TextView) viewHodler.getView(R.id.lblprofession);
                lblprofession.setText(department.getName());
                return null;
            }
        };

        departmentAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Department>() {
            @Override
            public void onItemClick(View view, int position, Department department) {

                if(StringUtils.isEmpty(routePath)){
                    selectDepartment(department);
                }else{
                    // A consumer service registered at routePath is asked first. If it is missing,
                    // or selectConsumed returns false, the default selectDepartment handling runs.
                    SelectDepartmentConsumerService service = (SelectDepartmentConsumerService) ARouter.getInstance().build(routePath).navigation();
                    if(service == null || service.selectConsumed(department) == false){
                        selectDepartment(department);
                    }
                }
            }
        });

        recyclerView.setAdapter(departmentAdapter);

    }

    /**
     * With needDepartment, the department is posted on EventBus and the screen closes. Otherwise
     * the doctor list opens for it, with the caller's KEY_DATA_INTEGER value (default 4) and the
     * date list not hidden.
     */
    public void selectDepartment(Department department){
        if (needDepartment) {
            EventBus.getDefault().post(department);
            finish();
        } else {
            ARouter.getInstance().build("/select/doctorlistfordepart").
                    withSerializable("KEY_DATA_SERIALIZABLE", department).withInt("KEY_DATA_INTEGER", getIntent().getIntExtra("KEY_DATA_INTEGER", 4)).
                    withBoolean("mHideDateList",false).
                    navigation(getActivity());
        }
    }

    protected void showProfessions(final List<Profession> professions) {
        professionAdapter = new PinnedListAdapter<Profession>(this.professions, R.layout.ngr_select_item_profession_1,
                R.layout.ngr_select_item_selectdepartment_profession) {
            @Override
            public boolean isItemPinned(int position) {
                // Only the first row is pinned.
                return position == 0;
            }

            @Override
            public int getItemViewType(int position) {
                // The selected row uses the first layout (type 0) and every other row the second,
                // so after a tap notifyDataSetChanged redraws the selection with its own layout.
                if (position == selectedPosition) {
                    return 0;
                } else {
                    return 1;
                }
            }

            @Override
            public ArrayList<Integer> getClickableIds(int position, View convertView, ViewGroup parent, int viewType) {
                // Binds the profession name into the row's cached label; returns no clickable ids.
                TextView lblprofession = (TextView) ViewFinder.findCachedView(convertView, R.id.lblprofession);
                lblprofession.setText(professions.get(position).name);
                return null;
            }
        };


        professionListView.setAdapter(professionAdapter);

        professionListView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClickInternal(AdapterView<?> parent, View view, final int position, long l) {
                // selectedPosition changes before the request, so the check in loadDepartments
                // accepts only this profession's reply.
                selectedPosition = position;
                professionAdapter.notifyDataSetChanged();
                loadDepartments(professions.get(position).id);
            }
        });
        // Loads departments for the preselected profession, which is index 0 unless professionCode
        // matched another.
        if (CollectionUtils.isNotEmpty(professions)) {
            loadDepartments(professions.get(selectedPosition).id);
        }

    }

    @Override public void onClick(View v) {
        int id = v.getId();
        // Opens the hospital home page for the loaded organ; taps before the organ info arrives do
        // nothing.
        if (id == R.id.llorgan) {
            if (organ == null) {
                return;
            }
            ARouter.getInstance().build("/select/hospitalhome").withInt("organId",organ.getOrganId()).navigation(getActivity());
        }
    }
}
