/*
 * Lets the doctor tick labels from their own label list, add new ones and return the ticked names.
 * On start it downloads every label name the doctor owns, marks the names passed in as sameLabels
 * as checked, and draws each label as a chip that toggles on tap. Confirm gathers the checked
 * names. In local mode it posts a LableTag carrying activityTag on the EventBus and closes.
 * Otherwise it sends a batch update to the server and, on a "success" code, posts refresh events.
 * Close always hands back the preselected names untouched, and labels created from the dialog are
 * saved to the server and put first in the list, already checked.
 */
package com.syteza.ngaridoctor.patientnew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.PatientListRefresh;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.patient.http.model.DoctorLabel;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.lidroid.xutils.view.FlowLayout;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ytjojo.http.ApiClient;

import eh.entity.base.LableTag;
import eh.entity.mpi.Labels;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.ypy.eventbus.EventBus;

public class PatientMyTagActivity extends SysFragmentActivity {


    private FlowLayout tagFlowLayout;
    private TextView createTagView;
    private TextView confirmView;
    private ImageView closeImage;
    /**
     * Names that start out checked. The close button returns them as they are, and they are sent
     * as the existing labels in the batch update.
     */
    private List<String> sameLabels = new ArrayList<>();

    private ConfirmDialog addTagDialog;
    private EditText tagNameInput;
    /**
     * chooseAll, tagName, selectedLabelIds and labelType are only read from the intent and passed
     * unchanged to batchUpdateLabel.
     */
    private boolean chooseAll;
    private String tagName;
    private List<Integer> selectedLabelIds = new ArrayList<>();
    /**
     * Defaults to true, so any launch that does not set the extra uses the server path on confirm.
     */
    private boolean needRequestServer = true;
    private int labelType = 0;
    private LableTag labelTag;
    /**
     * Copied into every posted LableTag so a subscriber can tell which screen opened this one.
     */
    private int activityTag;
    /**
     * Rebuilt from labelList on each confirm tap.
     */
    private ArrayList<String> selectedNames = new ArrayList<>();
    /**
     * One entry per chip. Each entry's isIscheck flag drives the chip colour and decides what
     * confirm collects.
     */
    ArrayList<Labels> labelList = new ArrayList<>();


    /**
     * Entry point without preselection: no sameLabel extra is set, so every chip starts unchecked,
     * and needRequestServer picks local or server mode.
     */
    public static void launch(Context context, boolean needRequestServer, int activityTag) {
        Intent intent = new Intent(context, PatientMyTagActivity.class);
        intent.putExtra("needRequestServer", needRequestServer);
        intent.putExtra("activityTag", activityTag);
        context.startActivity(intent);
    }


    /**
     * Entry point for server mode. needRequestServer and activityTag are not set, so they fall
     * back to true and 0. Both lists are cast to Serializable, so callers must pass
     * implementations that really are serializable, such as ArrayList.
     */
    public static void launchWithSelection(Context context, int labelType, String tagName, boolean isChooseAll, List<String> sameLabel, List<Integer> selectedLabelIds) {
        Intent intent = new Intent(context, PatientMyTagActivity.class);
        intent.putExtra("sameLabel", (Serializable) sameLabel);
        intent.putExtra("type", labelType);
        intent.putExtra("tagName", tagName);
        intent.putExtra("isChooseAll", isChooseAll);
        intent.putExtra("selectedList", (Serializable) selectedLabelIds);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_patientmytag);
        Intent intent = getIntent();

        tagFlowLayout = (FlowLayout) findViewById(R.id.flowlayout);
        createTagView = (TextView) findViewById(R.id.tv_createtag);
        closeImage = (ImageView) findViewById(R.id.img_close);
        // Without the extra, sameLabels stays an empty list and no chip is preselected.
        if (intent.getSerializableExtra("sameLabel") != null) {
            sameLabels = (List<String>) intent.getSerializableExtra("sameLabel");


        }
        // selectedList is read only when the sameLabel extra is present. Otherwise the empty list
        // set at declaration is kept.
        if (intent.getSerializableExtra("sameLabel") != null) {
            selectedLabelIds = (List<Integer>) intent.getSerializableExtra("selectedList");
        }
        chooseAll = intent.getBooleanExtra("isChooseAll", false);
        tagName = intent.getStringExtra("tagName");

