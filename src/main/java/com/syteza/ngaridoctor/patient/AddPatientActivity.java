/*
 * Screen for adding a patient that hosts two pager tabs of patient lists and then attaches the
 * chosen patient to the current doctor, optionally with labels. The doctor's own labels and a
 * recommended label list are fetched at creation into shared lists that seed a label-choice
 * dialog. That dialog is opened by an EventBus event; its check states live in the shared `labels`
 * list, and the non-null `patient` field keeps a second dialog from opening. Saving sends either a
 * plain relation request or a focus request with the ticked names, then `resetDialogs` clears all
 * dialog state. A successful add shows a short banner whose tap path depends on the flag stored
 * from `addRelationPatient`.
 */
package com.syteza.ngaridoctor.patient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.tabs.PagerSlidingTabStrip;
import com.android.sys.component.viewpager.CustomViewPager;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.AddRelationPatientRequest;
import com.syteza.ngaridoctor.action.FocusOnPatientRequest;
import com.syteza.ngaridoctor.event.PatientFocusEvent;
import com.syteza.ngaridoctor.http.request.AddRelationPatientNew;
import com.syteza.ngaridoctor.http.request.FindRelationLabelByDoctorId;
import com.syteza.ngaridoctor.http.request.GetRecommendedLabels;
import com.syteza.ngaridoctor.http.response.AddRelationPatientResponse;
import com.syteza.ngaridoctor.patient.data.LabelCheckAdapter;
import com.syteza.ngaridoctor.patient.widget.CreateModelDialog;
import com.ypy.eventbus.EventBus;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.FlowLayout;

import eh.entity.mpi.Labels;
import eh.entity.mpi.Patient;
import eh.entity.mpi.RelationDoctor;
import eh.entity.mpi.RelationPatient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 *
 * @描述：添加患者的activity，默认显示关注我的和推荐患者fragment
 */

@Route(path = "/patient/addpatient")
public class AddPatientActivity extends SysFragmentActivity {
    /**
     * Banner shown after a successful add; its tag holds the added patient, which `onClick` and
     * `showCreateModelDialog` read back.
     */
    View followUpView;
    CustomViewPager viewPager;
    BasePagerAdapter pagerAdapter;
    ListView labelsListView;
    /**
     * Created lazily by `showAddLabelDialog` and set to null again in `resetDialogs`.
     */
    AlertDialog addLabelDialog;
    /**
     * New names typed in `addLabel` are inserted at the front, so they also seed the next label
     * dialog, but unchecked.
     */
    ArrayList<String> doctorLabelNames = new ArrayList<>();//关注的标签名称
    /**
     * Backing list of the dialog's `LabelCheckAdapter`; each item's check flag is the only record
     * of what the doctor selected.
     */
    ArrayList<Labels> labels = new ArrayList<>();//关注的标签
    ArrayList<String> recommendedLabelNames = new ArrayList<>();//推荐的标签名称
    private PagerSlidingTabStrip tabStrip;
    private AlertDialog chooseLabelsDialog;
    /**
     * Non-null while a label dialog is in progress for this patient; `showChooseLabelsDialog`
     * returns early until `resetDialogs` clears it.
     */
    private Patient patient;
    private CreateModelDialog createModelDialog;
   /**
    * Filled from the `addRelationPatient` response; while it stays 0, tapping the banner opens the
    * follow-up plan screen.
    */
   private int relationFlag;


    public static void start(Context context) {
        context.startActivity(new Intent(context, AddPatientActivity.class));
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread, so the dialog is built
     * there.
     */
    public void onEventMainThread(NewPatientAddActivity.AddLabelEvent event) {
        showChooseLabelsDialog(event.mPatient);
    }

    /**
     * Forwards a focus event to the `onPatientSelected` hook, the same call made after a
     * successful save.
     */
    public void onEventMainThread(PatientFocusEvent event) {
        onPatientSelected(event.mPatient);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_patient_activity_addpatient_viewpager);
        // Views must be bound before `setClickableItems` below, which needs `followUpView` to be
        // non-null.
        initViews();
        mHintView.getActionBar().setTitle("添加患者");
        // Both label lists start empty and are filled only when these requests answer, so a dialog
        // opened earlier is seeded from whatever has arrived.
        loadDoctorLabels();
        loadRecommendedLabels();
        setClickableItems(new View[]{followUpView});
        // Paired with the unregister in `onDestroy`; events posted before this line are not
        // received.
        EventBus.getDefault().register(this);
    }

