/*
 * Lists the doctor's practice institutions along with their clinic-room addresses. fetchWorkPlaces
 * runs on each onStart and whenever a MyWorkPlaceParam event is posted on EventBus. It requests
 * the employment list for AppSession.doctorId, parses the body array into EmploymentModel items,
 * numbers each address and drops those without a clinic room, then binds a new adapter. The back
 * arrow and the back key both post 1001 on EventBus before finishing. Registration in onCreate and
 * unregistration in onDestroy bound when events are received.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.JsonUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.FindEmploymentListRequest;
import com.syteza.ngaridoctor.http.model.EmploymentModel;
import com.syteza.ngaridoctor.settings.data.MyWorkplaceAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Employment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 我的执业机构
 */
@Route(path = "/settings/myworkplace")
public class MyWorkPlaceActivity extends SysFragmentActivity {

    private ListView listView;
    private MyWorkplaceAdapter adapter;
    private LinearLayout backLayout;
    private LinearLayout rightLayout;
    private TextView titleView;
    private final String TAG = "MyWorkPlaceActivity";
    /**
     * Replaced by a fresh list on every successful response and handed to a new adapter each time.
     */
    private ArrayList<EmploymentModel> workPlaces = new ArrayList<>();
    private ResponseHandler.FailureListener defaultFailureListener = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int status, String responseString) {
        }
    };
    private ResponseHandler.SuccessListener defaultSuccessListener = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            workPlaces = new ArrayList<>();
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                try {
                    JSONArray jarr = new JSONObject(responseInfo.result).getJSONArray("body");
                    for (int i = 0; i < jarr.length(); i++) {
                        Employment employment = new Gson().fromJson(jarr.getJSONObject(i).toString(), Employment.class);
                        if (employment.getClinicPrice() == null || employment.getClinicPrice().doubleValue() == 0.0) {
                            employment.setIsgoclinicprice(true);
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_settings_activity_myworkplace);
        initViews();
        // Registration is what lets onEventMainThread receive MyWorkPlaceParam posts. onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void resloveIntent(Intent intent) {
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lvmyprofession);
        titleView = (TextView) findViewById(R.id.lblcenter);
        titleView.setText(getResources().getString(R.string.ngr_settings_myworkplace));

        backLayout = (LinearLayout) findViewById(R.id.llback);
        rightLayout = (LinearLayout) findViewById(R.id.llrigtht);
        rightLayout.setVisibility(View.GONE);
        setClickableItems(new int[]{R.id.llback, R.id.llrigtht});
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads each time the screen becomes visible again, not only on first creation.
        loadData();
    }

    private void loadData() {
        fetchWorkPlaces();
    }

    private void fetchWorkPlaces() {
        // The dialog is dismissed in both the failure and the success listener.
        LoadingDialog.show(this);
        // AppSession.doctorId is parsed here, so a non-numeric or null id throws before any
        // request is sent.
        FindEmploymentListRequest request = new FindEmploymentListRequest(this, Integer.parseInt(AppSession.doctorId));
        request.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int status, String responseString) {
                LoadingDialog.dismiss();
            }
        });
        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                workPlaces = new ArrayList<>();
                // Success is detected by searching the raw text for "code":200, not by parsing the
                // field. On any other text the adapter is not rebuilt, so the list keeps showing
                // its previous contents.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject obj = new JSONObject(responseInfo.result);
                        JSONArray jarr = obj.getJSONArray("body");
                        for (int i = 0; i < jarr.length(); i++) {
                            EmploymentModel employment = (EmploymentModel) JsonUtils.fromJson(jarr.getJSONObject(i).toString(), EmploymentModel.class);
                            List<EmploymentModel.AddressList> addressList = employment.getAddressList();
                            // The first pass stamps each address with its index in the server's
                            // order before any filtering. For example, [A, empty, C] leaves A at 0
                            // and C at 2 after the empty one is removed.
                            for (int j = 0; j < addressList.size(); j++) {
                                EmploymentModel.AddressList add = addressList.get(j);
                                add.setPosition(j);
                                addressList.set(j, add);
                            }
                            for (int j = 0; j < addressList.size(); j++) {
                                // Only addresses with a non-null, non-empty clinic room are kept,
                                // and each gets the organ, department and employment ids of its
                                // employment.
                                if (addressList.get(j).getClinicRoomAddr() != null && !"".equals(addressList.get(j).getClinicRoomAddr()))
                                {
                                    EmploymentModel.AddressList add = addressList.get(j);
                                    add.setOrganId(employment.getOrganId());
                                    add.setDepartId(employment.getDepartId());
                                    add.setEmploymentId(employment.getEmploymentId());
                                    addressList.set(j, add);
                                } else {
                                    addressList.remove(j);
                                    // Removal shifts later items down, so stepping j back
                                    // re-checks the same index. For example, removing index 1 of
                                    // [A, x, C] makes C index 1, which is examined next.
                                    j--;
                                }
                            }
                            employment.setAddressList(addressList);
                            workPlaces.add(employment);
                        }
                        // A new adapter is built on every load rather than refreshing an existing
                        // one.
                        adapter = new MyWorkplaceAdapter(MyWorkPlaceActivity.this, MyWorkPlaceActivity.this, workPlaces);
                        listView.setAdapter(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        request.execute();
    }

    @Override
    public void onClick(View v) {
        // Only the back layout is handled. The right layout is registered but hidden and has no
        // branch.
        int i = v.getId();
        if (i == R.id.llback) {
            exitPage();

        }
    }

    private void exitPage() {
        EventBus.getDefault().post(1001);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs exitPage, then still passes the event to the base handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            exitPage();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Object getInstanceParam(Object obj) {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void handle(View view, Object obj) {
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread. Any posted
     * MyWorkPlaceParam triggers a full reload.
     */
    public void onEventMainThread(MyWorkPlaceParam p) {
        fetchWorkPlaces();
    }

    /**
     * An empty marker type: only its class matters, because it selects which handler gets the
     * event.
     */
    public static class MyWorkPlaceParam implements Serializable {
        private static final long serialVersionUID = -7277915699666256226L;

    }

}
