/*
 * Collects a patient's name and phone number for a phone follow-up, optionally ties it to one of
 * the current doctor's teams, and checks for existing patients before opening WriteFormActivity.
 * On creation, a request fetches the doctor's teams. When any come back, a checkbox, whose state
 * is kept in preferences, decides whether a team is used, and with two or more teams a two-column
 * grid lets the user pick one, remembering its index. Both text fields re-validate on every edit
 * to make the next button clickable or not. Pressing next searches patients by mobile and name:
 * matches are shown in a dialog, and the chosen one's mpi id goes to the form; otherwise the form
 * opens with an empty id. The shared groupId field carries the team choice into every form launch.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.BaseAdapterCompat;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.prefs.PreferenceHelper;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.DoctorGroupService_FindTeamsByMemberIdRequest;
import com.syteza.ngaridoctor.http.request.FindByMobileAndName;
import com.syteza.ngaridoctor.http.response.DoctorGroupResponse;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.mpi.Patient;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 电话随访
 */
public class FollowupPhoneActivity extends SysFragmentActivity {

    /**
     * One cell of the team grid; selected controls the highlighted styling, and groupId and name
     * are copied from the team response.
     */
    public static class GroupItem {
        public String name;
        public boolean selected;
        public int groupId;
    }

    private LinearLayout backLayout;
    private TextView titleLabel;
    private SysEditText nameEdit;
    private SysEditText phoneEdit;
    private Button nextButton;
    private AppCompatCheckBox groupCheckBox;
    private RecyclerView groupRecyclerView;
    /**
     * inputName and inputPhone are captured when next is pressed, so every form launch after the
     * asynchronous search uses those values rather than whatever is in the fields later.
     */
    private String inputName;
    private String inputPhone;
    /**
     * matchedPatients holds search results; selectedPatients records rows in the order they were
     * tapped, and its last entry is the current choice. Both are recreated on every search, and
     * the dialog and adapter share these same lists.
     */
    private ArrayList<Patient> matchedPatients = null;
    private ArrayList<Patient> selectedPatients = null;
    private int type;
    /**
     * -1 means no team. The checkbox handler and grid taps set it, and every
     * WriteFormActivity.start passes it on.
     */
    private int groupId = -1;

    /**
     * The type extra is read back in resloveIntent; only type 0 restores the previously
     * highlighted team.
     */
    public static void start(Context context, int groupType) {
        Intent intent = new Intent(context, FollowupPhoneActivity.class);
        intent.putExtra("type", groupType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_followup_phone);
        initViews();
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        // A missing extra yields 0, which is the value that enables highlighting the saved team
        // index.
        type = intent.getIntExtra("type", 0);
    }