    /**
     * Registers the doctor–patient relation; only the success path has an effect, storing the
     * response flag for the banner tap, while a failure leaves the previous flag.
     * `Integer.parseInt` throws if the session doctor id is not a number.
     */
    private void addRelationPatient(Patient patient) {
        AddRelationPatientNew action = new AddRelationPatientNew();
        RelationPatient relationPatient = new RelationPatient();
        relationPatient.doctorId = Integer.parseInt(AppSession.doctorId);
        relationPatient.mpiId = patient.getMpiId();
        action.rp = relationPatient;
        JsonHttpUtil.postRequest(action, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                AddRelationPatientResponse amr = (AddRelationPatientResponse) response;
                relationFlag = amr.flag;

            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Flags 1 and 2 both offer the model choice, 0 opens the plan list, and any other value
        // does nothing.
        if (v.getId() == R.id.mAddFollowUpView) {
            if (relationFlag == 2) {
                showCreateModelDialog(v);
            }
            if (relationFlag == 1) {
                showCreateModelDialog(v);
            }
            if (relationFlag == 0) {
                // The tag is set only by `showAddedTip`, so a null tag means no patient has been
                // added yet.
                Patient patient = (Patient) followUpView.getTag();
                if (patient == null) {
                    return;
                }
                AllFollowUpPlanActivity.start(getActivity(), patient);
            }

        }
    }

    /**
     * Reads the patient from the clicked view's tag and offers three actions: pick a plan
     * template, create a new plan, or cancel.
     */
    private void showCreateModelDialog(View v) {
        final Patient patient = (Patient) v.getTag();
        createModelDialog = new CreateModelDialog(getActivity(), R.style.create_model_dialog, new CreateModelDialog.OnDialogClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.tv_select) {
                    RandomModelActivity.startWithPatient(getActivity(), patient);
                    createModelDialog.dismiss();
                } else if (id == R.id.tv_create) {
                    createModelDialog.dismiss();
                    AddFollowUpActivity.start(getActivity(), patient);
                } else if (id == R.id.tv_cancel) {
                    createModelDialog.dismiss();
                }
            }
        });
        // The window attributes are read after `show()` so the dialog window already exists; the
        // dialog is then stretched to the full display width, keeps its own height and sits at the
        // bottom over a transparent background.
        createModelDialog.show();
        Window dialogWindow = createModelDialog.getWindow();
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = (int) (d.getWidth());
        p.height = (int) (createModelDialog.getWindow().getAttributes().height);
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setAttributes(p);
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * Checks run in order: empty text, longer than 15 characters, ten labels already ticked, then
     * a duplicate in either name list; only a label passing all of them is added, ticked, at the
     * front of both lists, and only then is the add dialog closed. Example: with 10 ticked labels
     * even a new unique name is refused.
     */
    private void addLabel(String labelname) {
        if (StringUtils.isEmpty(labelname)) {
            ToastHelper.show("标签内容不能为空", Toast.LENGTH_SHORT);
        } else if (labelname.length() > 15) {
            ToastHelper.show(getResources().getString(R.string.ngr_patient_addnewtag_dosavetoast), Toast.LENGTH_SHORT);
        } else {
            refreshSelectedLabels();
            // The selection is recomputed first because the ticks live only in `labels`.
            if (selectedLabelNames.size() >= 10) {
                ToastHelper.show(getResources().getString(R.string.ngr_patient_add_tagbigten), Toast.LENGTH_SHORT);
                return;
            } else {
                if (!doctorLabelNames.contains(labelname) && !containsLabelName(labelname)) {
                    doctorLabelNames.add(0, labelname);
                    Labels lable = new Labels();
                    lable.setLabelsName(labelname);
                    lable.setIscheck(true);
                    labels.add(0, lable);
                    // the list has no adapter yet when it was opened without any labels
                    if (labelsListView.getAdapter() == null) {
                        labelsListView.setAdapter(new LabelCheckAdapter(getActivity(), labels));
                    } else {
                        ((BaseAdapter) labelsListView.getAdapter()).notifyDataSetChanged();
                    }

                    addLabelDialog.dismiss();
                } else {
                    ToastHelper.show(getResources().getString(R.string.ngr_patient_addnewtag_existtoast), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Exact, case-sensitive match on label names; the list is walked in full on a miss.
     */
    private boolean containsLabelName(String name) {
        for (Labels l : labels) {
            if (name.equals(l.getLabelsName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 显示选择标签的对话框
     */
    public void showChooseLabelsDialog(Patient patient) {
        // Ignores the request while another patient's dialog is still open or saving.
        if (this.patient != null)
            return;
        this.patient = patient;
        if (chooseLabelsDialog == null) {
            View labelView;
            // When the new-patient screen is on the stack its context is used, so the dialog shows
            // over that screen instead of this one.
            SysFragmentActivity activity = (NewPatientAddActivity) ActivityStack.findActivity(NewPatientAddActivity.class);
            if (activity == null) {
                labelView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_patient_activity_chooselabels_dialog, null);
            } else {
                labelView = LayoutInflater.from(activity).inflate(R.layout.ngr_patient_activity_chooselabels_dialog, null);
            }
            labelsListView = (ListView) labelView.findViewById(R.id.lvLabels);
            labelView.findViewById(R.id.llAddNewLabel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddLabelDialog();
                }
            });
            labelView.findViewById(R.id.btn_container).setVisibility(View.VISIBLE);
            ConfirmDialog.AlertDialogBuilder builder;
            if (activity == null) {
                builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
            } else {
                builder = new ConfirmDialog.AlertDialogBuilder(activity);
            }
            builder.setView(labelView);
            labelView.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveLabels();
                }
            });
            labelView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing `labels` before saving leaves no ticked names, so cancel still
                    // sends the plain relation request without labels.
                    chooseLabelsDialog.dismiss();
                    labels.clear();
                    saveLabels();
                }
            });
            // `show()` returns the built dialog, which the cancel listener below and the later
            // lookups depend on.
            chooseLabelsDialog = builder.show();
            chooseLabelsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // A back press or outside tap saves the same way as the cancel button:
                    // relation only, no labels.
                    labels.clear();
                    saveLabels();
                }
            });
        } else if (chooseLabelsDialog != null) {
            // A dialog kept from an earlier open is only shown again, not rebuilt.
            if (!chooseLabelsDialog.isShowing()) {
                chooseLabelsDialog.show();
            }
        }
        TextView txv = (TextView) chooseLabelsDialog.findViewById(R.id.tvTuijian);
        // When the doctor has labels, the list is rebuilt from those names with nothing ticked and
        // the hint is hidden; otherwise the hint is shown and recommended names are used, but only
        // if `labels` is still empty, so an in-progress list is not overwritten.
        if (CollectionUtils.isNotEmpty(doctorLabelNames)) {
            labels.clear();
            for (String name : doctorLabelNames
                    ) {
                Labels lables = new Labels();
                lables.setLabelsName(name);
                labels.add(lables);
            }
            txv.setVisibility(View.GONE);
        } else {
            txv.setVisibility(View.VISIBLE);
            if (!CollectionUtils.isNotEmpty(labels)) {
                for (String name : recommendedLabelNames
                        ) {
                    Labels lables = new Labels();
                    lables.setLabelsName(name);
                    labels.add(lables);
                }
            }
        }
        // With no labels the adapter is left unset; `addLabel` sets it when the first label is
        // typed.
        if (CollectionUtils.isNotEmpty(labels)) {
            labelsListView.setAdapter(new LabelCheckAdapter(getActivity(), labels));
        }
        labelsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unticking is always allowed; ticking is refused once ten are already selected,
                // and in that case the list is not redrawn.
                if (labels.get(position).isIscheck()) {
                    labels.get(position).setIscheck(false);
                } else {
                    if (canAddMoreLabels()) {
                        labels.get(position).setIscheck(true);
                    } else {
                        return;
                    }
                }
                ((LabelCheckAdapter) labelsListView.getAdapter()).notifyDataSetChanged();
            }
        });

    }

    /**
     * Recomputes the selection and refuses at ten or more. Example: 9 ticked allows one more, 10
     * ticked shows the limit toast and returns false.
     */
    private boolean canAddMoreLabels() {
        refreshSelectedLabels();
        if (selectedLabelNames != null && selectedLabelNames.size() >= 10) {
            ToastHelper.show(getResources().getString(R.string.ngr_patient_add_tagbigten), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Recomputes the ticked names, then always posts `addRelationPatient` before choosing a
     * request: zero names sends a plain relation request, one or more send the names with a focus
     * request behind a loading dialog.
     */
    private void saveLabels() {
        refreshSelectedLabels();
        if (selectedLabelNames != null && selectedLabelNames.size() > 10) {
            ToastHelper.show(getResources().getString(R.string.ngr_patient_add_tagbigten), Toast.LENGTH_SHORT);
            return;
        }
        // The patient is cleared by `resetDialogs`, so a second save after a finished one does
        // nothing.
        if (patient == null) {
            return;
        }
        addRelationPatient(patient);

        // Both branches end in `resetDialogs` on success and on failure, which lifts the
        // one-dialog guard.
        if (selectedLabelNames.size() == 0) {
            RelationPatient relationPatient = new RelationPatient();
            relationPatient.doctorId = Integer.parseInt(AppSession.doctorId);
            relationPatient.mpiId = patient.getMpiId();
            AddRelationPatientRequest relationRequesst = new AddRelationPatientRequest(AddPatientActivity.this, relationPatient);
            relationRequesst.setFailureListener(new ResponseHandler.FailureListener() {
                @Override
                public void processFail(int errorCode, String message) {
                    resetDialogs();
                }
            });
            relationRequesst.setSuccessListener(new ResponseHandler.SuccessListener() {
                @Override
                public void processSuccess(ResponseInfo<String> responseInfo) {
                    // The response can arrive after this screen is gone, so no toast or view work
                    // is done then.
                    if (isDestroyed()) {
                        return;
                    }
                    ToastHelper.show(getString(R.string.ngr_patient_add_follow), Toast.LENGTH_SHORT);
                    // Closes the new-patient screen, if it is still open, since the patient has
                    // now been added.
                    NewPatientAddActivity activity = (NewPatientAddActivity) ActivityStack.findActivity(NewPatientAddActivity.class);
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                    showAddedTip(patient);
                    onPatientSelected(patient);
                    resetDialogs();
                }
            });
            relationRequesst.addRelationPatient();
        } else {
            // Shown only on this branch, so both of its callbacks dismiss it.
            LoadingDialog.show(AddPatientActivity.this);
            String doctorId = AppSession.doctorId;
            RelationDoctor relationDoctor = new RelationDoctor();
            relationDoctor.setDoctorId(Integer.parseInt(doctorId));
            relationDoctor.setMpiId(patient.getMpiId());
            FocusOnPatientRequest relationRequesst = new FocusOnPatientRequest(getActivity(), relationDoctor, selectedLabelNames);
            relationRequesst.setFailureListener(new ResponseHandler.FailureListener() {
                @Override
                public void processFail(int errorCode, String message) {
                    ToastHelper.show(getString(R.string.save_fail), Toast.LENGTH_SHORT);
                    LoadingDialog.dismiss();
                    resetDialogs();
                }
            });
            relationRequesst.setSuccessListener(new ResponseHandler.SuccessListener() {
                @Override
                public void processSuccess(ResponseInfo<String> responseInfo) {
                    if (isDestroyed()) {
                        return;
                    }
                    NewPatientAddActivity activity = (NewPatientAddActivity) ActivityStack.findActivity(NewPatientAddActivity.class);
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                    LoadingDialog.dismiss();
                    EventStatistics.onEvent(getActivity(), "NRD_Label_care");
                    String str = responseInfo.result;
                    // Success is judged by the raw response text containing `"code":200`; any
                    // other body gives no toast and no banner, but the dialogs are still reset.
                    if (str.indexOf("\"code\":200") != -1) {
                        ToastHelper.show(getString(R.string.ngr_patient_add_follow), Toast.LENGTH_SHORT);
                        showAddedTip(patient);
                        onPatientSelected(patient);
                    }
                    resetDialogs();
                }
            });
            relationRequesst.focusOnPatient();
        }
    }

    /**
     * Dismisses the label dialog if visible and drops every dialog reference, so the next
     * `showChooseLabelsDialog` inflates a fresh view and adapter; clearing `patient` lets the next
     * patient start a dialog.
     */
    private void resetDialogs() {
        if (chooseLabelsDialog != null && chooseLabelsDialog.isShowing()) {
            chooseLabelsDialog.dismiss();
        }
        labels.clear();
        chooseLabelsDialog = null;
        labelsListView = null;
        addLabelDialog = null;
        patient = null;
    }

    /**
     * The banner stays visible for 2500 ms; the tag keeps the patient for a tap made in that
     * window.
     */
    private void showAddedTip(Patient patient) {
        followUpView.setTag(patient);
        followUpView.setVisibility(View.VISIBLE);
        followUpView.postDelayed(new Runnable() {
            @Override
            public void run() {
                followUpView.setVisibility(View.GONE);
            }
        }, 2500);
    }

    /**
     * Builds the add-label dialog once and reuses it; each open clears the text field and redraws
     * the recommended chips from the current recommended list.
     */
    private void showAddLabelDialog() {
        if (addLabelDialog == null) {
            View labelView;
            SysFragmentActivity activity = (NewPatientAddActivity) ActivityStack.findActivity(NewPatientAddActivity.class);
            if (activity == null) {
                labelView = LayoutInflater.from(getActivity()).inflate(R.layout.view_add_label_dialog, null);
            } else {
                labelView = LayoutInflater.from(activity).inflate(R.layout.view_add_label_dialog, null);
            }
            ConfirmDialog.AlertDialogBuilder builder;
            if (activity == null) {
                builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
            } else {
                builder = new ConfirmDialog.AlertDialogBuilder(activity);
            }
            // The dialog is taken from `builder.show()`, and the views inside the inflated layout
            // are looked up after that.
            builder.setView(labelView).create();
            addLabelDialog = builder.show();
            final EditText editText = (EditText) labelView.findViewById(R.id.etLabel);
            FlowLayout flowLayout = (FlowLayout) labelView.findViewById(R.id.flowlayout);
            flowLayout.setOnItemClickListener(new FlowLayout.OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    // The chip position indexes `recommendedLabelNames` directly, which holds
                    // because `showRecommendedLabels` adds one chip per name in list order; the
                    // full name is copied even when the chip shows a shortened one.
                    editText.setText(recommendedLabelNames.get(position));
                    editText.setSelection(editText.length());
                }
            });
            labelView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addLabelDialog.dismiss();
                }
            });
            labelView.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addLabel(editText.getText().toString());
                }
            });
        } else if (addLabelDialog != null) {
            if (!addLabelDialog.isShowing()) {
                addLabelDialog.show();
            }
        }
        // Looked up through the dialog so this works on both the first open and a reuse.
        EditText etlabel = (EditText) addLabelDialog.findViewById(R.id.etLabel);
        etlabel.setText("");
        FlowLayout tuijianLayout = (FlowLayout) addLabelDialog.findViewById(R.id.flowlayout);
        showRecommendedLabels(tuijianLayout, recommendedLabelNames);
    }

    /**
     * All chips are removed first so reopening the dialog does not duplicate them.
     */
    private void showRecommendedLabels(FlowLayout tuijianLayout, List<String> recommendedLabelNames) {
        tuijianLayout.removeAllViews();
        if (CollectionUtils.isNotEmpty(recommendedLabelNames)) {
            for (String item : recommendedLabelNames
                    ) {
                View v = LayoutInflater.from(tuijianLayout.getContext()).inflate(R.layout.item_addlabels_text, null);
                TextView tv = (TextView) v.findViewById(R.id.lbltag);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_30));
                InputFilter[] filters = new InputFilter[1];
                filters[0] = new InputFilter.LengthFilter(10);
                tv.setFilters(filters);
                // Names of seven or more characters show the first six plus "...": an 8-character
                // name becomes 6 characters and "...", which fits the 10-character filter above.
                if (item.length() >= 7) {
                    item = item.substring(0, 6) + "...";
                }
                tv.setText(item);
                tuijianLayout.addView(v);
            }
        }
    }

    /**
     * Replaces the recommended names only when the response is non-empty, so an empty or failed
     * answer keeps the earlier list.
     */
    private void loadRecommendedLabels() {
        JsonHttpUtil.postRequest(new GetRecommendedLabels(), new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                ArrayList<String> mArrayList = (ArrayList) response;
                if (CollectionUtils.isNotEmpty(mArrayList)) {
                    recommendedLabelNames.clear();
                    recommendedLabelNames.addAll(mArrayList);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    /**
     * Expects a JSON array whose elements are themselves arrays, with the label name at index 0 of
     * each; for example two inner arrays headed "a" and "b" give the names a and b, added unticked
     * to both lists in that order.
     */
    private void loadDoctorLabels() {
        FindRelationLabelByDoctorId f = new FindRelationLabelByDoctorId();
        f.doctorId = AppSession.doctorId;
        JsonHttpUtil.getWithCallbacks(f, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String response) {
                // Both lists are cleared before parsing, so a parse error leaves only the names
                // read before the bad element.
                doctorLabelNames.clear();
                labels.clear();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0) {
                        String jsonObj;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObj = jsonArray.getString(i);
                            JSONArray jArray = new JSONArray(jsonObj);
                            String labelText = jArray.getString(0);
                            doctorLabelNames.add(labelText);
                            //添加至需要展示的列表中
                            Labels lables = new Labels();
                            lables.setLabelsName(labelText);
                            labels.add(lables);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    /**
     * Styles the tab strip; the indicator colour is set twice and the later call decides it.
     */
    private void initTabStrip() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerStrip);
        tabStrip.setShowIndicator(false);
        tabStrip.setAllCaps(false);
        tabStrip.setTabPaddingLeftRight(getResources().getDimensionPixelOffset(R.dimen.space_40));
        tabStrip.setTextSize(DisplayUtils.pxToSp(getResources().getDimensionPixelOffset(R.dimen.textsize_36)));
        tabStrip.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        tabStrip.setTextSelectedColor(getResources().getColor(R.color.textColorBlue));
        tabStrip.setUnderlineHeight(getResources().getDimensionPixelOffset(R.dimen.space_1));
        tabStrip.setDividerColor(0);
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelOffset(R.dimen.space_6));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.transparent));
        tabStrip.setIndicatorColor(getColorBase(R.color.textColorBlue));
        tabStrip.setUnderlineColor(getResources().getColor(R.color.horizontalDivider));
        tabStrip.setShouldExpand(true);
    }

    /**
     * Builds a two-page pager from fragment classes, with titles matched to pages by index, and
     * binds the tab strip only after the adapter is set so it can read the page titles.
     */
    private void initViews() {
        initTabStrip();
        // Bound here so `onCreate` can register it as clickable and `showAddedTip` can show it.
        followUpView = findView(R.id.mAddFollowUpView);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        ArrayList fragmentList = new ArrayList<>();
        fragmentList.add(FollowMePatientsFragmentNew.class);
        fragmentList.add(HistoryPatientFragment.class);
        ArrayList titleList = new ArrayList<String>();
        titleList.add("关注我的");
        titleList.add("推荐患者");
        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), viewPager, fragmentList, titleList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        tabStrip.setViewPager(viewPager);
    }

    /**
     * 被添加关注的患者
     */
    public void onPatientSelected(Patient patient) {

    }

    /**
     * 已经选中的列表
     */
    private ArrayList<String> selectedLabelNames = new ArrayList<>();

    /**
     * 将选中的列表刷新出来
     */
    public void refreshSelectedLabels() {
        // Rebuilds the ticked names from `labels` in list order; an empty `labels` gives an empty
        // selection, which `saveLabels` treats as a save without labels.
        if (selectedLabelNames == null) {
            selectedLabelNames = new ArrayList<>();
        }
        selectedLabelNames.clear();
        if (CollectionUtils.isNotEmpty(labels)) {
            for (Labels lables : labels
                    ) {
                if (lables.isIscheck()) {
                    selectedLabelNames.add(lables.getLabelsName());
                }
            }
        }
    }
}
