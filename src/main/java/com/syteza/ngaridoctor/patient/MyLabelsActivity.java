/*
 * Lets a doctor tick which of the doctor's stored tags apply to one followed patient or to a batch
 * of selected patients, then saves that choice. It starts from startByEvent (batch) or
 * startByPatientId (single), with the names to pre-tick. onCreate reads the extras, and bindViews
 * calls loadLabels, which parses the stored tags, ticks the given names and orders ticked tags
 * first. Each tap splits the list into checkedLabels and uncheckedLabels and enables or disables
 * saving. Save sends checkedLabels either through the batch Rx API or through
 * SaveRelationLabelRequest. A MylableParam event reloads the list with new pre-ticked names.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.EventStatistics;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.SaveRelationLabelRequest;
import com.syteza.ngaridoctor.doctortag.DoctorTagStore;
import com.syteza.ngaridoctor.event.PatientListRefresh;
import com.syteza.ngaridoctor.http.response_legency.SaveTagResponse;
import com.syteza.ngaridoctor.patient.data.LabelCheckAdapter;
import com.syteza.ngaridoctor.patient.event.SelectPatientsEvent;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.mpi.Labels;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyLabelsActivity extends SysFragmentActivity {

    private LinearLayout backLayout;
    private LinearLayout rightLayout;
    private LinearLayout bottomLayout;
    private LinearLayout addLayout;
    private TextView numberView;//客户标签数量
    private TextView saveView;//保存
    private ListView labelListView;
    private List<Labels> labels;
    /**
     * Stays empty unless the launch intent carries "lables", so buildLabelList can still run when
     * no names are passed in.
     */
    private ArrayList<String> initialLabels = new ArrayList<>();
    /**
     * Rebuilt from labels by splitCheckedLabels after each change; it is the list sent on save and
     * passed to the add-tag page.
     */
    private ArrayList<String> checkedLabels = new ArrayList<>();//选中的标签
    private ArrayList<String> uncheckedLabels = new ArrayList<>();//未选中的标签
    View footerView;
    String labelName;
    /**
     * Drives the save button's enabled state through refreshSaveState. updateCount sets it after
     * each tap, and a MylableParam event sets it to true.
     */
    boolean canSave;

    View headerSelectView;
    TextView selectCountView;
    SelectPatientsEvent selectPatientsEvent;
    /**
     * Read with a default of 0, so batch launches carry 0 here and use selectPatientsEvent
     * instead.
     */
    int relationPatientId;//关注病人的patid

    /**
     * Batch mode: the event carries the patient selection, and lables are the tag names to show
     * ticked.
     */
    public static void startByEvent(Context context, SelectPatientsEvent event, ArrayList<String> lables) {
        Intent intent = new Intent(context, MyLabelsActivity.class);
        intent.putExtra("SelectPatientsEvent", event);
        intent.putStringArrayListExtra("lables", lables);
        context.startActivity(intent);
    }

    /**
     * Single-patient mode: no event is passed, so selectPatientsEvent stays null and saving goes
     * through submitLabels.
     */
    public static void startByPatientId(Context context, int patientId, ArrayList<String> lables) {
        Intent intent = new Intent(context, MyLabelsActivity.class);
        intent.putExtra("relationPatientId", patientId);
        intent.putStringArrayListExtra("lables", lables);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.e("onCreate");
        setContentView(R.layout.ngr_patient_activity_mylabels);
        // Registered for the whole life of the activity, so both onEventMainThread overloads
        // receive posts until onDestroy unregisters.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        selectPatientsEvent = (SelectPatientsEvent) intent.getSerializableExtra("SelectPatientsEvent");
        relationPatientId = intent.getIntExtra("relationPatientId", 0);
        if (intent.getStringArrayListExtra("lables") != null) {
            initialLabels = intent.getStringArrayListExtra("lables");
        }

        // bindViews must run before setInitialState, because it assigns the views that
        // setInitialState disables or hides. It also loads and shows the labels.
        bindViews();
        setInitialState();
        numberView.setVisibility(View.GONE);
        // The event from the intent goes through the same handler as posted events, so the
        // selection header text is set at once.
        if (selectPatientsEvent != null) {
            onEventMainThread(selectPatientsEvent);
        }
    }

    /**
     * Saving starts disabled and dimmed; it is enabled only after a tap runs updateCount and
     * refreshSaveState, or after a MylableParam event. The selection header is hidden in
     * single-patient mode.
     */
    private void setInitialState() {
        saveView.setTextColor(getResources().getColor(R.color.b3b6fb));
        rightLayout.setEnabled(false);
        saveView.setEnabled(false);
        numberView.setEnabled(false);
        if (selectPatientsEvent != null) {
            numberView.setVisibility(View.GONE);
        } else {
            headerSelectView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the "已选择N位患者" header. In "select all" mode N is the total minus the patients
     * excluded: a total of 50 with 5 excluded gives 45. Otherwise N is the number of patients
     * picked.
     */
    public void onEventMainThread(SelectPatientsEvent event) {
        selectPatientsEvent = event;
        int count;
        if (selectPatientsEvent.isAllFlag())
            count = selectPatientsEvent.getTotalnum() - selectPatientsEvent.getUnSelectedPatients().size();
        else
            count = selectPatientsEvent.getmSelectedPatients().size();

        // Types 3 and above take the event's label name; lower types clear it.
        if (selectPatientsEvent.getType() >= 3) {
            labelName = selectPatientsEvent.getLabelName();
        } else {
            labelName = "";
        }

        if (selectPatientsEvent.getSelectCount() > 0) {
            Log.i("count", count + "");
            String string = "已选择" + count + "位患者";
            Spannable spannable = new SpannableString(string);
            // The span starts at index 3, just after the three-character prefix "已选择", and covers
            // as many characters as the count has digits. For 45 it colours indices 3 to 5, so
            // only the number is highlighted.
            spannable.setSpan(new ForegroundColorSpan(getActivity().getColorBase(R.color.ngr_colorPrimary)), 3, 3 + String.valueOf(count).length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            selectCountView.setText(spannable);
            selectCountView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e("onDestroy");
        EventBus.getDefault().unregister(this);
    }

    private void closeActivity() {
        MyLabelsActivity.this.finish();
    }

    private boolean backPressed = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity and is still passed to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
            closeActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        // Registers the header and right-hand button with the base class's click handling, which
        // routes to onClick.
        setClickableItems(R.id.header_select, R.id.llrigtht);

        selectCountView = findView(R.id.tv_selectCount);
        numberView = (TextView) findViewById(R.id.lblnumber);
        saveView = (TextView) findViewById(R.id.ml_save);
        saveView.setOnClickListener(mNoDoubleClickListener);
        labelListView = (ListView) findViewById(R.id.ml_lv);
        footerView = LayoutInflater.from(this).inflate(R.layout.ngr_patient_item_footer_build_label, labelListView, false);
        // The footer holds the "new tag" entry and sits after the last label, at position
        // labels.size().
        labelListView.addFooterView(footerView);

        addLayout = (LinearLayout) footerView.findViewById(R.id.ml_ll);
        bottomLayout = (LinearLayout) findViewById(R.id.llbottom);
        addLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View view) {
                openAddTagPage();
            }
        });
        backLayout = (LinearLayout) findViewById(R.id.llback);
        backLayout.setOnClickListener(mNoDoubleClickListener);
        rightLayout = (LinearLayout) findViewById(R.id.llrigtht);
        headerSelectView = findViewById(R.id.header_select);
        rightLayout.setOnClickListener(mNoDoubleClickListener);
        // Loading here, before the item listener is set, fills labels, so the listener can index
        // into it.
        loadLabels();
        labelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the footer row is ignored here, since the footer's own add layout
                // handles it.
                if (position == labels.size()) {
                    return;
                } else if (labels.get(position).isIscheck()) {
                    labels.get(position).setIscheck(false);
                } else {
                    labels.get(position).setIscheck(true);
                }
                splitCheckedLabels();
                updateCount();
                refreshSaveState();
                // A new adapter is set after each toggle, so the list is redrawn from the updated
                // check flags.
                labelListView.setAdapter(new LabelCheckAdapter(MyLabelsActivity.this, labels));
            }
        });
    }

    /**
     * 加载标签
     */
    private void loadLabels() {
        // The stored tags are a JSON array of [name, count] pairs. A parse failure is only logged,
        // and the labels parsed so far are kept.
        String json = new DoctorTagStore(getApplicationContext())
                .getDoctorTag();
        Log.e("TAG", json);
        labels = new ArrayList<Labels>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONArray labeljson = array.getJSONArray(i);
                Labels label = new Labels();
                label.setLabelsName(labeljson.getString(0));
                label.setLabelsCount(labeljson.getInt(1));
                labels.add(label);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when parsing fails, so initial ticks and ordering apply to whatever was
        // parsed.
        buildLabelList();
        // With no labels, no adapter is set, and updateBottomLayout shows the bottom "add" area
        // instead.
        if (null != labels && labels.size() > 0) {
            labelListView.setAdapter(new LabelCheckAdapter(this, labels));
        }
        updateBottomLayout();
    }

    private void updateBottomLayout() {
        if (labels.size() > 0) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.setOnClickListener(mNoDoubleClickListener);
        }
    }

    /**
     * Ticks every stored tag named in initialLabels, then rebuilds labels with ticked tags first,
     * each group in stored order. With stored A, B, C and initial [C], the order becomes C, A, B
     * with only C ticked. The rebuilt entries carry only name and check state, not the parsed
     * counts. Tick state then survives only while the name is still stored.
     */
    private void buildLabelList() {//拼装标签列表
        if (initialLabels != null) {
            for (int i = 0; i < labels.size(); i++) {
                Labels label = labels.get(i);
                if (initialLabels.contains(label.getLabelsName())) {
                    label.setIscheck(true);
                }
            }
        }
        splitCheckedLabels();
        labels.clear();
        for (int i = 0; i < checkedLabels.size(); i++) {
            Labels label = new Labels();
            label.setIscheck(true);
            label.setLabelsName(checkedLabels.get(i));
            labels.add(label);
        }
        for (int i = 0; i < uncheckedLabels.size(); i++) {
            Labels label = new Labels();
            label.setIscheck(false);
            label.setLabelsName(uncheckedLabels.get(i));
            labels.add(label);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        //返回
        if (id == R.id.llback) {
            closeActivity();
            //保存
        } else if (id == R.id.llrigtht || id == R.id.ml_save) {
            // Set before saving so a direct click proceeds even if the flag was cleared.
            canSave = true;
            LogUtils.i("check++++++++6666");
            saveLabels();

            //新增标签
        } else if (id == R.id.llbottom) {
            openAddTagPage();
        } else if (id == R.id.header_select) {
            SelectPatientsForFollowUpActivity.start(getActivity(), selectPatientsEvent);
        }
    }

    /**
     * 打开新增标签页面
     */
    private void openAddTagPage() {
        // At most 100 tags are allowed: at 100 or more, only a toast is shown and the add page is
        // not opened.
        if (labels.size() >= 100) {
            ToastHelper.show(getResources().getString(R.string.ngr_patient_add_tagbighundred), Toast.LENGTH_SHORT);
        } else {
            Intent it = new Intent(MyLabelsActivity.this, AddNewTagActivity.class);
            // The current ticks go to the add page so they are not lost while a new tag is
            // created.
            it.putExtra("lables", checkedLabels);
            startActivity(it);
        }
    }

    /**
     * 更新标签
     */
    private void saveLabels() {
        // Each branch below must dismiss this dialog: on success, on a server error code, on a
        // network error, or on the over-ten check.
        LoadingDialog.show(this);
        if (selectPatientsEvent != null) {//圈选加标签
            ApiClient.getInstance().create(PatientExtraHttpApi.class)
                    .batchSaveLabelFullSupport(selectPatientsEvent.isAllFlag(), AppSession.doctor.getDoctorId(),
                            selectPatientsEvent.getType(), checkedLabels, selectPatientsEvent.isAllFlag() ? selectPatientsEvent.getUnSelectMpiIds()
                                    : selectPatientsEvent.getSelectMpiIds()).compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe(new RxObserver<SaveTagResponse.BodyBean>() {
                        @Override
                        public void onNext(@NonNull SaveTagResponse.BodyBean bean) {
                            // Only a "success" code refreshes the patient lists and closes the
                            // page. Any other code shows the server's message appended to the
                            // failure text.
                            if ("success".equals(bean.getCode())) {
                                ToastHelper.show(getResources().getString(R.string.ngr_patient_consultation_baocunchenggong), Toast.LENGTH_SHORT);
                                EventBus.getDefault().post(new PatientListRefresh());
                                EventBus.getDefault().post(new TagPatientActivity.RefreshData());
                                MyLabelsActivity.this.finish();
                            } else {
                                String msg = bean.getMsg();
                                ToastHelper.show(getResources().getString(R.string.save_fail) + msg, Toast.LENGTH_SHORT);
                            }
                            LoadingDialog.dismiss();
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            LoadingDialog.dismiss();
                        }
                    });
        } else {//单个关注病人加标签
            // A single patient may hold at most 10 tags: 11 ticked shows a toast and sends
            // nothing. Batch saves have no such check here.
            if (checkedLabels != null && checkedLabels.size() > 10) {
                ToastHelper.show(getResources().getString(R.string.ngr_patient_add_tagbigten), Toast.LENGTH_SHORT);
                LoadingDialog.dismiss();
            } else {
                submitLabels();
            }
        }
    }

    /**
     * 保存标签
     */
    private void submitLabels() {
        SaveRelationLabelRequest saveRelationLabelRequest = new SaveRelationLabelRequest(this,
                relationPatientId, checkedLabels);
        saveRelationLabelRequest.setFailureListener(saveFailCallback);
        saveRelationLabelRequest.setSuccessListener(saveSuccessCallback);
        saveRelationLabelRequest.saveRelationLabels();
    }

    /**
     * 分离选中标签和未选中标签
     */
    private void splitCheckedLabels() {
        // New lists are built on each call, so the old references held elsewhere are not changed.
        checkedLabels = new ArrayList<>();
        uncheckedLabels = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            boolean ischeck = labels.get(i).isIscheck();
            String name = labels.get(i).getLabelsName();
            if (ischeck) {
                checkedLabels.add(name);
                // For a name that appears twice, the later entry's state wins, because it removes
                // the name from the other list.
                uncheckedLabels.remove(name);
            } else {
                checkedLabels.remove(name);
                uncheckedLabels.add(name);
            }
        }
    }

    private void updateCount() {
        numberView.setText("(" + checkedLabels.size() + ")");
        // A batch save needs at least one tag and a selection the event reports as valid. A single
        // patient can always save, even with no ticks, which clears the patient's tags.
        if (selectPatientsEvent != null) {//圈选加标签
            if (checkedLabels.size() > 0 && selectPatientsEvent.isValidCount()) {
                canSave = true;
            } else {
                canSave = false;
            }

        } else {
            canSave = true;
        }
    }

    /**
     * Applies canSave to the save text, the count and the right-hand button together. It also
     * refreshes the "(N)" count, which stays hidden after onCreate.
     */
    private void refreshSaveState() {
        numberView.setText("(" + checkedLabels.size() + ")");
        if (canSave) {
            saveView.setEnabled(true);
            numberView.setEnabled(true);
            rightLayout.setEnabled(true);
            numberView.setTextColor(getResources().getColor(R.color.white));
            saveView.setTextColor(getResources().getColor(R.color.white));
        } else {
            saveView.setEnabled(false);
            numberView.setEnabled(false);
            rightLayout.setEnabled(false);
            numberView.setTextColor(getResources().getColor(R.color.b3b6fb));
            saveView.setTextColor(getResources().getColor(R.color.b3b6fb));
        }
    }

    /**
     * 保存标签成功回调
     */
    private ResponseHandler.SuccessListener saveSuccessCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            EventStatistics.onEvent(MyLabelsActivity.this, "NRD_Label_patient");
            LoadingDialog.dismiss();
            // Success is judged by finding "code":200 in the raw reply text. Any other reply
            // closes the dialog and leaves the page open with no message.
            if (responseInfo.result.indexOf("\"code\":200")!=-1) {
                LogUtils.e(EventBus.getDefault() + " EventBus.getDefault()");
                // PatientInfoActivity receives the saved names, and the tag patient list is told
                // to reload.
                PatientInfoActivity.PatientRefresh refreshFlag = new PatientInfoActivity.PatientRefresh(checkedLabels);
                EventBus.getDefault().post(refreshFlag);
                EventBus.getDefault().post(new TagPatientActivity.RefreshData());
                MylableParam mylableParam = new MylableParam();
                mylableParam.lable = MyLabelsActivity.this.checkedLabels;
                // This activity is still registered here, so it also receives this event before it
                // closes.
                EventBus.getDefault().post(mylableParam);
                closeActivity();
            }
        }
    };

    /**
     * Event that carries a list of tag names to show ticked; onEventMainThread(MylableParam)
     * consumes it.
     */
    public static class MylableParam implements Serializable {
        public ArrayList<String> lable;
    }

    /**
     * 保存标签失败回调
     */
    private ResponseHandler.FailureListener saveFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int code, String msg) {
            // The failure code and message are not shown; the user sees only the generic
            // save-failed text.
            ToastHelper.show(getString(R.string.save_fail), Toast.LENGTH_SHORT);
            LoadingDialog.dismiss();
        }
    };

    /**
     * Enables saving, then, when names are given, makes them the new pre-ticked set and reloads
     * the list from the store. This lets tags stored since the page opened appear.
     */
    public void onEventMainThread(MylableParam param) {
        canSave = true;
        refreshSaveState();

        if (param != null) {
            if (param.lable != null) {
                initialLabels = param.lable;
                loadLabels();
            }
        }
    }
}
