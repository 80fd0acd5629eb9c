/*
 * Builds a new label from a typed name plus a list of patients, then saves it. The member list is
 * replaced whenever a List<Patient> is posted on the EventBus while the screen is registered,
 * which lasts from onCreate to onDestroy. Long-pressing a row can remove that patient. The save
 * button turns white only when the name is non-empty and there is at least one member, and a tap
 * does nothing otherwise. Saving runs two requests in a row: it creates the label, then assigns
 * the label name to every member's mpiId, and finishes when the second reply has code "success".
 */
package com.syteza.ngaridoctor.patientnew;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.patient.http.model.DoctorLabel;
import com.syteza.ngaridoctor.patientnew.adapter.PatientlistFornewTagAdapter;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ytjojo.http.ApiClient;

import eh.entity.mpi.Patient;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.ypy.eventbus.EventBus;

/**
 * 新建标签
 */
public class PatientNewTagActivity extends SysFragmentActivity {

    private LinearLayout backLayout;
    private TextView saveView;
    private LinearLayout addNumberLayout;
    private TextView countView;
    private RecyclerView memberRecyclerView;
    private TextView tagNameView;
    private PatientlistFornewTagAdapter memberAdapter;

    /**
     * Current label members, in display order. An EventBus event replaces the whole reference, and
     * a long-press removal takes out one element.
     */
    private List<Patient> members = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_patientnewtag);
        // Registering here lets onEventMainThread receive patient selections. onDestroy pairs this
        // with unregister.
        EventBus.getDefault().register(this);

        initViews();
    }

    private void initViews() {
        saveView = (TextView) findViewById(R.id.lblright);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        tagNameView = (TextView) findViewById(R.id.edt_name);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tagNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on every keystroke so the button colour follows the name field.
                updateSaveState(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tagName = tagNameView.getText().toString();
                // Same condition as updateSaveState. A grey button still takes the click but
                // starts nothing.
                if (members.size() > 0 && !StringUtils.isEmpty(tagName)) {
                    createTag();
                }
            }
        });

        countView = (TextView) findViewById(R.id.tv_count);
        addNumberLayout = (LinearLayout) findViewById(R.id.ll_addnumber);
        addNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current members to the selection screen.
                SelectPatientForAddLableActivity.launch(PatientNewTagActivity.this, members);
            }
        });

        memberRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    }

    /**
     * Only a colour cue. For example, name "VIP" with 0 members gives grey, and "VIP" with 2
     * members gives white.
     */
    private void updateSaveState(CharSequence s) {
        if (members.size() > 0 && !StringUtils.isEmpty(String.valueOf(s))) {
            saveView.setTextColor(Color.WHITE);
        } else {
            saveView.setTextColor(Color.GRAY);
        }
    }

    /**
     * Runs in two steps: save the label, then, inside the first reply, attach it to the members.
     * The second request therefore starts only after the first emits.
     */
    private void createTag() {
        final List<String> labelName = new ArrayList<>();
        // A one-element list, because the batch call takes a list of names.
        labelName.add(tagNameView.getText().toString());

        final List<String> mpiIds = new ArrayList<>();
        // Collects each member's mpiId in member order, so it lines up with the list on screen.
        for (int i = 0; i < members.size(); i++) {
            mpiIds.add(members.get(i).getMpiId());
        }

        //保存自定义标签
        DoctorLabel doctorLabel = new DoctorLabel();
        doctorLabel.doctorId = AppSession.doctorId;
        doctorLabel.name = tagNameView.getText().toString();
        ApiClient.getInstance().create(PatientExtraHttpApi.class)
                .saveDoctorLabel(doctorLabel, AppSession.doctorId)
                .compose(RxSchedulers.withLifecycle(PatientNewTagActivity.this.bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(@NonNull Object value) {
                        handleCreateResult((String) value);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        ToastHelper.show(e.getMessage(), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onSubscribe(@NonNull io.reactivex.disposables.Disposable d) {
                        LoadingDialog.dismiss();
                    }

                    // The save reply is not examined. Any emitted value starts the batch
                    // assignment.
                    public void handleCreateResult(String result) {
                        LoadingDialog.dismiss();
                        // Assigns the single new label name to every collected mpiId, with false
                        // and 2 passed as the leading arguments.
                        ApiClient.getInstance().create(PatientExtraHttpApi.class)
                                .batchSaveLabelFullSupportByList(false, AppSession.doctorId, 2, labelName, mpiIds)
                                .compose(RxSchedulers.withLifecycle(PatientNewTagActivity.this.bindUntilEvent(ActivityEvent.DESTROY)))
                                .subscribe(new RxObserver() {

                                    @Override
                                    public void onNext(@NonNull Object value) {
                                        handleBatchResult((String) value);
                                    }

                                    @Override
                                    public void onError(@NonNull Throwable e) {
                                        LoadingDialog.dismiss();
                                        ToastHelper.show(e.getMessage(), Toast.LENGTH_SHORT);
                                    }

                                    @Override
                                    public void onComplete() {
                                        LoadingDialog.dismiss();
                                    }

                                    @Override
                                    public void onSubscribe(@NonNull io.reactivex.disposables.Disposable d) {
                                        LoadingDialog.dismiss();
                                    }

                                    // A "success" code closes the screen. Any other code shows msg
                                    // in a toast and keeps the screen open so the user can retry.
                                    // JSON errors are only logged.
                                    public void handleBatchResult(String result) {
                                        LoadingDialog.dismiss();
                                        try {
                                            JSONObject responseJSON = new JSONObject(result);
                                            if (responseJSON.getString("code").equals("success")) {
                                                PatientNewTagActivity.this.finish();
                                            } else {
                                                ToastHelper.show(responseJSON.getString("msg"), Toast.LENGTH_SHORT);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });


                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Keeps the posted list object itself, so later removals change that same list. The button
     * colour and member view are then brought up to date.
     */
    public void onEventMainThread(List<Patient> selectedPatients) {
        this.members = selectedPatients;
        updateSaveState(tagNameView.getText().toString());
        showMembers();
    }

    /**
     * Creates a new adapter each time, so every selection event redraws the list from members. The
     * member count in the header is set from members.size().
     */
    private void showMembers() {
        countView.setText("标签成员 (" + String.valueOf(members.size()) + ")");
        memberAdapter = new PatientlistFornewTagAdapter(this, members, R.layout.ngr_patient_item_addnewlable_patient);
        memberRecyclerView.setItemAnimator(new DefaultItemAnimator());
        memberRecyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false));
        memberAdapter.notifyDataSetChanged();
        memberRecyclerView.setAdapter(memberAdapter);
        memberAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object object) {
                Patient patient = (Patient) object;
                openPatientInfo(view, position, patient);
            }

            public void openPatientInfo(View view, int position, Patient patient) {
                // Opens the patient's detail page by mpiId.
                PatientAvatarLoader.startPatientInfo(PatientNewTagActivity.this.getActivity(), patient.getMpiId(), false);
            }
        });
        memberAdapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener() {

            @Override
            public void onLongClick(View view, final int position, Object object) {
                ConfirmDialog.AlertDialogBuilder b = new ConfirmDialog.AlertDialogBuilder(PatientNewTagActivity.this);
                b.setMessage("确定将患者从该标签组移除吗？");
                b.setPositiveButton("移除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Uses the position captured at the long press to remove by index, then
                        // updates the count, the button state and the list.
                        members.remove(position);
                        countView.setText("标签成员 (" + String.valueOf(members.size()) + ")");
                        updateSaveState(tagNameView.getText().toString());
                        memberAdapter.notifyDataSetChanged();
                    }
                });
                b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });

    }
}
