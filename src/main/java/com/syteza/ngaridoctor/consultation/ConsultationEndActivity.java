/*
 * Lets a doctor end or cancel a consultation by entering a required comment and confirming, while
 * listing the consultation's progress below. onCreate starts with the top-bar confirm text
 * disabled, and a text watcher enables it once the comment has text. A MeetClinicProgressQuery
 * fills progressList, which the RecyclerView adapter wraps. Tapping the confirm text opens a
 * confirm dialog whose OK sends MeetClinicEnder. submitListener then posts refresh events and
 * finishes on code 200, shows the server message on code 609, or shows a toast otherwise.
 * resloveIntent copies the intent extras into the fields that the top bar, the requests and the
 * detail link read.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.component.refreshlistview.FullyLinearLayoutManager;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.MeetClinicEnder;
import com.syteza.ngaridoctor.action.MeetClinicProgressQuery;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.consultation.data.ConsultationEndAdapter;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.response_legency.FindProgressListResponse;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import eh.entity.mpi.Patient;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结束会诊界面
 */
@Route(path = "/consult/end")
public class ConsultationEndActivity extends SysFragmentActivity {
    /**
     * Not used here except to pass it on unchanged to ConsultationAdviceActivity when the detail
     * view is clicked.
     */
    private ArrayList<Integer> meetClinicResultIds;
    /**
     * Shared by reference with the adapter, so progressListener appends to this same list and then
     * calls notifyDataSetChanged rather than replacing it.
     */
    private List<FindProgressListResponse.Param1> progressList;
    private SysEditText commentEdit;
    private ConsultationEndAdapter< FindProgressListResponse.Param1> adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Changes only the top-bar title and the confirmation message; both cases send the same
     * MeetClinicEnder request.
     */
    private boolean fromCancel;
    /**
     * Falls back to -1 when the extra is missing, and is sent as-is in both the progress query and
     * the end request.
     */
    private int meetClinicId;
    private Patient patient;

