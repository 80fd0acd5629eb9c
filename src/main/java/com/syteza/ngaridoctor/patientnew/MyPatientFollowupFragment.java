/*
 * Shows a doctor's follow-up summary: subscribed form groups, follow-up modules, and chat
 * statistics with a ranking line, all filled from one network request. onCreateView builds the
 * views and adapters in initViews, then calls loadData; the success callback refills the two lists
 * in place, sets empty-state and entry-row visibility, and writes the statistics texts. The same
 * loadData runs again from onResume when forms were already loaded, and from EventBus string
 * events while the fragment is attached. The two header rows open the full form list or the
 * module-selection screen.
 */
package com.syteza.ngaridoctor.patientnew;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.SysListView;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.utils.EventStatistics;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.FindFormListAndModuleListRequest;
import com.syteza.ngaridoctor.http.response.FindFormListAndModuleListResponse;
import com.syteza.ngaridoctor.http.response.FindMyFormListResponse;
import com.syteza.ngaridoctor.patient.FindFormListActivity;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.RandomModelActivity;
import com.syteza.ngaridoctor.patient.data.MyPatientFollowUpAdapter;
import com.syteza.ngaridoctor.patient.data.MyPatientModleAdapter;
import com.syteza.ngaridoctor.patient.event.SelectPatientsEvent;
import com.ypy.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

