/*
 * Lets the user pick a department of the organization whose organId arrives in the intent.
 * Professions load into the left list, and the departments of the selected profession load into
 * the right list. Each onStart runs loadProfessions, which marks the first profession as selected
 * and then calls loadDepartments; tapping another profession reloads the right list. Responses for
 * a profession that is no longer selected are dropped. Tapping a department writes its name and
 * code into static fields of SetPracticePointActivity, posts it on the EventBus and closes the
 * screen.
 */
package com.syteza.ngaridoctor.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.JsonUtils;
import com.android.sys.component.j.ToastHelper;
import com.syteza.ngaridoctor.action.OrganAppointDepartAction;
import com.syteza.ngaridoctor.http.request.FindValidOrganProfessionTeamRequest;
import com.syteza.ngaridoctor.settings.callback.ResultCallback;
import com.syteza.ngaridoctor.settings.data.DepartmentAdapter;
import com.syteza.ngaridoctor.settings.data.ProfessionAdapter;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.Organ;
import eh.entity.base.Profession;
import eh.entity.bus.AppointDepart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/settings/selectdepartments")
public class SelectDepartmentsActivity extends SysFragmentActivity {

    private ListView leftListView;
    private ListView rightListView;
    private List<Profession> professions;
    private List<AppointDepart> appointDeparts;
    private int organId;
    /**
     * Id of the profession whose departments belong in the right list; department replies for any
     * other id are discarded.
     */
    private int selectedProfessionId;
    private ProfessionAdapter professionAdapter;
    private DepartmentAdapter departAdapter;

