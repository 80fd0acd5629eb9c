/*
 * Lists the patients under one label, named by the "tagname" extra, in pages of 10. onCreate reads
 * the extras and sets up a RefreshHandler whose refresh and load-more listeners both call
 * loadPatients. loadPatients chooses the label query by tagType, and both queries report to the
 * shared failCallback and successCallback. successCallback appends the parsed patients to patients
 * and hands them to a PatientListAdapter2. canLoadMore and pageOffset carry the paging state
 * between requests.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.JsonUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.FindPatientByLabel;
import com.syteza.ngaridoctor.action.FindSignPatientByLabel;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.transfer.data.PatientListAdapter2;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按标签查看患者列表，显示该标签的患者
 */
public class TagPateintForzhuanzhen extends  SysFragmentActivity {
    private TextView  titleView ;
    private ListView listView;
    private LinearLayout backLayout ,rightLayout ;
    private String tagName ;
    private int tagType;
    /**
     * False after a failed or non-200 reply, so the next load-more repeats the same offset;
     * loadPatients sets it back to true.
     */
    private boolean canLoadMore = true;
    private PatientListAdapter2 adapter=null;
    /**
     * Created on the first 200 reply and only appended to afterwards, including after a refresh.
     */
    private List<Patient> patients = null;
    /**
     * Offset sent with each query; it grows by 10 on each load-more after a successful reply: 0,
     * 10, 20.
     */
    private int pageOffset=0;
    private RefreshHandler refreshHandler;
    public HintViewFramelayout hintView;
    private PtrClassicFrameLayout refreshFrame;
    private boolean isRecipe ;//是处方时为true

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_appoint_activity_zhuanzhen_tagpatient);
        Intent intent = getIntent();
      // The extras are read before initViews because initViews sets the title from tagName.
      // tagtype defaults to 1 and isRecipe to false.
      this.tagName = intent.getStringExtra("tagname");
    this.tagType =intent.getIntExtra("tagtype",1);
    this.isRecipe=intent.getBooleanExtra("isRecipe",false);
        initViews();

        refreshFrame = (PtrClassicFrameLayout) this.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.ListView);
        refreshHandler.setAutoRefresh(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(false);
        // Either callback clears this loading hint.
        hintView.showLoading();
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                pageOffset = 0;
                loadPatients();
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {

                // Advance only if the previous request did not fail, otherwise the same page is
                // requested again.
                if(canLoadMore)
                pageOffset+=10;
                loadPatients();

            }
        });
        // Replaces the list view found in initViews; successCallback attaches the adapter to this
        // one.
        listView=refreshHandler.getListView();
    }

    private ResponseHandler.FailureListener failCallback=new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String msg) {
            // Stops the offset from advancing so the next load-more retries this page, then resets
            // the pull header.
            canLoadMore=false;
            refreshHandler.resetHeader();
            hintView.hideLoading();
        }
    };

    private ResponseHandler.SuccessListener successCallback =new ResponseHandler.SuccessListener(){
        @Override
        public void processSuccess(ResponseInfo<String> json) {
            refreshHandler.resetHeader();
            hintView.hideLoading();
            // A reply counts as successful when its raw text contains the substring "code":200.
            if (json.result.indexOf("\"code\":200") != -1) {
                if (patients == null) {
                    patients = new ArrayList<>();
                }
                try {
                    JSONArray jsonArray = new JSONObject(json.result).getJSONArray("body");
                    int length=jsonArray.length();
                    // An empty page keeps the right header area hidden.
                    if(length==0) rightLayout.setVisibility(View.GONE);
                     // Fewer than 10 rows marks the last page. For example, 4 rows at offset 20
                     // disables load-more.
                     if(length<10) refreshHandler.setLoadMoreEnabled(false);
                    int index = 0;
                    for (index = 0; index < jsonArray.length(); index++) {
                        Patient p = JsonUtils.fromJson(jsonArray.getJSONObject(index).toString(), Patient.class);
                        // Rows that JsonUtils does not map to a Patient (null) are skipped.
                        if (p != null)
                            patients.add(p);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The adapter is built once with isRecipe. Later replies pass the list to it again
                // and notify it, and this also runs after a JSONException.
                if (adapter != null) {
                    adapter.setPatients(patients);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new PatientListAdapter2(
                            getApplicationContext(), patients,isRecipe);
                    listView.setAdapter(adapter);
                }
            }else canLoadMore=false;
        }

    };
    
    private void initViews() {
        hintView = (HintViewFramelayout) this.findViewById(R.id.idhintview);
        this.findViewById(R.id.iv_top_right).setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.listview);
        titleView = (TextView) findViewById(R.id.lblcenter);
        titleView.setText(tagName);
        rightLayout = (LinearLayout) findViewById(R.id.llrigtht);
        rightLayout.setVisibility(View.GONE);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        backLayout.setOnClickListener(mNoDoubleClickListener);
    }

    @Override
    public void handle(View v, Object param) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llback){
            goBack();
        }
    }

    @Override
    public Object getInstanceParam(Object param) {
        return null;
    }

    /**
     * 查询标签的所有患者
     */
    private void loadPatients() {
        canLoadMore=true;
        // tagType 2 uses FindPatientByLabel. Any other value, including the default 1, uses
        // FindSignPatientByLabel, and both send their replies to the same two callbacks.
        if (this.tagType == 2) {
            // Integer.parseInt throws NumberFormatException if doctorId is not a decimal integer.
            FindPatientByLabel findPatientByLabel=new FindPatientByLabel(this, Integer.parseInt(AppSession.doctorId),pageOffset, this.tagName);
            findPatientByLabel.setFailureListener(failCallback);
            findPatientByLabel.setSuccessListener(successCallback);
            findPatientByLabel.request();
        } else {
            FindSignPatientByLabel findSignPatientByLabel=new FindSignPatientByLabel(this, Integer.parseInt(AppSession.doctorId),pageOffset, this.tagName);
            findSignPatientByLabel.setFailureListener(failCallback);
            findSignPatientByLabel.setSuccessListener(successCallback);
            findSignPatientByLabel.request();
           //查询签约的标签的患者
        }

    }


    /**
     * 返回，关闭当前窗体
     */
    private void goBack() {
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity, and the event is still passed on to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //判断用户是否点击了"返回键"
            goBack();
        }
        //继续执行父类的其他点击事
        return super.onKeyDown(keyCode, event);
    }
}
