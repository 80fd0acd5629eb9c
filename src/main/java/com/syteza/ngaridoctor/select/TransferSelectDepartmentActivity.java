/*
 * Shows one organ's professions in a pinned list and, for the chosen profession, its departments
 * in a recycler list, with the organ's header and an optional doctor search above. start packs the
 * organ id, business type, search source, return mode and title into the intent. onCreate reads
 * them and sends the profession and organ-info requests. The profession reply builds the list and
 * loads departments for selectedProfessionIndex. Each tap moves that index and reloads. Department
 * replies are dropped unless they match the profession selected now. Picking a department either
 * posts it on the event bus and finishes, or opens a doctor list.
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
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.http.request.FindValidDepartmentOrganRequest;
import com.syteza.ngaridoctor.http.request.FindValidOrganProfessionNewRequest;
import com.syteza.ngaridoctor.http.response.DepartmentListResponse;
import com.syteza.ngaridoctor.search.SearchDocForTransferCenter;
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
 * 选择科室&专业
 */
public class TransferSelectDepartmentActivity extends
        SysFragmentActivity {
    /**
     * 搜索来源：转诊中心或普通转诊
     */
    public enum SearchFrom {
        /**
         * Only TRANSFER_CENTER shows the search bar and sets searchType to 1. TRANSFER_ORDINARY
         * hides it. A missing extra leaves both fields as inflated.
         */
        TRANSFER_CENTER,
        TRANSFER_ORDINARY
    }

    /**
     * 科室列表
     */
    private PinnedListAdapter<Profession> professionAdapter;
    /**
     * Holds -1 when the intent has no "organId". The same value goes into the organ-info,
     * profession and department requests.
     */
    protected int organId;
    /**
     * Null until the first profession reply arrives. Department callbacks index into it with
     * selectedProfessionIndex.
     */
    protected List<Profession> professions;
    protected PinnedSectionListView professionListView;
    protected String professionCode;
    /**
     * Position of the highlighted, pinned profession row. It starts at 0 and is set by a
     * professionCode match or a tap. Department callbacks read it to discard replies for an
     * earlier selection.
     */
    protected int selectedProfessionIndex;
    private RecyclerView departmentRecyclerView;


    /**
     * Replaced with a new adapter on every showDepartments call, not updated in place.
     */
    BaseRecyclerViewAdapter<Department> departmentAdapter;

    private TextView hospitalNameView;
    private TextView hospitalLevelView;
    private TextView hospitalAddressView;
    private ImageView hospitalImageView;

    private LinearLayout organLayout;
    private LinearLayout searchLayout;
    /**
     * Stays null until the organ-info request succeeds. onClick ignores header taps until then.
     */
    private Organ organ;

    private SearchFrom searchFrom;

    /**
     * Stays 0 unless the source is TRANSFER_CENTER, and is passed to the doctor search screen.
     */
    private int searchType;
    /**
     * Defaults to 4 when the intent lacks "KEY_DATA_INTEGER". Only its clamped form is sent with
     * department requests.
     */
    protected int businessType;
    /**
     * When true, the picked department is returned through the event bus instead of opening a
     * doctor list.
     */
    private boolean needDepartment;

    /**
     * The extra keys must match those read in onCreate. "KEY_DATA_INTEGER" is read again in
     * onDepartmentSelected and forwarded to the doctor list.
     */
    public static void start(Context context, int organId, int businessType, SearchFrom searchFrom, boolean needDepartment, String title) {
        Intent intent = new Intent(context, TransferSelectDepartmentActivity.class);
        intent.putExtra("organId", organId);
        intent.putExtra("KEY_DATA_INTEGER", businessType);
        intent.putExtra("searchFrom", searchFrom);
        intent.putExtra("needDepartment", needDepartment);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the session disallows this activity, no layout is set and no request is sent.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        setContentViewWithHintActionBar(R.layout.ngr_appoint_select_activity_hopital);
        // May be null, because start never puts it. Then no row is preselected and the first
        // profession is used.
        professionCode = getIntent().getStringExtra("professionCode");

        departmentRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerview);
        professionListView = (PinnedSectionListView) findViewById(R.id.mPinnedlist);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        departmentRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        departmentRecyclerView.setItemAnimator(new DefaultItemAnimator());
        departmentRecyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));

        organId = getIntent().getIntExtra("organId", -1);
        businessType = getIntent().getIntExtra("KEY_DATA_INTEGER", 4);
        searchFrom = (SearchFrom) getIntent().getSerializableExtra("searchFrom");
        needDepartment = getIntent().getBooleanExtra("needDepartment", false);

        // Either profession callback hides this. The organ-info request never touches the loading
        // hint.
        mHintView.showLoading();

        // The search bar and title are set up from the extras read just above, so these calls must
        // follow them.
        updateSearchVisibility();
        initTitle();
        loadProfessions();

        // The header views are looked up before the organ request is sent, so its success callback
        // can write into them.
        initOrganViews();
        loadOrganInfo();
    }

    private void updateSearchVisibility() {
        if (searchFrom == SearchFrom.TRANSFER_CENTER) {
            searchLayout.setVisibility(View.VISIBLE);
            // Makes the search entry clickable so its taps reach the llsearchdoc branch of onClick
            // with searchType 1.
            setClickableItems(R.id.llsearchdoc);
            searchType = 1;
        } else if (searchFrom == SearchFrom.TRANSFER_ORDINARY) {
            searchLayout.setVisibility(View.GONE);
        }
    }

    private void initOrganViews() {
        hospitalImageView = (ImageView) findViewById(R.id.imghospital);
        organLayout = (LinearLayout) findViewById(R.id.llorgan);
        organLayout.setVisibility(View.VISIBLE);
        // Header taps go to onClick, which opens the hospital page once organ is loaded.
        organLayout.setOnClickListener(getOnClick());
        hospitalNameView = (TextView) findViewById(R.id.lblhospitalname);
        hospitalLevelView = (TextView) findViewById(R.id.lblhospitallevel);
        hospitalAddressView = (TextView) findViewById(R.id.lblhospitaladdress);
    }

    private void loadOrganInfo() {
        OrganInfoRequest request = new OrganInfoRequest(this, organId);
        // Failure is ignored: the header keeps its inflated text and organ stays null.
        request.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String msg) {

            }
        });
        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> response) {
                // The raw text is checked for the exact substring "code":200 before parsing. So
                // {"code":200,...} is accepted, but {"code": 200,...} with a space is not, and the
                // header then stays unfilled.
                if (response.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject json = new JSONObject(response.result);
                        json = json.getJSONObject("body");
                        organ = JsonUtils.fromJson(json.toString(), Organ.class);
                        hospitalNameView.setText(organ.shortName);
                        hospitalAddressView.setText(organ.address);
                        hospitalLevelView.setText(organ.getGradeText());
                        String photo = organ.getPhoto();
                        // The image URL joins Config.apiUrl, the organ's photo value and the organ
                        // size suffix. The hospital placeholder is shown while loading and on
                        // error.
                        Glide.with(getApplicationContext())
                                .load(Config.apiUrl + photo + SysImageSizeConfig.OrganImage)
                                .placeholder(R.drawable.ngr_appoint_select_photo_hospital)
                                .error(R.drawable.ngr_appoint_select_photo_hospital)
                                .into(hospitalImageView);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        request.sendRequest();
    }

    public void loadProfessions() {
        FindValidOrganProfessionNewRequest request = new FindValidOrganProfessionNewRequest();
        // Selects the transfer-specific profession query on the server.
        request.method = "findValidOrganProfessionForTransfer";
        request.organId = organId;

        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable obj) {
                mHintView.hideLoading();
                professions = (List<Profession>) obj;
                // Preselects the first profession whose code equals professionCode, by position.
                // With no match the index keeps its earlier value, 0 on first load.
                if (!TextUtils.isEmpty(professionCode)) {
                    for (Profession profession : professions) {
                        if (profession.getProfessionCode().equals(professionCode)) {
                            selectedProfessionIndex = professions.indexOf(profession);
                            break;
                        }
                    }
                }
                // An empty list still goes through showProfessions, which then skips the
                // department load.
                if (!CollectionUtils.isNotEmpty(professions)) {
                    ToastHelper.showShort("该机构暂未配置科室");
                }
                showProfessions(professions);

                // Index 0 is already the top row, so scrolling is only needed past it.
                if (selectedProfessionIndex > 0) {
                    professionListView.setSelectionFromTop(selectedProfessionIndex, 0);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errCode, String errMsg) {
                mHintView.hideLoading();
            }
        });
    }

    public void loadDepartments(final int professionId) {
        FindValidDepartmentOrganRequest request = new FindValidDepartmentOrganRequest();
        request.organId = organId;
        request.id = professionId;
        // 业务类型大于2时按0查询
        request.bussType = businessType > 2 ? 0 : businessType;

        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable obj) {
                // Guards against stale replies. If the user taps profession B while A's request is
                // pending, A's reply compares A's id with B's and is dropped.
                if (professionId != professions.get(selectedProfessionIndex).id) {
                    return;
                }
                showDepartments((DepartmentListResponse) obj);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errCode, String errMsg) {
                if (professionId != professions.get(selectedProfessionIndex).id) {
                    return;
                }
                // A failure clears the department list with an empty one rather than leaving the
                // last profession's departments shown.
                showDepartments(new ArrayList<Department>());
                if (!StringUtils.isEmpty(errMsg)) {
                    ToastHelper.showShort(errMsg);
                }
            }
        });
    }

    /**
     * The default string resource is the title unless the intent carries a non-empty "title"
     * extra.
     */
    private void initTitle() {
        mHintView
                .getActionBar()
                .setTitle(
                        getResources()
                                .getString(R.string.ngr_appoint_select_department));
        if (!StringUtils.isEmpty(getIntent().getStringExtra("title"))) {
            mHintView.getActionBar().setTitle(getIntent().getStringExtra("title"));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected void showDepartments(List<Department> departments) {
        // Each department row shows only the department name, and a tap hands it to
        // onDepartmentSelected.
        departmentAdapter = new BaseRecyclerViewAdapter<Department>(departments, R.layout.ngr_appoint_select_item_selectdepartment_profession) {
            @Override
            public ArrayList<Integer> bindDataToView(BaseRecyclerViewAdapter.VH h, int position, Department department) {
                TextView textView = (TextView) h.getView(R.id.lblprofession);
                textView.setText(department.getName());
                return null;
            }
        };
        departmentAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Department>() {
            @Override
            public void onItemClick(View view, int position, Department department) {
                onDepartmentSelected(department);
            }
        });

        departmentRecyclerView.setAdapter(departmentAdapter);
    }

    /**
     * With needDepartment, the department is posted to the default EventBus for whichever screen
     * subscribes, and this activity closes. Otherwise the doctor list opens with the department,
     * isReceive true, the intent's business type (default 4) and the date list shown.
     */
    public void onDepartmentSelected(Department department) {
        if (needDepartment) {
            EventBus.getDefault().post(department);
            finish();
        } else
            ARouter
                    .getInstance().build("/select/doctorlistfordepart")
                    .withSerializable("KEY_DATA_SERIALIZABLE", department)
                    .withBoolean("isReceive", true)
                    .withInt("KEY_DATA_INTEGER", Integer.valueOf(getIntent().getIntExtra("KEY_DATA_INTEGER", 4)))
                    .withBoolean("mHideDateList", Boolean.valueOf(false))
                    .navigation(getActivity());
    }

    protected void showProfessions(final List<Profession> professionList) {
        professionAdapter = new PinnedListAdapter<Profession>(professions, R.layout.ngr_appoint_select_item_profession_1,
                R.layout.ngr_appoint_select_item_selectdepartment_profession) {
            @Override
            public ArrayList<Integer> getClickableIds(int position, View convertView, ViewGroup parent, int viewType) {
                // Row text is bound here from professionList at the given position.
                TextView textView = (TextView) ViewFinder.findCachedView(convertView, R.id.lblprofession);
                Profession profession = professionList.get(position);
                textView.setText(profession.name);
                return null;
            }

            @Override
            public int getItemViewType(int position) {
                // Only the selected row gets view type 0, which isItemViewTypePinned marks as
                // pinned. Every other row is type 1.
                if (position == selectedProfessionIndex)
                    return 0;
                else
                    return 1;
            }

            @Override
            public boolean isItemViewTypePinned(int viewType) {
                return viewType == 0;
            }
        };

        professionListView.setAdapter(professionAdapter);
        professionListView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // The index is updated before loadDepartments, so the stale-reply check compares
                // against the new selection. The data-set change makes view types be recomputed,
                // which moves the pin to this row.
                selectedProfessionIndex = position;
                professionAdapter.notifyDataSetChanged();
                loadDepartments(professionList.get(position).id);
            }
        });
        // Loads departments for the preselected or first profession. It is skipped on an empty
        // list, where get would throw.
        if (CollectionUtils.isNotEmpty(professionList))
            loadDepartments(professionList.get(selectedProfessionIndex).id);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llorgan) {
            // Before organ info has loaded there is no organ id to pass, so the tap does nothing.
            if (organ == null) {
                return;
            }
            ARouter
                    .getInstance().build("/select/hospitalhome")
                    .withInt("organId", Integer.valueOf(organ.getOrganId()))
                    .navigation(getActivity());
        } else if (id == R.id.llsearchdoc) {
            // searchType is 1 for the transfer centre and 0 otherwise. It is only reachable when
            // the search bar was made clickable.
            SearchDocForTransferCenter.start(TransferSelectDepartmentActivity.this, searchType);
        }
    }
}