    private TextView titleView;
    private LinearLayout backLayout;
    private LinearLayout rightLayout;
    private TextView hospitalNameView;
    private TextView hospitalLevelView;
    private TextView hospitalAddressView;
    private LinearLayout organLayout;
    private ImageView hospitalImage;
    /**
     * Sent unchanged as request.professionType when professions are fetched.
     */
    private int professionType = 2;
    private Organ organ = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_settings_activity_selectdepartment);
        // Falls back to 0 when the caller passes no organId.
        organId = getIntent().getIntExtra("organId", 0);
        initViews();
    }

    private void initViews() {

        hospitalImage = (ImageView) findViewById(R.id.imghospital);

        organLayout = (LinearLayout) findViewById(R.id.llorgan);
        // onClick below tells these two layouts apart by their view ids.
        organLayout.setOnClickListener(mNoDoubleClickListener);

        leftListView = (ListView) findViewById(R.id.lvleft);

        rightListView = (ListView) findViewById(R.id.lvright);

        titleView = (TextView) findViewById(R.id.lblcenter);
        titleView.setText(getResources().getString(R.string.ngr_settings_selectdepartment));

        backLayout = (LinearLayout) findViewById(R.id.llback);
        backLayout.setOnClickListener(mNoDoubleClickListener);

        rightLayout = (LinearLayout) findViewById(R.id.llrigtht);
        rightLayout.setVisibility(View.GONE);
        hospitalNameView = (TextView) findViewById(R.id.lblhospitalname);
        hospitalLevelView = (TextView) findViewById(R.id.lblhospitallevel);
        hospitalAddressView = (TextView) findViewById(R.id.lblhospitaladdress);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back from the hospital page reloads both lists and resets
        // the selection to the first profession.
        loadData();
    }

    private void loadData() {

        loadProfessions();

    }

    private void loadProfessions() {

        FindValidOrganProfessionTeamRequest request = new FindValidOrganProfessionTeamRequest();
        request.organId = organId;
        request.professionType = professionType;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
                    @Override
                    public void onSuccess(Serializable data) {
                        ArrayList<Profession> professions = (ArrayList<Profession>) data;
                        showProfessions(professions);
                    }

                    /**
                     * 加载父类
                     */
                    private void showProfessions(ArrayList<Profession> professions) {
                        // A null or empty result leaves both lists unchanged and only shows the
                        // "no departments configured" toast.
                        if (CollectionUtils.isNotEmpty(professions)) {
                            SelectDepartmentsActivity.this.professions = professions;
                            for (int i = 0; i < SelectDepartmentsActivity.this.professions.size(); i++) {
                                Profession profession = SelectDepartmentsActivity.this.professions.get(i);
                                // The first profession becomes the default: it is marked clicked
                                // and its id is stored, and every other flag is cleared.
                                if (i == 0) {
                                    profession.setIsclick(true);
                                    selectedProfessionId = profession.id;
                                } else {
                                    profession.setIsclick(false);
                                }
                            }
                            professionAdapter = new ProfessionAdapter(getApplicationContext(), SelectDepartmentsActivity.this.professions, professionClickListener);
                            leftListView.setAdapter(professionAdapter);
                            /**
                             * 加载完默认毕后再加载子科
                             */
                            loadDepartments();

                        } else {
                            ToastHelper.showShort("该机构暂未配置科室");
                        }
                    }
                },
                new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int errorCode, String message) {
                        ToastHelper.showShort("加载失败，请稍后重试");
                    }
                });

    }

    /**
     * Failed department loads are silent and leave the right list as it was.
     */
    private ResponseHandler.FailureListener processFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int type, String message) {

        }
    };
    private ResponseHandler.SuccessListener processSuccessCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // Success is detected by a plain text search for "code":200 in the raw response. Any
            // other reply shows the load failure toast.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {

                try {
                    // Each successful reply builds a new list and adapter, replacing the earlier
                    // departments; entries that JsonUtils cannot map are skipped.
                    appointDeparts = new ArrayList<AppointDepart>();
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    JSONArray jsonArray = jsonObject.getJSONArray("body");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject tempobject = jsonArray.getJSONObject(i);
                        AppointDepart ministerialNurseVisitDetailInfo = (AppointDepart) JsonUtils.fromJson(tempobject.toString(), AppointDepart.class);
                        if (ministerialNurseVisitDetailInfo != null) {
                            appointDeparts.add(ministerialNurseVisitDetailInfo);
                        }
                    }

                    departAdapter = new DepartmentAdapter(getApplicationContext(), appointDeparts, departClickListener);
                    rightListView.setAdapter(departAdapter);

                } catch (JSONException e) {
                    // On malformed JSON the old adapter stays on screen.
                    e.printStackTrace();
                }
            } else {
                ToastHelper.showShort("加载失败，请稍后重试");
            }
        }
    };

    private ResultCallback<Profession> professionClickListener = new ResultCallback<Profession>() {
        @Override
        public void accept(Profession profession) {
            // The id is updated before the request starts, so a reply still in flight for the
            // previous profession fails the check in loadDepartments.
            selectedProfessionId = profession.id;
            loadDepartments();
        }
    };

    private ResultCallback<AppointDepart> departClickListener = new ResultCallback<AppointDepart>() {
        @Override
        public void accept(AppointDepart appointDepart) {
            // The caller reads the chosen department from these static fields as well as from the
            // EventBus post.
            SetPracticePointActivity.departmentName = appointDepart.getAppointDepartName();
            SetPracticePointActivity.departmentCode = appointDepart.getAppointDepartCode();
            com.ypy.eventbus.EventBus.getDefault().post(appointDepart);
            finish();
        }
    };

    private void loadDepartments() {
        OrganAppointDepartAction organAppointDepartAction = new OrganAppointDepartAction(this, organId, selectedProfessionId);
        organAppointDepartAction.setFailureListener(processFailCallback);
        // Captures the id at request time. For example, tapping profession 3 and then 5 sends two
        // requests; if the reply for 3 arrives last, 3 != 5 and it is ignored.
        final int professionId = selectedProfessionId;
        organAppointDepartAction.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                if (professionId == selectedProfessionId) {
                    processSuccessCallback.processSuccess(responseInfo);
                }
            }
        });
        organAppointDepartAction.fetchOrganAppointDeparts();

    }

    private void goBack() {
        this.finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity, and the event still goes on to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llback) {
            goBack();
        } else if (id == R.id.llorgan) {
            openHospitalHome();
        }
    }

    private void openHospitalHome() {
        // Opens the "/select/hospitalhome" route for the same organId.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/select/hospitalhome").withInt("organId", Integer.valueOf(organId)).navigation(getActivity());
    }

    @Override
    public Object getInstanceParam(Object param) {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void handle(View v, Object args) {
    }
}
