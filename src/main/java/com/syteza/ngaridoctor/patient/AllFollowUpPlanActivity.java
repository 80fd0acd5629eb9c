/*
 * Shows one patient's follow-up plans in a pull-to-refresh list, fetching them from the server ten
 * at a time, and offers a bottom dialog for choosing or creating a plan. The patient and the
 * manager flag arrive as intent extras. onCreate reads them, builds the empty view, wires the list
 * and starts the first load. Every fetch appends into the followPlans list that the adapter also
 * holds, and finishLoading then picks between content and empty view and clears the load-more
 * guard. A generation counter, bumped on pull-to-refresh, lets replies from before the refresh be
 * dropped, and an event-bus message forces a full reload.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.sys.DevelopmentEnvironment;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.response.FollowFindPlanListByMpidResponse;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.patient.data.AllFollowUpPlanAdapter;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.patient.widget.CreateModelDialog;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.utils.EnvironmentSwitcher;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.mpi.FollowPlan;
import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理计划列表界面的Activity
 */
public class AllFollowUpPlanActivity extends SysFragmentActivity {
    private LinearLayoutManager layoutManager;
    RefreshHandler refreshHandler;
    private PtrClassicFrameLayout refreshFrame;
    private int pageIndex = 0;
    /**
     * True while a load-more request is in flight. It is set in onLoadMore and cleared in
     * finishLoading on both success and error, so repeated scroll triggers send only one request
     * at a time.
     */
    private boolean loadingMore;
    /**
     * Bumped on each pull-to-refresh. loadPlans captures it, and its callbacks ignore any reply
     * whose captured value no longer matches, so a page from before the refresh is never appended
     * to the cleared list.
     */
    private int loadGeneration;
    private AllFollowUpPlanAdapter adapter;
    private ArrayList<FollowPlan> followPlans;
    private boolean isManager;
    private View emptyView;
    List pendingPlans = new ArrayList();
    private Patient patient;
    /**
     * Holds the server's last canCreateNew flag, which drives whether the add-plan button is
     * shown.
     */
    private boolean canCreateNew=false;
    private CreateModelDialog createModelDialog;
    private Button addPlanButton;
    private TextView titleView;
    private TextView knowRegisterView;
    private TextView knowPrognosticsView;

    /**
     * 跳转至管理计划列表界面
     *
     * @param context 跳转前的Activity的context
     * @param patient 要进行新建管理计划操作的患者
     */
    public static void start(Context context, Patient patient) {
        Intent intent = new Intent(context, AllFollowUpPlanActivity.class);
        intent.putExtra("patient", patient);
        context.startActivity(intent);
    }

    /**
     * Same as start but also passes isManager, which switches the empty view to the variant with
     * two help links.
     */
    public static void startForManager(Context context, Patient patient, boolean flag) {
        Intent intent = new Intent(context, AllFollowUpPlanActivity.class);
        intent.putExtra("patient", patient);
        intent.putExtra("isManager", flag);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_patient_activity_all_followup_list, R.id.topbar_fragment, -1);
        // If the login check fails, onCreate returns before any field or view is set up.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        // Must run before initEmptyView, which reads isManager, and before loadPlans, which needs
        // the patient's id.
        loadArguments();
        titleView = (TextView) findViewById(R.id.title);
        followPlans = new ArrayList<>();
        List<Patient> patients = new ArrayList<>();
        patients.add(patient);

        initEmptyView();
        addPlanButton = (Button) findViewById(R.id.btn_add_plan);

