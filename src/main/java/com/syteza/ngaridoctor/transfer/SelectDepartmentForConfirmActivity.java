/*
 * Lets the user pick a department within one organ, reached through start() with an organ id.
 * onCreate sets up a pinned profession list and a department RecyclerView, then loadProfessions
 * fetches the organ's professions. Once they arrive, showProfessions binds them, pins the entry at
 * selectedIndex and asks loadDepartments for that profession's departments. Clicking another
 * profession moves selectedIndex and reloads departments, and clicking a department routes to a
 * doctor list for it. selectedIndex is the shared state: the pinned row, the initial department
 * request and the stale-answer check in loadDepartments all read it.
 */
package com.syteza.ngaridoctor.transfer;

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
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.adapter.PinnedListAdapter;
import com.android.sys.component.adapter.ViewFinder;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.http.request.FindValidInHpOrganDepartmentRequest;
import com.syteza.ngaridoctor.http.request.FindValidInHpOrganProfessionTeamRequest;
import com.syteza.ngaridoctor.http.response.DepartmentListResponse;

import eh.entity.base.Department;
import eh.entity.base.Organ;
import eh.entity.base.Profession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectDepartmentForConfirmActivity extends SysFragmentActivity {
    BaseRecyclerViewAdapter<Department> departmentAdapter;
    private PinnedListAdapter<Profession> professionAdapter;
    private RecyclerView recyclerView;
    private PinnedSectionListView pinnedListView;
    private Organ organ;
    private int organId;
    /**
     * Business type sent with each department request and passed on to the doctor list as its
     * integer extra, so both screens use the same value.
     */
    private final int bussType = 1;

    /**
     * Position of the chosen profession in professions; it starts at 0, so the first profession is
     * chosen unless a matching professionCode moves it.
     */
    private int selectedIndex;
    private List<Profession> professions;
    /**
     * Optional intent extra; when it equals a profession's code, that profession starts selected.
     * start() puts only the organ id, so launches through start() begin at the first profession.
     */
    private String professionCode;

    /**
     * Only the organ id is passed; onCreate falls back to -1 when the extra is missing.
     */
    public static void start(Context context, int organId) {
        Intent intent = new Intent(context, SelectDepartmentForConfirmActivity.class);
        intent.putExtra("organId", organId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_hopital_specialist);
        professionCode = getIntent().getStringExtra("professionCode");
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerview);
        pinnedListView =(PinnedSectionListView) findViewById(R.id.mPinnedlist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.ItemDecoration decoration = new DividerDecoration(this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(decoration);
        organId = getIntent().getIntExtra("organId", -1);
        // Loading stays visible until the profession request finishes, whether it succeeds or
        // fails.
        mHintView.showLoading();
        setActionBarTitle();
        loadProfessions();

    }

    private void loadProfessions() {
        FindValidInHpOrganProfessionTeamRequest request = new FindValidInHpOrganProfessionTeamRequest();
        request.organId = organId;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable obj) {
                mHintView.hideLoading();
                List<Profession> data = (List<Profession>) obj;
                professions = data;
                // Takes the first profession whose code equals professionCode; if none matches,
                // selectedIndex keeps its previous value.
                if (!TextUtils.isEmpty(professionCode)) {
                    for (Profession profession : professions) {
                        if (profession.getProfessionCode().equals(professionCode)) {
                            selectedIndex = professions.indexOf(profession);
                            break;
                        }
                    }
                }
                showProfessions(professions);
                // Scrolls the chosen row to the top of the list, skipping index 0 because the list
                // already starts there. For example, a match at the third entry gives
                // selectedIndex 2 and setSelectionFromTop(2, 0).
                if (selectedIndex > 0) {
                    pinnedListView.setSelectionFromTop(selectedIndex, 0);
                }


            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int returnCode, String message) {
                // On failure no profession list is bound, so no departments are requested either.
                mHintView.hideLoading();
            }
        });
    }

    /**
     * Takes a profession id. A failure empties the department list, so no previous contents
     * remain, and shows the server's message. Answers for a profession no longer selected are
     * ignored.
     */
    private void loadDepartments(final int id) {
        FindValidInHpOrganDepartmentRequest request = new FindValidInHpOrganDepartmentRequest();
        request.organId = organId;
        request.id = id;
        request.bussType = bussType;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable obj) {
                // The click handler updates selectedIndex before the request goes out, so
                // comparing with the currently selected profession's id catches late answers.
                // After clicks on ids 5 then 7, the answer for 5 finds 7 selected and returns.
                if (id != professions.get(selectedIndex).id) {
                    return;
                }
                // showDepartments takes a List<Department>, so this response type is such a list
                // and is bound as is.
                DepartmentListResponse departmentListResponse = (DepartmentListResponse) obj;
                showDepartments(departmentListResponse);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int returnCode, String message) {
                if (id != professions.get(selectedIndex).id) {
                    return;
                }
                showDepartments(new ArrayList<Department>());
                if (!TextUtils.isEmpty(message)) {
                    ToastHelper.showShort(message);
                }
            }
        });
    }

    private void setActionBarTitle() {
        String title = getResources().getString(R.string.ngr_appoint_selectdepartment);
        mHintView.getActionBar().setTitle(title);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Builds a new adapter on every call and replaces the previous one on recyclerView, so each
     * profession change shows only its own departments.
     */
    private void showDepartments(final List<Department> data) {
        departmentAdapter = new BaseRecyclerViewAdapter<Department>(data, R.layout.ngr_appoint_item_selectdepartment_profession) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, Department item) {
                return bindDepartment(holder, position, item);
            }

            // Puts only the department name into the row, reusing the profession row layout.
            public ArrayList<Integer> bindDepartment(VH holder, int position, Department item) {
                TextView departMentTextView = (TextView) holder.findView(R.id.lblprofession);
                departMentTextView.setText(item.getName());
                return null;
            }
        };

        departmentAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object obj) {
                Department department = (Department) obj;
                openDoctorList(view, position, department);
            }

            // Routes to the doctor list for the department, passing the business type and a flag
            // that hides the date list; navigation uses this activity as context.
            public void openDoctorList(View view, int position, Department department) {
                com.alibaba.android.arouter.launcher.ARouter.getInstance()
                        .build("/select/doctorlistfordepart").withSerializable("KEY_DATA_SERIALIZABLE", department)
                        .withInt("KEY_DATA_INTEGER", Integer.valueOf(bussType)).withBoolean("mHideDateList", Boolean.valueOf(true))
                        .navigation(getActivity());
            }
        });
        recyclerView.setAdapter(departmentAdapter);

    }

    /**
     * The adapter reads the professions field, while row text and clicks read data; both are the
     * same list, since loadProfessions passes professions here.
     */
    private void showProfessions(final List<Profession> data) {
        professionAdapter = new PinnedListAdapter<Profession>(professions, R.layout.ngr_appoint_item_profession_1, R.layout.ngr_appoint_item_selectdepartment_profession) {
            @Override
            public int getItemViewType(int position) {
                if (position == selectedIndex) {
                    return 0;
                } else {
                    return 1;
                }
            }

            @Override
            public boolean isItemViewTypePinned(int viewType) {
                if (viewType == 0) {
                    return true;
                }
                return false;
            }

            // Despite the name, this binds the profession name into the row's label and returns
            // null instead of a list of ids.
            @Override
            public ArrayList<Integer> getClickableIds(int position, View cacheview, ViewGroup parent, int layoutResId) {
                TextView textView = (TextView) ViewFinder.findCachedView(cacheview, R.id.lblprofession);
                textView.setText(data.get(position).name);
                return null;
            }
        };

        pinnedListView.setAdapter(professionAdapter);

        pinnedListView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // notifyDataSetChanged makes the list ask for view types again, so the pin moves
                // to the clicked row before its departments are requested.
                selectedIndex = position;
                professionAdapter.notifyDataSetChanged();
                try {
                    int professionId = data.get(position).id;
                    loadDepartments(professionId);
                } catch (NumberFormatException e) {
                }
            }
        });
        // Loads departments for the initially selected profession; an empty profession list skips
        // this and leaves the department list empty.
        if (CollectionUtils.isNotEmpty(data)) {
            try {
                int professionId = data.get(selectedIndex).id;
                loadDepartments(professionId);
            } catch (NumberFormatException e) {
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the organ row is handled: with no organ set the click does nothing, otherwise the
        // hospital home opens for that organ's id.
        if (view.getId() == R.id.llorgan) {
            if (organ == null) {
                return;

            } else {
                com.alibaba.android.arouter.launcher.ARouter.getInstance()
                        .build("/select/hospitalhome").withInt("organId", Integer.valueOf(organ.getOrganId()))
                        .navigation(getActivity());
            }
        }
    }
}