        needRequestServer = intent.getBooleanExtra("needRequestServer", true);
        labelType = intent.getIntExtra("type", 0);
        activityTag=intent.getIntExtra("activityTag",0);
        // One LableTag instance is shared by the close handler and the local-mode confirm path.
        labelTag=new LableTag();



        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends sameLabels, not the current checks, so closing discards any toggles made
                // on this screen.
                labelTag.activityTag = activityTag;
                labelTag.lableList = sameLabels;
                EventBus.getDefault().post(labelTag);
                finish();
            }
        });
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so that a second confirm tap, for example after a failed save,
                // does not add the same names twice.
                selectedNames.clear();
                for (int i = 0; i < labelList.size(); i++) {
                    if (labelList.get(i).isIscheck()) {
                        selectedNames.add(labelList.get(i).getLabelsName());
                    }
                }
                // Local mode makes no network call. The caller gets the checked names only through
                // the EventBus event, then the screen closes.
                if (!needRequestServer) {
                    labelTag.activityTag = activityTag;
                    labelTag.lableList = selectedNames;
                    EventBus.getDefault().post(labelTag);
                    finish();
                    return;
                }
                // Saves the new selection for the doctor in one request. The subscription ends
                // when the activity is destroyed, so a reply that arrives after that is not
                // delivered.
                ApiClient.getInstance().create(PatientExtraHttpApi.class)
                        .batchUpdateLabel(chooseAll, AppSession.doctorId, labelType
                                , tagName, sameLabels, selectedNames, selectedLabelIds)
                        .compose(RxSchedulers.withLifecycle(PatientMyTagActivity.this.bindUntilEvent(ActivityEvent.DESTROY)))
                        .subscribe(new RxObserver() {


                            @Override
                            public void onNext(@NonNull Object o) {
                                handleSaveResult((String) o);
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

                            // Parses the reply as JSON. When code is "success" it posts a
                            // patient-list refresh and the chosen names, then finishes. Any other
                            // code shows msg in a toast and leaves the screen open. A parse error
                            // is only logged.
                            public void handleSaveResult(String result) {
                                LoadingDialog.dismiss();
                                try {
                                    JSONObject responseJSON = new JSONObject(result);
                                    if (responseJSON.getString("code").equals("success")) {
                                        EventBus.getDefault().post(new PatientListRefresh());
                                        EventBus.getDefault().post(new PatientInfoNewActivity.LabelNamesEvent(selectedNames));
                                        finish();
                                    } else {
                                        ToastHelper.show(responseJSON.getString("msg"), Toast.LENGTH_SHORT);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                ;


            }
        });
        createTagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddTagDialog();
            }
        });
        // Called once, after every listener is in place, so chips can appear as soon as the names
        // arrive.
        loadLabels();

    }

    /**
     * Fetches the doctor's label names, builds labelList from them, applies the preselection and
     * draws the chips.
     */
    private void loadLabels() {

        ApiClient.getInstance().create(PatientExtraHttpApi.class).findLabelByDoctorId(AppSession.doctorId)
                .compose(RxSchedulers.withLifecycle(PatientMyTagActivity.this.bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver() {

                    @Override
                    public void onNext(@NonNull Object o) {
                        // The reply is treated as a plain list of label names.
                        handleLabels((ArrayList<String>) o);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();

                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.dismiss();

                    }

                    @Override
                    public void onSubscribe(@NonNull io.reactivex.disposables.Disposable d) {
                        LoadingDialog.dismiss();
                    }

                    public void handleLabels(ArrayList<String> stringList) {
                        LoadingDialog.dismiss();
                        // Names are appended to labelList rather than replacing it.
                        for (int i = 0; i < stringList.size(); i++) {
                            Labels labels = new Labels();
                            labels.setLabelsName(stringList.get(i));
                            labelList.add(labels);
                        }

                        // An empty list shows the empty-state view and hides the chips and the
                        // confirm button, so nothing can be confirmed.
                        if (!CollectionUtils.isNotEmpty(labelList)) {
                            labelList = new ArrayList<Labels>();
                            PatientMyTagActivity.this.findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
                            PatientMyTagActivity.this.findViewById(R.id.flowlayout).setVisibility(View.GONE);
                            PatientMyTagActivity.this.findViewById(R.id.tv_confirm).setVisibility(View.GONE);

                        } else {
                            PatientMyTagActivity.this.findViewById(R.id.ll_empty).setVisibility(View.GONE);
                            PatientMyTagActivity.this.findViewById(R.id.flowlayout).setVisibility(View.VISIBLE);
                            PatientMyTagActivity.this.findViewById(R.id.tv_confirm).setVisibility(View.VISIBLE);
                        }

                        // Marks an entry checked when a preselected name matches it exactly. For
                        // example, with sameLabels ["A","C"] and server names ["A","B","C"], A and
                        // C are checked and B is not.
                        for (int i = 0; i < labelList.size(); i++) {
                            Labels labels = labelList.get(i);
                            for (int j = 0; j < sameLabels.size(); j++) {
                                if (sameLabels.get(j).equals(labels.getLabelsName())) {
                                    labels.setIscheck(true);
                                    labelList.set(i, labels);
                                    break;
                                }
                            }
                        }
                        refreshLabelFlow();

                    }
                });

    }

    /**
     * Removes every chip and re-inflates one per labelList entry, so each call redraws the whole
     * list in its current check state.
     */
    private void refreshLabelFlow() {
        if (labelList == null)
            return;
        tagFlowLayout.removeAllViews();
        // This listener does nothing. Taps are handled by the click listener on each chip's text
        // view.
        tagFlowLayout.setOnItemClickListener(new FlowLayout.OnItemClickListener() {
            @Override
            public void onClick(int position) {

            }
        });

        for (int i = 0; i < labelList.size(); i++) {
            // Kept final so the chip's click handler toggles this exact entry.
            final Labels labelItem = labelList.get(i);

            View view = LayoutInflater.from(this).inflate(R.layout.ngr_patient_item_tagnew, null);
            TextView lbl = (TextView) view.findViewById(R.id.lbltagname);
            if (labelList.get(i).isIscheck()) {
                lbl.setTextColor(getResources().getColor(R.color.white));
                lbl.setBackgroundResource(R.drawable.ngr_patient_item_tag_whitenewclick);
            } else {
                lbl.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
                lbl.setBackgroundResource(R.drawable.ngr_patient_item_tag_whitenew);
            }
            // The dimension is already in pixels, so the unit is PX to avoid scaling it again.
            lbl.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_24));
            // The length filter also applies to setText, so a name longer than 15 characters is
            // shown cut to 15.
            lbl.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            lbl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag and then redraws everything, since colour and background are
                    // only set while building the chips.
                    labelItem.setIscheck(!labelItem.isIscheck());
                    refreshLabelFlow();
                }
            });
            lbl.setText(labelList.get(i).getLabelsName());

            tagFlowLayout.addView(view);
        }

    }


    /**
     * The dialog is built once and reused. Reopening it only clears the input field.
     */
    private void showAddTagDialog() {

        if (addTagDialog != null) {
            tagNameInput.setText("");
            addTagDialog.show();
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.ngr_patient_view_pop_addnewtag, null);
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this, R.style.Herily_Theme_Dialog_Alert);
        addTagDialog = builder.create();
        addTagDialog.setView(view);
        // Requested before show, because a window feature has to be set before the dialog creates
        // its content.
        addTagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addTagDialog.show();

        // Assigned only on the first build. The reuse branch above depends on this field being set
        // by then.
        tagNameInput = (EditText) view.findViewById(R.id.edt_name);
        ((TextView) view.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTagDialog.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.tv_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog closes before validation, so saving an empty name shows the toast
                // with the dialog already gone.
                addTagDialog.dismiss();
                String tagName = tagNameInput.getText().toString();
                if (StringUtils.isEmpty(tagName)) {
                    ToastHelper.show("请输入标签名称", Toast.LENGTH_SHORT);
                    return;
                }
                LoadingDialog.show(PatientMyTagActivity.this);
                // The new label is created checked, so it counts as selected when confirm is
                // tapped.
                final Labels labels = new Labels();
                labels.setIscheck(true);
                labels.setLabelsName(tagName);

                //保存自定义标签
                DoctorLabel doctorLabel = new DoctorLabel();
                doctorLabel.doctorId = AppSession.doctorId;
                doctorLabel.name = tagName;
                ApiClient.getInstance().create(PatientExtraHttpApi.class)
                        .saveDoctorLabel(doctorLabel, "1")
                        .compose(RxSchedulers.withLifecycle(PatientMyTagActivity.this.bindUntilEvent(ActivityEvent.DESTROY)))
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

                            // The reply body is not examined: any emitted value counts as success.
                            // The list views are made visible again because the empty state may
                            // have hidden them, and the new label goes in at index 0.
                            public void handleCreateResult(String result) {
                                LoadingDialog.dismiss();
                                PatientMyTagActivity.this.findViewById(R.id.ll_empty).setVisibility(View.GONE);
                                PatientMyTagActivity.this.findViewById(R.id.flowlayout).setVisibility(View.VISIBLE);
                                PatientMyTagActivity.this.findViewById(R.id.tv_confirm).setVisibility(View.VISIBLE);
                                labelList.add(0, labels);
                                refreshLabelFlow();
                            }
                        });


            }
        });

    }


}
