/*
 * Shows the plans of a follow-up template (ModelMap) and lets the doctor use it. The template
 * comes from the intent in one of two ways: a ModelMap extra, or a templateId plus templateTitle,
 * which triggers a findModuleInfo request. onCreate binds planList to a PlanListAdapter. When the
 * template is fetched, the response fills that same list in place. The use button either posts the
 * FollowModule on EventBus or opens AddFollowUpNewActivity with the template and the patient data
 * that came with the intent.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.j.ToastHelper;
import com.syteza.ngaridoctor.patient.data.PlanListAdapter;
import com.syteza.ngaridoctor.patient.event.SelectPatientsEvent;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.mpi.FollowModulePlan;
import eh.entity.mpi.ModelMap;
import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * ARouter path that can also open this screen, for example with the templateId/templateTitle
 * extras.
 */
@Route(path = "/patient/followtemplatedetail")
public class SelectModelListActivity extends SysFragmentActivity {
    private TextView titleView;
    private LinearLayout backLayout;      //返回键

    private TextView feedbackView;        //反馈建议
    private TextView useModelButton;         //使用该模板
    private RefreshHandler refreshHandler;
    private LayoutInflater inflater;
    private PtrClassicFrameLayout refreshFrame;
    private ListView listView;
    private boolean isLoading = true;            //是否正在加载
    /**
     * Shared with planAdapter. onCreate may swap it for the ModelMap's list before bindAdapter
     * runs, and after that loadModel only changes it in place.
     */
    private List<FollowModulePlan> planList = new ArrayList<FollowModulePlan>();
    private PlanListAdapter planAdapter = null;

    private String templateTitle;
    /**
     * -1 when no "templateId" extra is given, which selects the ModelMap-extra path.
     */
    private int templateId;
    private ModelMap modelMap;
    Patient patient;
    public HintViewFramelayout hintView;

    /**
     * When true, the use button posts the template's FollowModule instead of opening the add
     * screen.
     */
    private boolean isForAnotherModule;    //是否for其他模块，选择模板

    //封装传来的参数
    SelectPatientsEvent selectPatientsEvent;

    /**
     * When true, findViews hides the use button, so the plans can only be viewed.
     */
    private boolean isJustForShow;


    /**
     * Each start overload passes the template plus one way to use it: a single patient, a
     * SelectPatientsEvent, or the isForAnotherModule flag.
     */
    public static void start(Context context, ModelMap modelMap, Patient patient) {
        Intent intent = new Intent(context, SelectModelListActivity.class);
        intent.putExtra("modelMap", modelMap);
        intent.putExtra("patient", patient);
        context.startActivity(intent);
    }

    public static void start(Context context, ModelMap modelMap, SelectPatientsEvent selectPatientsEvent) {
        Intent intent = new Intent(context, SelectModelListActivity.class);
        intent.putExtra("modelMap", modelMap);
        intent.putExtra("SelectPatientsEvent", selectPatientsEvent);
        context.startActivity(intent);
    }

    public static void start(Context context, ModelMap modelMap, boolean isForAnotherModule) {
        Intent intent = new Intent(context, SelectModelListActivity.class);
        intent.putExtra("modelMap", modelMap);
        intent.putExtra("isForAnotherModule", isForAnotherModule);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_select_model_list);

        Intent intent = getIntent();

        modelMap = (ModelMap) intent.getSerializableExtra("modelMap");

        patient = (Patient) intent.getSerializableExtra("patient");

        selectPatientsEvent = (SelectPatientsEvent) intent.getSerializableExtra("SelectPatientsEvent");

        isForAnotherModule = intent.getBooleanExtra("isForAnotherModule", false);
        // Read before findViews, which hides the use button based on it.
        isJustForShow = intent.getBooleanExtra("isJustForShow", false);

        templateId = intent.getIntExtra("templateId", -1);
        templateTitle = intent.getStringExtra("templateTitle");

        findViews();

        inflater = LayoutInflater.from(this);
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.ListView);
        // The refresh frame serves only as a list container here: pull-to-refresh and load-more
        // are both off.
        refreshHandler.setAutoRefresh(true);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);

        listView = refreshHandler.getListView();
        listView.setItemsCanFocus(false);

        // The fetch path needs both extras. If either is missing, the modelMap extra must be
        // present because its plans and title are read directly.
        if (templateId != -1 && templateTitle != null) {
            loadModel();
        } else {
            // planList now refers to the ModelMap's own list, which bindAdapter then hands to the
            // adapter.
            planList = modelMap.getFollowModulePlanList();
            templateTitle = modelMap.getFollowModule().getTitle();
        }

        titleView.setText(templateTitle);

        // onModelLoaded calls planAdapter.notifyDataSetChanged, so it depends on the adapter that
        // bindAdapter creates here.
        bindAdapter();

        // These three ids are the views that onClick handles.
        setClickableItems(new int[]{R.id.tv_feedback, R.id.bt_use_model, R.id.llback});
    }

    private void loadModel() {
        LoadingDialog.show(this);
        // bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed, so no
        // callback reaches a destroyed screen.
        ApiClient.getInstance().create(PatientExtraHttpApi.class).findModuleInfo(templateId)
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver<ModelMap>() {

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On error the loading dialog closes and the error message is shown as a
                        // toast. The plan list stays empty.
                        LoadingDialog.dismiss();
                        ToastHelper.showShort(e.getMessage());
                    }

                    @Override
                    public void onNext(@NonNull ModelMap modelMap) {
                        onModelLoaded(modelMap);
                    }

                    public void onModelLoaded(@NonNull ModelMap modelMap) {
                        LoadingDialog.dismiss();
                        // A null result only dismisses the dialog and leaves the screen unchanged.
                        if (modelMap == null) {
                            return;
                        }
                        SelectModelListActivity.this.modelMap = modelMap;
                        // clear plus addAll keeps the adapter's list instance, so notifying the
                        // adapter is enough to redraw.
                        planList.clear();
                        planList.addAll(SelectModelListActivity.this.modelMap.getFollowModulePlanList());
                        planAdapter.notifyDataSetChanged();
                    }

                });
    }

    /**
     * Reuses an existing adapter by giving it the list again; otherwise it creates one and
     * attaches it to the ListView.
     */
    private void bindAdapter() {
        if (planAdapter != null) {
            planAdapter.setPlans(planList);
            planAdapter.notifyDataSetChanged();
        } else {
            planAdapter = new PlanListAdapter(this, planList);
            listView.setAdapter(planAdapter);
        }
    }

    private void findViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        feedbackView = (TextView) findViewById(R.id.tv_feedback);
        useModelButton = (TextView) findViewById(R.id.bt_use_model);
        hintView = (HintViewFramelayout) findViewById(R.id.idhintview);
        if (isJustForShow) {
            useModelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View clickView) {
        int id = clickView.getId();
        if (id == R.id.tv_feedback) {
            ReplyCommentActivity.start(this);
        } else if (id == R.id.bt_use_model) {
            // The FollowModule is posted on the default EventBus, and this screen stays open.
            if (isForAnotherModule) {
                EventBus.getDefault().post(modelMap.getFollowModule());
            } else {
                // A SelectPatientsEvent, when passed, takes precedence. Otherwise the patient
                // extra is forwarded, which is null if the caller passed none.
                if (selectPatientsEvent != null) {
                    AddFollowUpNewActivity.start(getActivity(), modelMap, selectPatientsEvent);
                } else AddFollowUpNewActivity.start(getActivity(), modelMap, patient);
            }
        } else if (id == R.id.llback) {
            finish();
        }
    }
}
