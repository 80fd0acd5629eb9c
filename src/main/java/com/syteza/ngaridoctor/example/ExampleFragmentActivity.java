/*
 * Hosts ExampleFragment under a hint action bar, above a pull-to-refresh RecyclerView. On creation
 * and on each refresh or load-more it fires three independent requests: a virtual-cloud call with
 * a fixed ABean, a patient save for the session doctor, and the cached health card type lookup.
 * The refresh and load-more listeners share the banners list and the loadingMore flag. Refresh
 * clears banners and loads from index 0, while load-more starts at banners.size() and is skipped
 * while loadingMore is set. Only the first call's completion or error clears that flag and hides
 * the loading views.
 */
package com.syteza.ngaridoctor.example;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.RefreshAppointListEvent;
import com.syteza.ngaridoctor.http.request.GetHealthCardTypeDict;
import com.syteza.ngaridoctor.http.response.GetHealthCardTypeDictResponse;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.zlys.R;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.mpi.Patient;
import eh.entity.msg.Banner;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;

public class ExampleFragmentActivity extends SysFragmentActivity {

    private PtrClassicFrameLayout refreshFrame;

    /**
     * Its size is the start index used by load-more. Refresh clears it so the next load starts at
     * 0.
     */
    private ArrayList<Banner> banners = new ArrayList<>();
    RefreshHandler refreshHandler;
    /**
     * Stops load-more from overlapping itself. It is set just before a load-more call and cleared
     * only in the first request's onComplete or onError.
     */
    private boolean loadingMore;
    private LinearLayoutManager layoutManager;


    /**
     * Found by id in the inflated layout rather than created here, so it is null if the layout
     * holds no example_fragment.
     */
    private ExampleFragment appointFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_example);
        mHintView.getActionBar().setTitle(getResources().getString(R.string.appoint_sign));
        // The action opens another ExampleFragmentActivity on top of this one instead of reusing
        // it.
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(getString(com.hyphenate.easeui.R.string.ok)) {
            @Override
            public void onItemClick(View view) {
                Intent intent = new Intent(ExampleFragmentActivity.this, ExampleFragmentActivity.class);
                startActivity(intent);
            }
        });
        appointFragment = (ExampleFragment) mFragmentManager.findFragmentById(R.id.example_fragment);
        setClickableItems(new int[]{R.id.btn_accept, R.id.btn_accept1});
        // initRecyclerView must run before loadAppointList, which reaches refreshHandler. In the
        // other order, this first load would hit a null handler.
        initRecyclerView();
        loadAppointList(0, true);
    }

    @Override


    public void resloveIntent(Intent intent) {
        String content = intent.getStringExtra("content");
        Patient patient = (Patient) intent.getSerializableExtra("patient");
        boolean show = intent.getBooleanExtra("show", false);

    }


    /**
     * The three requests start without waiting on each other, so their callbacks may arrive in any
     * order. useRefreshView only controls whether the frame's loading view is shown.
     */
    public void loadAppointList(int beginIndex, boolean useRefreshView) {
        ABean bean = new ABean();
        // Integer.parseInt throws NumberFormatException when AppSession.doctorId is null or not
        // numeric, before any request goes out.
        bean.doctorId = Integer.parseInt(AppSession.doctorId);
        bean.content = "123123";
        bean.organId = AppSession.doctor.getOrgan();
        bean.price = 11;
        bean.number = 11;
        bean.patientId = "1111";
        bean.department = "depart";
        // bindUntilEvent(ActivityEvent.DESTROY) ends the subscription when the activity is
        // destroyed, so no callback runs on a destroyed activity.
        ApiClient.getInstance().create(ExampleApi.class).receiveVirtualCloud(bean).compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver() {
            @Override
            public void onNext(Object o) {
                // RxObserver is used raw here, so onNext gets an Object. The cast to String
                // matches the Observable<String> that receiveVirtualCloud declares.
                onSaved((String) o);
            }

            @Override
            public void onComplete() {
                // Clearing the flag on completion lets the next load-more gesture through.
                loadingMore = false;
                LoadingDialog.dismiss();
                refreshHandler.getHintViewFrame().hideLoading();
            }

            @Override
            public void onError(Throwable throwable) {
                String message = throwable.getMessage();

                // A null or empty message gives no toast. A message containing "you can" is
                // replaced by a fixed local text, and any other message is shown as is.
                if (!StringUtils.isEmpty(message)) {
                    if (message.contains("you can")) {
                        ToastHelper.showShort("不能接收目标医生为本人的云门诊申请");
                    } else {
                        ToastHelper.showShort(message);
                    }
                }
                // The loading dialog is dismissed on every path: error, saved value and
                // completion. Error and completion also hide the loading frame.
                loadingMore = false;
                LoadingDialog.dismiss();
                refreshHandler.getHintViewFrame().hideLoading();
            }

            // Runs for each emitted value, before onComplete, and posts RefreshAppointListEvent
            // for any EventBus subscribers.
            public void onSaved(String value) {
                EventBus.getDefault().post(new RefreshAppointListEvent());
                LoadingDialog.dismiss();
            }
        });
        Patient patient = new Patient();
        // The doctor id and the source type 4 are passed through unchanged, and no field of the
        // new Patient is set here. Errors are logged and shown as a toast, but they touch neither
        // loadingMore nor the loading views.
        ApiClient.getInstance().create(ExampleApi.class).saveOrUpdatePatientInfo4Doctor(patient, AppSession.doctor.getDoctorId(), 4).compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver() {
            @Override
            public void onNext(Object o) {
                onSaved((Patient) o);
            }

            @Override
            public void onError(Throwable throwable) {
                LogUtils.e("error", throwable);
                ToastHelper.showShort(getString(R.string.zhuanzhen_toserverfail));
            }

            public void onSaved(Patient value) {

            }
        });
        // The same cached dictionary lookup as in ExampleActivity. On success the reply is cast to
        // GetHealthCardTypeDictResponse.
        JsonHttpUtil.getCached(new GetHealthCardTypeDict(), new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                GetHealthCardTypeDictResponse r = (GetHealthCardTypeDictResponse) response;
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
                ToastHelper.show(getString(R.string.zhuanzhen_toserverfail), Toast.LENGTH_SHORT);
            }
        }, null);
        // Only the call from onCreate passes true. Refresh and load-more pass false, so they never
        // show this loading view.
        if (useRefreshView) {
            refreshHandler.getHintViewFrame().showLoading();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }

    }

    private void initRecyclerView() {
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame,
                RefreshHandler.ContentType.RecylerView);
        // With auto-refresh off, the first load comes only from the explicit call in onCreate.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {

            @Override
            public void onRefresh() {
                // Clearing first makes the size-based start index 0 again, and load-more is
                // switched back on before reloading.
                banners.clear();
                refreshHandler.setLoadMoreEnabled(true);
                loadAppointList(0, false);
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // A second load-more during a running one is dropped. For example, two quick
                // gestures give one call at banners.size().
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                loadAppointList(banners.size(), false);
            }
        });
        RecyclerView recyclerView = refreshHandler.getRecyclerView();
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // false lets the RecyclerView measure itself again when its item count changes.
        recyclerView.setHasFixedSize(false);
        recyclerView.setVerticalScrollBarEnabled(false);
    }


    /**
     * Payload sent by receiveVirtualCloud. The boxed fields can stay null, while price is a
     * primitive double that defaults to 0.0.
     */
    class ABean implements java.io.Serializable {
        public Integer doctorId;
        public String content;
        public Integer organId;
        public double price;
        public Integer number;
        public String patientId;
        public String department;

    }


}