public class MyPatientFollowupFragment extends SysFragment {
    NestedScrollView nestedScrollView;
    ImageView followupStatisticsImage;
    /**
     * Raised once per finished request, on success and on failure alike.
     */
    int loadCount;
    private ArrayList<FindMyFormListResponse> myFormList;
    private ArrayList myModuleList;
    private SysListView myFormListView;
    private RecyclerView moduleRecyclerView;
    private MyPatientFollowUpAdapter myFormAdapter;
    private MyPatientModleAdapter moduleAdapter;
    private TextView rankText, rankNumText, chatSumText, chatPatientSumText, thisMonthSumText, formListNumText, moduleTotalText;
    private LinearLayout formEmptyLayout, moduleEmptyLayout;
    private RelativeLayout myFormLayout, myFollowupModuleLayout;
    private ViewGroup.LayoutParams moduleListParams;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before loadData, because the callback writes into the lists, adapters
        // and views that it creates.
        View rootView = inflater.inflate(R.layout.ngr_patient_activity_mypatient_followup_new, container, false);
        initViews(rootView);
        loadData();
        return rootView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration here and unregistration in onDetach limit event delivery to
        // onEventMainThread to the attached period.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void init(Object obj) {
    }

    private void loadData() {
        FindFormListAndModuleListRequest request = new FindFormListAndModuleListRequest();
        // Integer.valueOf throws NumberFormatException if the session's doctor id is not a decimal
        // integer, and then no request is sent.
        request.doctId = Integer.valueOf(AppSession.doctorId);
        // The fixed counts 5 and 2 go to the server as modleNum and formNum.
        request.modleNum = 5;
        request.formNum = 2;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable resultObject) {
                FindFormListAndModuleListResponse rsp = (FindFormListAndModuleListResponse) resultObject;
                // The lists are cleared and refilled in place instead of being replaced, because
                // these same objects were passed to the adapters in initViews.
                // notifyDataSetChanged further down then redraws them.
                myFormList.clear();
                myModuleList.clear();
                myFormList.addAll(rsp.myFormList.list);
                myModuleList.addAll(rsp.myModuleList);
                // The form entry row is shown when there are several form groups, or a single
                // group holding more than one form. With exactly one group and one form it is
                // hidden; with no groups the empty layout shows instead.
                if (myFormList.size() > 0) {
                    formEmptyLayout.setVisibility(View.INVISIBLE);
                    if (myFormList.size() > 1) {
                        myFormLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (myFormList.get(0).formList.size() > 1) {
                            myFormLayout.setVisibility(View.VISIBLE);  //多个表单
                        } else {
                            myFormLayout.setVisibility(View.GONE);  //一个表单
                        }
                    }
                } else {  //没有订阅表单
                    formEmptyLayout.setVisibility(View.VISIBLE);
                    myFormLayout.setVisibility(View.GONE);
                }
                // The switch has only a default branch, so this block runs for every level value.
                switch (rsp.level) {
                    default:
                        if (myModuleList.size() > 0) {
                            moduleEmptyLayout.setVisibility(View.INVISIBLE);
                        } else {
                            moduleEmptyLayout.setVisibility(View.VISIBLE);
                        }
                        // The module entry row appears only for two or more modules, while the
                        // empty layout appears only for none.
                        if (myModuleList.size() > 1) {
                            myFollowupModuleLayout.setVisibility(View.VISIBLE);
                        } else {
                            myFollowupModuleLayout.setVisibility(View.GONE);
                        }
                        // Both the window width and getResources depend on an attached activity,
                        // so layout changes are skipped when the response arrives after detach.
                        if (getActivity() != null)
                        {
                            WindowManager wm = getActivity().getWindowManager();
                            int width = wm.getDefaultDisplay().getWidth();
                            if (myModuleList.size() == 1) {
                                // center the single module card horizontally
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                // Example: with a 1080px screen width and a space_560 value of
                                // 560px, leftMargin is (1080 - 560) / 2 = 260, which puts the
                                // single card in the middle.
                                params.leftMargin = (width - getResources().getDimensionPixelOffset(R.dimen.space_560)) / 2;
                                moduleRecyclerView.setLayoutParams(params);
                            } else {
                                // moduleListParams was saved in initViews before any change, so
                                // going from one module back to several restores the layout's
                                // original parameters.
                                moduleRecyclerView.setLayoutParams(moduleListParams);
                            }
                        }
                        loadCount++;
                        myFormAdapter.notifyDataSetChanged();
                        moduleAdapter.notifyDataSetChanged();
                        // Concatenating with "" turns the numeric sum into text. Passing a number
                        // directly to setText would be read as a string resource id.
                        chatPatientSumText.setText(rsp.followChatPatientSum + "");
                        rankText.setText(rsp.followChatRankText);
                        rankNumText.setVisibility(View.GONE);
                        // The rank text is split around the marker so the number after it can be
                        // shown on its own underlined view. For example, "X排名第3" gives ["X", "3"]:
                        // rankNumText shows "3" and rankText shows "X排名第". If the marker appears
                        // twice, or sits at the very end (split drops trailing empty strings,
                        // leaving one part), the length is not 2. The full text then stays in
                        // rankText and the number view stays hidden.
                        if (rsp.followChatRankText != null && rsp.followChatRankText.contains("排名第")) {
                            String[] ranks = rsp.followChatRankText.split("排名第");
                            if (ranks.length == 2) {
                                rankNumText.setVisibility(View.VISIBLE);
                                rankNumText.setText(ranks[1]);
                                rankText.setText(ranks[0] + "排名第");
                            }
                        }
                        chatSumText.setText(rsp.followChatSum + "");
                        thisMonthSumText.setText(rsp.followChatThisMonSum + "");
                        // When the total is zero the counter keeps whatever text it already had,
                        // such as from an earlier load.
                        if (rsp.myFormList.totalNum > 0) {
                            formListNumText.setText("(" + rsp.myFormList.totalNum + ")");
                        }
                        if (rsp.moduleTotalNum > 0) {
                            moduleTotalText.setText("全部");
                        }
                        break;
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int status, String errorMessage) {
                // On failure the lists, views and adapters are left exactly as they were.
                loadCount++;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        EventStatistics.onEvent(getActivity(), "NRD_Patient_FollowUpPV");
        // On the first resume, which follows onCreateView, this reload is skipped because the list
        // is still empty. Later resumes reload only when at least one form group is displayed.
        if (myFormList != null && myFormList.size() != 0) {
            loadData();  //重新请求数据
        }
    }


    private void initViews(View rootView) {
        myFormList = new ArrayList<>();
        myModuleList = new ArrayList<>();
        followupStatisticsImage = (ImageView) rootView.findViewById(R.id.iv_followup_statistics);
        moduleTotalText = (TextView) rootView.findViewById(R.id.tv_moduleTotalNum);
        formListNumText = (TextView) rootView.findViewById(R.id.tv_formListNum);
        nestedScrollView = (NestedScrollView) rootView.findViewById(R.id.nestedScrollView);
        chatPatientSumText = (TextView) rootView.findViewById(R.id.tv_followChatPatientSum);
        rankText = (TextView) rootView.findViewById(R.id.tv_followChatRankText);
        rankNumText = (TextView) rootView.findViewById(R.id.tv_followChatRankNum);
        // Makes the rank number draw underlined.
        rankNumText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        chatSumText = (TextView) rootView.findViewById(R.id.tv_followChatSum);
        thisMonthSumText = (TextView) rootView.findViewById(R.id.tv_followChatThisMonSum);
        myFormListView = (SysListView) rootView.findViewById(R.id.lv_myform);
        moduleRecyclerView = (RecyclerView) rootView.findViewById(R.id.lv_myfollowup_modle);
        moduleListParams = moduleRecyclerView.getLayoutParams();
        formEmptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_form_empty);
        myFormLayout = (RelativeLayout) rootView.findViewById(R.id.rl_myform);
        myFollowupModuleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_my_followupmodle);
        moduleEmptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_modle_empty);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Module cards scroll horizontally, which is why a single card needs the explicit
        // centering margin in loadData.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        moduleRecyclerView.setLayoutManager(linearLayoutManager);
        myFormAdapter = new MyPatientFollowUpAdapter(getActivity(), myFormList);
        moduleAdapter = new MyPatientModleAdapter(getActivity(), myModuleList, R.layout.ngr_patient_item_mypatient_followup_modle);
        myFormListView.setAdapter(myFormAdapter);
        moduleRecyclerView.setAdapter(moduleAdapter);
        myFormListView.setScrollbarFadingEnabled(true);


        myFormLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindFormListActivity.start(getActivity());
            }
        });

        myFollowupModuleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is built with null, zero and false for every argument and is only
                // passed on to RandomModelActivity.
                SelectPatientsEvent selectPatientsEvent = new SelectPatientsEvent(null, null, 0, null, false, 0);
                RandomModelActivity.startWithEvent(getActivity(), selectPatientsEvent);
            }
        });

    }


    /**
     * EventBus delivers String events here on the main thread. Only "updateform" and
     * "updateforminadapter" trigger a reload, and any other string is ignored.
     */
    public void onEventMainThread(String event) {
        if (event.equals("updateform") || event.equals("updateforminadapter")) {
            loadData();
        }
    }

}