    private void initViews() {
        nameEdit = (SysEditText) findViewById(R.id.et_name);
        phoneEdit = (SysEditText) findViewById(R.id.et_phone);
        nextButton = (Button) findViewById(R.id.btn_next);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        titleLabel = (TextView) findViewById(R.id.lblcenter);
        groupCheckBox = (AppCompatCheckBox) findViewById(R.id.checkBox_group);
        groupRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Registers both ids so their clicks reach onClick below.
        setClickableItems(new int[]{R.id.llback, R.id.btn_next});
        titleLabel.setText(R.string.ngr_patient_followup_phone);

        // Asks for the teams the logged-in doctor is a member of, keyed by the doctor id.
        DoctorGroupService_FindTeamsByMemberIdRequest request = new DoctorGroupService_FindTeamsByMemberIdRequest();
        request.mPid = AppSession.doctor.getDoctorId();
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback<DoctorGroupResponse>() {

            @Override
            public void onSuccess(final DoctorGroupResponse response) {
                // The listener is attached only when at least one team exists; with none, the
                // checkbox is hidden and groupId stays -1.
                if (response.size() > 0) {
                    groupCheckBox.setVisibility(View.VISIBLE);
                    groupCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The checked state is written to the preference either way;
                            // unchecking also hides the grid and clears the team.
                            PreferenceHelper.putValue(AppConstants.APP_PREFERENCE, AppConstants.GROUP_SELECTED, isChecked);
                            if (isChecked) {
                                if (response.size() > 1) {
                                    // Index saved by the last grid tap, defaulting to 0 when none
                                    // was stored.
                                    int selectIndex = PreferenceHelper.getIntValue(AppConstants.APP_PREFERENCE, AppConstants.GROUP_INDEX, 0);
                                    groupRecyclerView.setVisibility(View.VISIBLE);
                                    groupRecyclerView.setLayoutManager(new GridLayoutManager(FollowupPhoneActivity.this, 2));
                                    // Until a cell is tapped the highlighted team's id is used,
                                    // or the first team's when no cell is highlighted.
                                    groupId = response.get(0).groupId;
                                    // Example: three teams with a saved index of 2 and type 0
                                    // gives the third team's id; a saved index of 5 is out of
                                    // range, so the first team's id stays. Any type other than 0
                                    // also keeps the first team's id.
                                    if (type == 0 && selectIndex >= 0 && selectIndex < response.size())
                                        groupId = response.get(selectIndex).groupId;
                                    final ArrayList<GroupItem> items = new ArrayList<>();
                                    for (int i = 0; i < response.size(); i++) {
                                        GroupItem groupItem = new GroupItem();
                                        groupItem.groupId = response.get(i).groupId;
                                        groupItem.name = response.get(i).name;
                                        // Only type 0 marks the saved index as selected; otherwise
                                        // every cell starts unhighlighted.
                                        if (type == 0)
                                            groupItem.selected = i == selectIndex;
                                        items.add(groupItem);
                                    }
                                    final BaseRecyclerViewAdapter<GroupItem> adapter = new BaseRecyclerViewAdapter<GroupItem>(items, R.layout.ngr_patient_item_group_team) {
                                        @Override
                                        public ArrayList<Integer> bindDataToView(VH holder, int position, GroupItem item) {
                                            TextView nameView = (TextView) holder.findView(com.syteza.ngaridoctor.patient.R.id.group_name);
                                            nameView.setText(item.name);
                                            if (item.selected) {
                                                nameView.setBackground(ContextCompat.getDrawable(FollowupPhoneActivity.this, R.drawable.ngr_patient_corner_bg_selected));
                                                nameView.setTextColor(ContextCompat.getColor(FollowupPhoneActivity.this, R.color.textColorBlue));
                                            } else {
                                                nameView.setBackground(ContextCompat.getDrawable(FollowupPhoneActivity.this, R.drawable.ngr_patient_corner_bg_unselected));
                                                nameView.setTextColor(ContextCompat.getColor(FollowupPhoneActivity.this, R.color.ngr_textColorSecondary));
                                            }
                                            return null;
                                        }
                                    };
                                    groupRecyclerView.setAdapter(adapter);
                                    adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<GroupItem>() {
                                        @Override
                                        public void onItemClick(View v, final int position, GroupItem item) {
                                            // A tap sets the team, persists the tapped position
                                            // for the next visit, marks only that cell as selected
                                            // and redraws the grid.
                                            groupId = item.groupId;
                                            PreferenceHelper.putValue(AppConstants.APP_PREFERENCE, AppConstants.GROUP_INDEX, position);
                                            for (int i = 0; i < items.size(); i++) {
                                                items.get(i).selected = position == i;
                                            }
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                } else {
                                    // With exactly one team no grid is shown, and that team is
                                    // used directly.
                                    groupId = response.get(0).groupId;
                                }
                            } else {
                                // Unchecking hides the grid, and -1 makes later form launches
                                // carry no team.
                                groupRecyclerView.setVisibility(View.GONE);
                                groupId = -1;
                            }
                        }
                    });
                } else
                    groupCheckBox.setVisibility(View.GONE);
                // This runs after the listener is attached, so restoring a saved true fires the
                // handler and builds the grid. Restoring false on an unchecked box does not fire
                // it, leaving groupId at -1.
                groupCheckBox.setChecked(PreferenceHelper.getBooleanValue(AppConstants.APP_PREFERENCE, AppConstants.GROUP_SELECTED, false));
            }
        }, new JsonHttpUtil.FailCallback() {
            // Failures are ignored; the listener is never attached, so groupId stays -1.
            @Override
            public void onFail(int type, String message) {

            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields are re-checked on each name edit; the phone watcher below repeats
                // the same rule, and the two must be kept in step.
                String phoneText = phoneEdit.getText().toString();
                String nameText = nameEdit.getText().toString();
                Pattern compile = Pattern.compile("^[a-zA-Z\\u4E00-\\u9FA5]+$");
                Matcher nameEditMatch = compile.matcher(nameText);
                // The name must be one or more ASCII letters or CJK characters in U+4E00–U+9FA5,
                // so an empty name fails. A phone value starting with "1" must be exactly 11
                // characters; any other value needs at least 7. For example, 10 characters
                // starting with "1" fail, while 7 characters starting with "0" pass. Only prefix
                // and length are checked here.
                if (phoneText.startsWith("1") && phoneText.length() == 11 && nameEditMatch.matches()) {
                    nextButton.setClickable(true);
                    nextButton.setBackgroundResource(R.drawable.corner_gradient_light_gray2);
                } else if (!phoneText.startsWith("1") && phoneText.length() >= 7 && nameEditMatch.matches()) {
                    nextButton.setClickable(true);
                    nextButton.setBackgroundResource(R.drawable.corner_gradient_light_gray2);
                } else {
                    // A non-clickable button ignores presses, so onClick never starts a search
                    // with invalid input.
                    nextButton.setClickable(false);
                    nextButton.setBackgroundResource(R.color.gray_btn_bg_color);
                }
            }
        });

        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The delete icon is shown only while the field has focus.
                if (hasFocus) {
                    nameEdit.setDelIconShow(true);
                }
                if (!hasFocus) {
                    nameEdit.setDelIconShow(false);
                    String nameText = nameEdit.getText().toString();
                    Pattern compile = Pattern.compile("^[a-zA-Z\\u4E00-\\u9FA5]+$");
                    Matcher nameEditMatch = compile.matcher(nameText);
                    // Leaving the field warns with a toast when the name fails the same pattern
                    // the watchers use, including when it is empty.
                    if (!nameEditMatch.matches()) {
                        ToastHelper.show(getString(R.string.ngr_patient_zhuanzhen_pleaseinputrightname), Toast.LENGTH_SHORT);
                    }

                }
                nameEdit.updateDelIcon();
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phoneText = phoneEdit.getText().toString();
                String nameText = nameEdit.getText().toString();
                Pattern compile = Pattern.compile("^[a-zA-Z\\u4E00-\\u9FA5]+$");
                Matcher nameEditMatch = compile.matcher(nameText);
                // Same rule as the name watcher, so editing either field re-evaluates the button.
                if (phoneText.startsWith("1") && phoneText.length() == 11 && nameEditMatch.matches()) {
                    nextButton.setClickable(true);
                    nextButton.setBackgroundResource(R.drawable.corner_gradient_light_gray2);
                } else if (!phoneText.startsWith("1") && phoneText.length() >= 7 && nameEditMatch.matches()) {
                    nextButton.setClickable(true);
                    nextButton.setBackgroundResource(R.drawable.corner_gradient_light_gray2);
                } else {
                    nextButton.setClickable(false);
                    nextButton.setBackgroundResource(R.color.gray_btn_bg_color);
                }
            }
        });

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneEdit.setDelIconShow(true);
                }
                if (!hasFocus) {
                    phoneEdit.setDelIconShow(false);
                    String phoneText = phoneEdit.getText().toString();
                    // On losing focus, warns under the same length rules. An empty field does not
                    // start with "1" and has length 0, which is under 7, so it triggers the second
                    // toast.
                    if (phoneText.startsWith("1") && phoneText.length() != 11) {

                        ToastHelper.show(getString(R.string.ngr_patient_followup_sure_phone), Toast.LENGTH_SHORT);
                    }
                    if (!phoneText.startsWith("1") && phoneText.length() < 7) {
                        ToastHelper.show(getString(R.string.ngr_patient_followup_sure_phone), Toast.LENGTH_SHORT);
                    }
                }
                phoneEdit.updateDelIcon();
            }
        });
        nameEdit.setMaxLengthShow(false);
        phoneEdit.setMaxLengthShow(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.llback) {
            finish();

        } else if (i == R.id.btn_next) {
            // Snapshots the fields before the asynchronous search, because onResume clears them
            // after the form opens.
            inputName = nameEdit.getText().toString();
            inputPhone = phoneEdit.getText().toString();
            searchPatients();
        }
    }

    /**
     * 提示匹配到的病人
     */
    private void showPatientDialog() {
        // Lists the matched patients. With one match, the cancel label is "忽略" and confirm is
        // enabled, because searchPatients has already preselected that match. With more than one,
        // the label is "无法判断" and confirm stays disabled until a row is tapped.
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
        View dialogView = View.inflate(FollowupPhoneActivity.this, R.layout.ngr_patient_dialog_phonefollowup, null);
        final TextView cancleTv = (TextView) dialogView.findViewById(R.id.tv_cancle);
        final TextView sureTv = (TextView) dialogView.findViewById(R.id.tv_sure);
        ListView patientListView = (ListView) dialogView.findViewById(R.id.rv_patientinfo);

        // The adapter receives the same selectedPatients list the row taps append to, so its
        // redraw reflects the latest tap.
        final PatientAdapter adapter = new PatientAdapter(matchedPatients, selectedPatients);
        patientListView.setAdapter(adapter);

        String text = "忽略";
        if (matchedPatients != null && matchedPatients.size() > 1) {
            text = "无法判断";
            sureTv.setEnabled(false);
            sureTv.setTextColor(mContext.getResources().getColor(R.color.ngr_textColorSecondary));
        }
        cancleTv.setText(text);

        builder.setView(dialogView);
        final ConfirmDialog dialog = builder.create();
        dialog.show();

        cancleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel opens the form with an empty patient id, so no matched patient is linked.
                WriteFormActivity.start(FollowupPhoneActivity.this, "", inputName, 0, false, inputPhone, true, groupId);
                dialog.dismiss();
            }
        });

        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openWriteForm does nothing when the selection is empty; the dialog is dismissed
                // either way.
                openWriteForm();
                dialog.dismiss();
            }
        });

        patientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sureTv.setEnabled(true);
                sureTv.setTextColor(mContext.getResources().getColor(R.color.textColorBlue));
                // Each tap appends, even when the same row is tapped again, and the adapter treats
                // only the last entry as checked.
                selectedPatients.add(matchedPatients.get(position));
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void openWriteForm() {
        if (selectedPatients != null && selectedPatients.size() > 0) {
            // The most recently tapped patient wins; despite the variable name, the value is that
            // patient's mpi id.
            String doctorId = selectedPatients.get(selectedPatients.size() - 1).getMpiId();
            LogUtils.i("mPatient++++666" + doctorId);
            WriteFormActivity.start(FollowupPhoneActivity.this, doctorId, inputName, 0, false, inputPhone, true, groupId);
        }
    }

    /**
     * 搜索符合的病人
     */
    private void searchPatients() {
        // Fresh lists mean results from an earlier search never mix with the new ones.
        matchedPatients = new ArrayList<>();
        selectedPatients = new ArrayList<>();
        FindByMobileAndName instance = new FindByMobileAndName();
        instance.mobile = phoneEdit.getText().toString();
        instance.patientName = nameEdit.getText().toString();

        JsonHttpUtil.postRequest(instance, new JsonHttpUtil.SuccessCallback<ArrayList<Patient>>() {
            @Override
            public void onSuccess(ArrayList<Patient> patients) {
                // For a non-empty result, the first match is preselected so a single-match dialog
                // can be confirmed at once.
                if (patients != null && patients.size() > 0) {
                    matchedPatients.addAll(patients);
                    selectedPatients.add(matchedPatients.get(0));
                    showPatientDialog();
                    LogUtils.i("mPatient++++111" + matchedPatients);
                } else {
                    LogUtils.i("mPatient++++222" + matchedPatients);
                    // With no match, and likewise on failure below, the form opens directly with
                    // an empty patient id.
                    WriteFormActivity.start(FollowupPhoneActivity.this, "", inputName, 0, false, inputPhone, true, groupId);
                }
            }

        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LogUtils.i("mPatient++++333" + matchedPatients);
                WriteFormActivity.start(FollowupPhoneActivity.this, "", inputName, 0, false, inputPhone, true, groupId);
            }
        });
    }

    /**
     * ListView adapter over the matched patients; checkedPatients is the shared tap list, and it
     * decides which row shows as checked.
     */
    public class PatientAdapter extends BaseAdapterCompat {
        ArrayList<Patient> patients;
        ArrayList<Patient> checkedPatients;
        LayoutInflater inflater;

        public PatientAdapter(ArrayList<Patient> patients, ArrayList<Patient> checkedPatients) {
            this.inflater = LayoutInflater.from(FollowupPhoneActivity.this);
            this.patients = patients;
            this.checkedPatients = checkedPatients;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return patients.get(position);
        }

        @Override
        public int getCount() {
            return patients == null ? 0 : patients.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their view references in the tag, so inflation and lookups happen
            // only for new rows.
            PatientViewHolder holder = null;
            View v = convertView;
            try {
                if (v != null) {
                    holder = (PatientViewHolder) v.getTag();
                } else {
                    holder = new PatientViewHolder();
                    v = inflater.inflate(R.layout.ngr_patient_item_phonefollowup, null);
                    holder.avatar = (ImageView) v.findViewById(R.id.imgPatient);
                    holder.nameText = (TextView) v.findViewById(R.id.tv_name);
                    holder.sexText = (TextView) v.findViewById(R.id.tv_sex);
                    holder.ageText = (TextView) v.findViewById(R.id.tv_age);
                    holder.checkBox = (CheckBox) v.findViewById(R.id.chbox);
                    v.setTag(holder);
                }
                // With more than one entry, clears the check flag on all entries but the last and
                // sets it on the last. Example: first match preselected, then row A, then row B
                // gives [first, A, B], so first and A are unchecked and B is checked. A single
                // entry is left untouched here.
                if (checkedPatients.size() > 1) {
                    for (int j = 0; j < checkedPatients.size() - 1; j++) {
                        LogUtils.i("mChecklist++++" + j);
                        checkedPatients.get(j).setCheck(false);
                    }
                    checkedPatients.get(checkedPatients.size() - 1).setCheck(true);
                }

                LogUtils.i("mChecklistsize++++" + checkedPatients.size());
                if (patients.get(position).isCheck()) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }

                // The checkbox is shown only when there is more than one match to choose between.
                if (patients.size() > 1) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }

                // Sex "1" picks one placeholder avatar and the "男" label below; any other value,
                // including null, picks the other avatar and "女".
                if ("1".equals(patients.get(position).getPatientSex())) {
                    holder.avatar.setImageResource(R.drawable.ngr_patient_phone_call_patient);
                } else {
                    holder.avatar.setImageResource(R.drawable.ngr_patient_phone_call_patient_1);
                }

                // A non-empty photo replaces the placeholder with the loaded avatar.
                if (!TextUtils.isEmpty(patients.get(position).getPhoto())) {
                    PatientAvatarLoader.loadPatientAvatar(FollowupPhoneActivity.this, patients.get(position), holder.avatar);
                }
                holder.nameText.setText(patients.get(position).getPatientName());
                if ("1".equals(patients.get(position).getPatientSex()))
                    holder.sexText.setText("男");
                else
                    holder.sexText.setText("女");
                // Age is shown followed by the "岁" suffix.
                holder.ageText.setText(patients.get(position).getAge() + "岁");
            } catch (Exception e) {

            }
            return v;
        }

        public class PatientViewHolder {
            public ImageView avatar;
            public TextView nameText;
            public TextView sexText;
            public TextView ageText;
            public CheckBox checkBox;
        }

    }

    @Override
    protected void onResume() {
        // Runs on first display and again on return from the form. Clearing both fields fires the
        // text watchers, which make next non-clickable until valid input is entered again.
        super.onResume();
        //清空电话和姓名
        phoneEdit.setText("");
        nameEdit.setText("");
    }
}