    /**
     * The extra keys must match the ones read in resloveIntent. The id list is cast to
     * Serializable, so the caller's List must be serializable or the cast throws before the
     * activity starts.
     */
    public static void start(Context ctx, boolean fromCancel, Patient patient, int meetClinicId, List<Integer> meetClinicIds) {
        Intent intent = new Intent(ctx, ConsultationEndActivity.class);
        intent.putExtra("ifFromCancel", fromCancel);
        intent.putExtra("meetclinicId", meetClinicId);
        intent.putExtra("patient", patient);
        intent.putExtra("meetClinicResultIds", (Serializable) meetClinicIds);//会诊结果id集合
        ctx.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        int TOPBAR_ID = R.id.topbar_fragment;
        super.onCreate(savedInstanceState, R.layout.ngr_consult_activity_consultation_end, TOPBAR_ID, -1);
        // When the session disallows this activity, setup stops here, leaving progressList,
        // commentEdit and adapter unset.
        if (!AppSession.getInstance().isActivityAllowed(this)) return;
        // Created before setupRecyclerView so that the adapter wraps this exact instance.
        progressList = new ArrayList<>();
        ((TopbarFragment) mFragmentTopBar).getRightTextView().setEnabled(false);
        ((TopbarFragment) mFragmentTopBar).getRightTextView().setTextColor(getColorBase(R.color.textColorBlue));
        commentEdit = (SysEditText) findViewById(R.id.comment_content);
        // Keeps the top-bar confirm text enabled only while the comment is non-empty; handle still
        // rejects an empty comment as a second guard.
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character counts, so a single space already enables the confirm text.
                if (s.toString().length() > 0) {
                    ((TopbarFragment) mFragmentTopBar).getRightTextView().setEnabled(true);
                    ((TopbarFragment) mFragmentTopBar).getRightTextView().setTextColor(getResources().getColor(R.color.white));
                } else {
                    ((TopbarFragment) mFragmentTopBar).getRightTextView().setEnabled(false);
                    ((TopbarFragment) mFragmentTopBar).getRightTextView().setTextColor(getResources().getColor(R.color.gray));

                }
            }
        });
        // The order matters: the list exists, then the adapter is attached, and only then does
        // loading start, so the success callback always has an adapter to notify.
        setupRecyclerView(progressList);
        // Registers the detail view so its clicks reach onClick below.
        setClickableItems(new int[]{R.id.detail});
        loadProgressList(true);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void setupRecyclerView(List<FindProgressListResponse.Param1> meetClinics) {
        RecyclerView recyclerView = (RecyclerView) findViewById(android.R.id.list);

        layoutManager = new FullyLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Declares that the RecyclerView's own size does not change when adapter content changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, getResources().getColor(R.color.horizontalDivider)));
        adapter = new ConsultationEndAdapter<FindProgressListResponse.Param1>(meetClinics, R.layout.ngr_consult_item_meetclinic_progress);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<FindProgressListResponse.Param1>() {
            @Override
            public void onItemClick(View view, int position, FindProgressListResponse.Param1 item) {
                handleItemClick(view, position, item);
            }

            public void handleItemClick(View view, int position, FindProgressListResponse.Param1 item) {
                FindProgressListResponse.Param1 meetClinic = progressList.get(position);
            }
        });
    }

    /**
     * 加载会诊进度列表
     */
    protected void loadProgressList(boolean isFirstAccess) {
        // The request is asynchronous; the result arrives in progressListener, and a transport
        // failure arrives in failListener.
        MeetClinicProgressQuery meetClinicProgressQuery = new MeetClinicProgressQuery(this, meetClinicId);
        meetClinicProgressQuery.setSuccessListener(progressListener);
        meetClinicProgressQuery.setFailureListener(failListener);
        meetClinicProgressQuery.sendRequest();
    }

    @Override
    public void handle(View v, Object data) {
        // Clicks with no view are ignored.
        if (v == null)
            return;
        int i = v.getId();
        // The back arrow closes the screen without sending anything.
        if (i == R.id.left) {
            super.finish();

        } else if (i == R.id.righttext) {
            // Captured as final, so the dialog's OK sends the text as it was when confirm was
            // tapped.
            final String comment = commentEdit.getText().toString();
            if (StringUtils.isEmpty(comment)) {
                ToastHelper.showResourceInContext(this, R.string.ngr_consult_text_is_null, Config.shortTimeout);
                return;
            }
            // Both branches build the same non-cancelable dialog and differ only in the message.
            // Only the OK button sends the request, and Cancel just dismisses the dialog.
            if (fromCancel) {
                ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
                builder.setMessage(R.string.ngr_consult_consultation_quxiaohuizhenqueding);
                builder.setCancelable(false).setPositiveButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MeetClinicEnder meetClinicEnder = new MeetClinicEnder(ConsultationEndActivity.this, meetClinicId, comment);
                        meetClinicEnder.setSuccessListener(submitListener);
                        meetClinicEnder.setFailureListener(failListener);
                        meetClinicEnder.sendRequest();
                    }
                });

                builder.setNegativeButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            } else {
                ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
                builder.setMessage(R.string.ngr_consult_consultation_jieshuhuizhenqueding);
                builder.setCancelable(false).setPositiveButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MeetClinicEnder meetClinicEnder = new MeetClinicEnder(ConsultationEndActivity.this, meetClinicId, comment);
                        meetClinicEnder.setSuccessListener(submitListener);
                        meetClinicEnder.setFailureListener(failListener);
                        meetClinicEnder.sendRequest();
                    }
                });
                builder.setNegativeButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }


        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        // Reads the extras written by start. A missing flag becomes false and a missing id becomes
        // -1.
        meetClinicResultIds = (ArrayList<Integer>) intent.getSerializableExtra("meetClinicResultIds");
        patient = (Patient) intent.getSerializableExtra("patient");
        fromCancel = intent.getBooleanExtra("ifFromCancel", false);
        meetClinicId = intent.getIntExtra("meetclinicId", -1);

    }

    /**
     * Returns configuration only for TopbarFragment and null for any other class. The title
     * depends on fromCancel, so the intent must already be resolved when this runs.
     */
    @Override
    public Object getInstanceParam(Object fragmentClass) {
        TopbarFragment.TopbarParam param = null;
        if (fragmentClass.getClass() == TopbarFragment.class) {
            param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            if (fromCancel) {
                param.setText(getResources().getText(R.string.ngr_consult_consultation_quxiaohuizhen).toString());
            } else {
                param.setText(getResources().getText(R.string.ngr_consult_consultation_jieshuhuizhen).toString());
            }
            param.setRightText(getText(R.string.ngr_consult_ok).toString());
        }
        return param;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.detail) {
            // Opens the advice screen with the patient, consultation id and result ids, plus the
            // boolean flags exactly as shown.
            ConsultationAdviceActivity.start(this, patient, true, true, meetClinicId, meetClinicResultIds, true);
        }
    }

    //======响应结束会诊===================

    private ResponseHandler.SuccessListener submitListener = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {

            // The status is found by substring search on the raw body, so it matches only the
            // exact text "code":200 with no space after the colon.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                // Subscribers get InformRefreshEvent and
                // ConsultationAdviceActivity.HideButtonEvent before this screen closes.
                EventBus.getDefault().post(new InformRefreshEvent());
                EventBus.getDefault().post(new ConsultationAdviceActivity.HideButtonEvent());
                finish();
            }else if(responseInfo.result.indexOf("\"code\":609") != -1){
                // Stays empty if the body cannot be parsed or has no msg, in which case the dialog
                // shows no text.
                String result = "";
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    result = jsonObject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(ConsultationEndActivity.this);
                builder.setMessage(result);
                // The dialog's only button also posts a refresh and finishes, so a 609 response
                // still closes this screen.
                builder.setCancelable(false).setNegativeButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new InformRefreshEvent());
                        finish();
                    }
                }).show();

            } else {
                // Any other code leaves the screen open with the comment intact, so the user can
                // try again.
                ToastHelper.showResourceInContext(ConsultationEndActivity.this, R.string.ngr_consult_consultation_operation_failed, Config.shortTimeout);
            }
        }
    };

    private ResponseHandler.FailureListener failListener = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String msg) {
            // The same toast is shown for transport failures of both the progress query and the
            // end request.
            ToastHelper.showResourceInContext(ConsultationEndActivity.this, R.string.ngr_consult_consultation_operation_failed, Config.shortTimeout);
        }
    };

    private ResponseHandler.SuccessListener progressListener = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper mapper = Config.jsonMapper;
            try {
                List<FindProgressListResponse.Param1> progressLists;
                // A non-200 body shows a toast but still reaches notifyDataSetChanged, leaving the
                // list as it was.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    FindProgressListResponse findProgressListResponse = mapper.readValue(responseInfo.result, FindProgressListResponse.class);
                    progressLists = findProgressListResponse.getBody();
                    if (progressLists != null && progressLists.size() > 0) {
                        // Appends rather than replaces, so a second load of two items onto two
                        // existing ones would show four.
                        progressList.addAll(progressLists);
                    }
                } else {
                    ToastHelper.showResourceInContext(ConsultationEndActivity.this, R.string.ngr_consult_consultation_operation_failed, Config.shortTimeout);
                }
                adapter.notifyDataSetChanged();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

}