        // Creates refreshHandler and adapter, which loadPlans uses, so it has to come before the
        // first load.
        initRecyclerView();
        loadPlans(0, true);
        // Registers for InformRefreshEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        addPlanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap. Its listener dismisses it and opens either
                // the template picker or the blank plan form for this patient.
                createModelDialog = new CreateModelDialog(AllFollowUpPlanActivity.this, R.style.create_model_dialog, new CreateModelDialog.OnDialogClickListener() {

                    @Override
                    public void onClick(View view) {
                        int i = view.getId();
                        if (i == R.id.tv_select) {
                            RandomModelActivity.startWithPatient(AllFollowUpPlanActivity.this, patient);
                            createModelDialog.dismiss();
                        } else if (i == R.id.tv_create) {
                            createModelDialog.dismiss();
                            AddFollowUpActivity.start(AllFollowUpPlanActivity.this, patient);
                        } else if (i == R.id.tv_cancel) {
                            createModelDialog.dismiss();
                        }
                    }
                });
                // The window attributes are changed after show(), which stretches the dialog to
                // the full display width and pins it to the bottom over a transparent background.
                createModelDialog.show();
                Window window = createModelDialog.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = getWindowManager().getDefaultDisplay().getWidth();
                layoutParams.height = createModelDialog.getWindow().getAttributes().height;
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                window.setAttributes(layoutParams);
                window.setBackgroundDrawableResource(R.color.transparent);
            }
        });
    }

    /**
     * Inflated with no parent; it is handed to the hint frame only when a load leaves the list
     * empty.
     */
    private void initEmptyView(){
        if(isManager){
            emptyView = LayoutInflater.from(this).inflate(R.layout.ngr_patient_layout_empty_followuplist,null,false);
            knowRegisterView = (TextView) emptyView.findViewById(R.id.tv_know_register);
            knowPrognosticsView = (TextView) emptyView.findViewById(R.id.tv_know_prognostics);
            knowRegisterView.setOnClickListener(mNoDoubleClickListener);
            knowPrognosticsView.setOnClickListener(mNoDoubleClickListener);
        }else {
            emptyView = LayoutInflater.from(this).inflate(R.layout.layout_emptyview_nofollowup,null,false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadArguments() {
        Intent intent = getIntent();
        patient = (Patient) intent.getSerializableExtra("patient");
        isManager = intent.getBooleanExtra("isManager", false);

    }

    /**
     * 对后台请求计划数据
     */
    public void loadPlans(int offset, final boolean showProgress) {
        final int generation = loadGeneration;
        ApiClient.getInstance().create(PatientExtraHttpApi.class).findPlanListWithName(patient.getMpiId(), Integer.valueOf(AppSession.doctorId), offset, 10)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<FollowFindPlanListByMpidResponse>(){
                    @Override
                    public void onNext(@NonNull FollowFindPlanListByMpidResponse followFindPlanListByMpidResponse) {
                        // This reply started before a pull-to-refresh, so it is dropped to keep
                        // old rows out of the cleared list.
                        if (generation != loadGeneration) {
                            return;
                        }
                        ArrayList<FollowPlan> planList = followFindPlanListByMpidResponse.followPlanList;

                        canCreateNew=followFindPlanListByMpidResponse.canCreateNew;
                        if(canCreateNew)
                        {
                            addPlanButton.setVisibility(View.VISIBLE);
                        }else {
                            addPlanButton.setVisibility(View.GONE);
                        }
                        Log.i("size",planList.size() + "");
                        // A short page marks the end. With 23 plans, offsets 0, 10 and 20 return
                        // 10, 10 and 3, and the page of 3 turns load-more off. A total that is an
                        // exact multiple of ten needs one more, empty, page.
                        if (planList.size() < 10){
                            refreshHandler.setLoadMoreEnabled(false);
                        }
                        // Appended before finishLoading so that its empty check counts the new
                        // rows.
                        followPlans.addAll(planList);
                        finishLoading();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (generation != loadGeneration) {
                            return;
                        }
                        finishLoading();
                    }
                });
        // Called after subscribing; the spinner is replaced when finishLoading runs.
        if(showProgress){
            refreshHandler.getHintViewFrame().showLoading();
        }

    }

    private void initRecyclerView() {
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the shared list and bumps the generation so pending replies are ignored.
                // It then re-enables load-more, which an earlier short page may have turned off,
                // and reloads from offset 0 without the spinner.
                followPlans.clear();
                loadGeneration++;
                adapter.notifyDataSetChanged();
                refreshHandler.setLoadMoreEnabled(true);
                loadPlans(0, false);
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                // The offset equals the number of rows already held, so the next page starts right
                // after them.
                loadPlans(followPlans.size(), false);
            }
        });
        RecyclerView recyclerView = refreshHandler.getRecyclerView();
        // The adapter keeps the same followPlans list, so every clear or addAll in this class is
        // followed by notifyDataSetChanged.
        adapter = new AllFollowUpPlanAdapter(this, followPlans, R.layout.ngr_patient_item_allfollowup_list, patient);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);
        recyclerView.setVerticalScrollBarEnabled(false);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_know_register) {
            StringBuffer url = null;
            // The URL is built only when Config.chatUrl is set and both the login mobile and
            // doctorId are non-empty. Otherwise url stays null and nothing opens.
            if (Config.chatUrl != null) {
                String password = null;
                if(LoginManager.getInstance().getPassword() != null)
                password = LoginManager.getInstance().getPassword();
                String userName = LoginManager.getInstance().getMobile();
                String doctorId = AppSession.doctorId;
                if ((!StringUtils.isEmpty(userName))
                    && ((!StringUtils.isEmpty(doctorId)))) {
                    url = new StringBuffer(
                        Config.chatUrl);
                    url.append("patientreport.html?");
                    url.append("un=");
                    url.append(userName);
                    if (password != null) {
                        url.append("&psd=");
                        // Encoded so that characters in the password cannot break the query
                        // string.
                        url.append(Uri.encode(password));
                    }
                    url.append("&accessToken=");
                    url.append(LoginManager.getInstance().getAccessToken());
                    url.append("&doctorId=");
                    url.append(doctorId);
                    // prmtCode depends on the current build environment; any environment not
                    // listed gets no prmtCode parameter.
                    if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Release)) {
                        url.append("&prmtCode=");
                        url.append("0001");
                    } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Test)) {
                        url.append("&prmtCode=");
                        url.append("00015");
                    } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.PreRelease)) {
                        url.append("&prmtCode=");
                        url.append("0001");
                    } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Nnzhys)) {
                        url.append("&prmtCode=");
                        url.append("0001");
                    }

                }
            }

            if (url != null)
                WebViewActivity.start(getActivity(), url.toString(), getString(R.string.ngr_patient_no_management_plan_register));
        } else if (i == R.id.tv_know_prognostics) {
            StringBuffer url = null;
            if (Config.chatUrl != null) {
                String password = null;
                if(LoginManager.getInstance().getPassword() != null)
                password = LoginManager.getInstance().getPassword();
                String userName = LoginManager.getInstance().getMobile();
                String doctorId = AppSession.doctorId;
                if ((!StringUtils.isEmpty(userName))
                    && ((!StringUtils.isEmpty(doctorId)))) {
                    url = new StringBuffer(
                        Config.chatUrl);
                    url.append("prediagnose.html?");
                    url.append("un=");
                    url.append(userName);
                    if (password != null) {
                        url.append("&psd=");
                        url.append(Uri.encode(password));
                    }
                    url.append("&accessToken=");
                    url.append(LoginManager.getInstance().getAccessToken());
                    url.append("&doctorId=");
                    url.append(doctorId);
                    if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Release)) {
                        url.append("&prmtCode=");
                        url.append("0002");
                    } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Test)) {
                        url.append("&prmtCode=");
                        url.append("00016");
                    } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.PreRelease)) {
                        url.append("&prmtCode=");
                        url.append("0002");
                    } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Nnzhys)) {
                        url.append("&prmtCode=");
                        url.append("0002");
                    }

                }
            }

            if (url != null)
                WebViewActivity.start(getActivity(), url.toString(), getString(R.string.ngr_patient_no_management_plan_prognostics));
        }
    }

    @Override
    public void handle(View v, Object model) {
        // Only the top bar's left button is handled here, and it closes the screen.
        if(v!=null&&v.getId()==R.id.left)
        {
            super.finish();
        }

    }

    @Override
    public Object getInstanceParam(Object tag) {
        // Supplies the top bar's layout, back icon and title when TopbarFragment asks; any other
        // tag gets null.
        if(tag.getClass() == TopbarFragment.class){
            TopbarFragment.TopbarParam topBarParam = new TopbarFragment.TopbarParam();
            topBarParam.setLayoutId(R.layout.fragment_bar_top_1);
            topBarParam.setLeftId(R.drawable.ngr_entrysource_back_white);
            topBarParam.setText(getString(R.string.ngr_patient_followup_plan));
            return topBarParam;
        }
        return null;
    }

    /**
     * Runs on the main thread for each InformRefreshEvent: it empties the list and reloads from
     * offset 0 with the spinner.
     */
    public void onEventMainThread(InformRefreshEvent inform) {
        followPlans.clear();
        adapter.notifyDataSetChanged();
        loadPlans(0, true);
    }


    /**
     * Shared last step for success and error. An empty list shows the custom empty view and hides
     * the add button whatever canCreateNew said; otherwise the content is shown. Then the header
     * is reset and the load-more guard is cleared.
     */
    private void finishLoading() {
        if (followPlans.size() == 0) {
            refreshHandler.getHintViewFrame().setCustomEmptyView(emptyView);
            addPlanButton.setVisibility(View.GONE);
        }else {
            refreshHandler.getHintViewFrame().showContent();
        }
        refreshHandler.refresh();
        refreshHandler.resetHeader();
        loadingMore = false;
    }

}
