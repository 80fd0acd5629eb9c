/*
 * Lets the logged-in doctor pick an education value from a list loaded from the server and saves
 * it to their profile. onCreate creates the list, gives that same list object to
 * EducationListAdapter, and requests the options; loadCallback appends the options to that list
 * and notifies the adapter. A tap looks the item up by position in the shared list, and
 * selectEducation stores its text and key and sends an update of the "education" field. On
 * success, saveCallback posts an InfoTextEvent with the caller's class name and the chosen text
 * and key, then closes the page; on failure it shows a save-failed toast and the page stays open.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.GetEducationAction;
import com.syteza.ngaridoctor.action.UpdateDoctorInfoRequest;
import com.syteza.ngaridoctor.event.InfoTextEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.response_legency.GetEducationResponse;
import com.syteza.ngaridoctor.me.data.EducationListAdapter;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hyphenate.easeui.R;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EditEducationActivity extends SysFragmentActivity {


    private EducationListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private List<GetEducationResponse.Education> educations;
    /**
     * className and educationExtra come from the "classname" and "education" extras through
     * resloveIntent. className is sent back in the InfoTextEvent, and educationExtra goes to the
     * adapter as the selected text.
     */
    private String className;
    private String educationExtra;
    /**
     * Text and key of the last tapped item, saved before the update request so that saveCallback
     * can post them; a second tap before the reply overwrites them.
     */
    private String selectedText;
    private String selectedKey;

    /**
     * The extra keys must match the ones resloveIntent reads.
     */
    public static void start(Context context, String educations, String classname) {
        Intent starter = new Intent(context, EditEducationActivity.class);
        starter.putExtra("education", educations);
        starter.putExtra("classname", classname);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, com.syteza.ngaridoctor.zlys.R.layout.activity_editinfo_education, com.hyphenate.easeui.R.id.topbar_fragment, -1);
        educations = new ArrayList<>();
        // Passes the field itself, so the adapter, loadCallback and the click handler all use one
        // list object.
        setupRecyclerView(educations);
        loadEducations(0);
    }

    @Override
    public void handle(View v, Object param) {

        if (v != null) {
            switch (v.getId()) {
                case com.hyphenate.easeui.R.id.left:
                    finish();
                    break;
                default:
                    break;
            }
        }

    }

    private void setupRecyclerView(List<GetEducationResponse.Education> educations) {
        RecyclerView refreshLv = (RecyclerView) findViewById(android.R.id.list);
        layoutManager = new LinearLayoutManager(this);
        refreshLv.setLayoutManager(layoutManager);
        refreshLv.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that changes to the list's contents do not change the view's own
        // size.
        refreshLv.setHasFixedSize(true);
        //分割线
        refreshLv.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, getResources().getColor(com.hyphenate.easeui.R.color.horizontalDivider)));

        adapter = new EducationListAdapter(educations, com.syteza.ngaridoctor.zlys.R.layout.item_education);
        refreshLv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<GetEducationResponse.Education>() {

            @Override
            public void onItemClick(View view, final int position, final GetEducationResponse.Education item) {
                handleItemClick(view, position, item);

            }

            public void handleItemClick(View view, int position,
                                        final GetEducationResponse.Education item) {
                // Reads from the activity's list, which is also the adapter's list, so position
                // picks the same entry as item.
                GetEducationResponse.Education selectedEducation = EditEducationActivity.this.educations.get(position);
                selectEducation(selectedEducation);
            }
        });
        // Uses whatever educationExtra holds at the moment this runs.
        adapter.setSelectedText(educationExtra);
    }

    /**
     * Asks for the full option list, and the reply goes to loadCallback.
     */
    protected void loadEducations(final int start) {
        GetEducationAction getEducationAction = new GetEducationAction(this);
        getEducationAction.setSuccessListener(loadCallback);
        getEducationAction.execute();
    }

    private ResponseHandler.SuccessListener saveCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // Same substring test for "code":200; any other reply shows save_failed and leaves the
            // page open.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                // Posts the class name from the extra with the chosen text and key on the default
                // EventBus, then closes the page.
                EventBus.getDefault().post(new InfoTextEvent(className, selectedText,selectedKey));
                finish();
            } else {
                ToastHelper.showResourceInContext(EditEducationActivity.this, com.hyphenate.easeui.R.string.save_failed, Config.shortTimeout);
            }
        }
    };

    private void selectEducation(GetEducationResponse.Education education) {
        selectedText = education.text;
        selectedKey = education.key;
        // A logged-in doctor must be present in AppSession, and the update targets that doctor's
        // id.
        Doctor doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        // Sends the key, not the display text, as the new value of the "education" field.
        UpdateDoctorInfoRequest updateDoctorInfoRequest = new UpdateDoctorInfoRequest(this, doctor.getDoctorId(), "education", education.key);
        updateDoctorInfoRequest.setSuccessListener(saveCallback);
        updateDoctorInfoRequest.setFailureListener(saveFailCallback);
        updateDoctorInfoRequest.execute();
    }

    /**
     * Runs when the update request reports a failure and shows the same toast as a non-200 reply.
     */
    private ResponseHandler.FailureListener saveFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String errorMsg) {
            ToastHelper.showResourceInContext(EditEducationActivity.this, com.hyphenate.easeui.R.string.save_failed, Config.shortTimeout);
        }
    };

    private ResponseHandler.SuccessListener loadCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper mapper = Config.jsonMapper;
            try {
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    GetEducationResponse getEducationResponse = mapper.readValue(responseInfo.result, GetEducationResponse
                            .class);
                    // Appends to the list rather than replacing it, so the list keeps whatever it
                    // already held plus this reply. A null body makes addAll throw
                    // NullPointerException, which none of the catch blocks below handle.
                    List<GetEducationResponse.Education> educations = getEducationResponse.getBody();
                    EditEducationActivity.this.educations.addAll(educations);
                    adapter.notifyDataSetChanged();
                } else {
                    // A non-200 reply shows the save_failed toast and leaves the list as it was.
                    ToastHelper.showResourceInContext(EditEducationActivity.this, com.hyphenate.easeui.R.string.save_failed, Config.shortTimeout);
                }

            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public Object getInstanceParam(Object activityInstance) {
        // Only the top bar gets a setup, with a back icon and a title from dc_detail_zuigaoxueli;
        // any other fragment class gets null.
        TopbarFragment.TopbarParam param = null;
        if (activityInstance.getClass() == TopbarFragment.class) {
            param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setText(getText(R.string.dc_detail_zuigaoxueli).toString());

        }
        return param;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Reads both extras; if either is missing, its field stays null.
     */
    @Override
    public void resloveIntent(Intent intent) {
        educationExtra = intent.getStringExtra("education");
        className = intent.getStringExtra("classname");
    }
}
