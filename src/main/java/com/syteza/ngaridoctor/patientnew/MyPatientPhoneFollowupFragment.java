/*
 * Collects a patient's name and phone number for a telephone follow-up and sends the doctor on to
 * the follow-up form. Typing in either field re-runs one validation rule that decides whether Next
 * is clickable. Next queries patients matching both values, then either opens the form at once or
 * first shows a dialog for picking a matched patient. When the view is built, the doctor's teams
 * are loaded, and an optional team picker sets selectedGroupId, which every form launch carries.
 * The team checkbox state and the last tapped team position persist in preferences, and a string
 * event on the EventBus can clear both fields.
 */
package com.syteza.ngaridoctor.patientnew;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.BaseAdapterCompat;
import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.DoctorGroupService_FindTeamsByMemberIdRequest;
import com.syteza.ngaridoctor.http.request.FindByMobileAndName;
import com.syteza.ngaridoctor.http.response.DoctorGroupResponse;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.WriteFormActivity;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;

import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyPatientPhoneFollowupFragment extends SysFragment implements View.OnClickListener {
    private SysEditText nameEdit;
    private SysEditText phoneEdit;
    private Button nextButton;
    private AppCompatCheckBox groupCheckBox;
    private RecyclerView teamRecyclerView;

    /**
     * Both lists are replaced by queryPatients on every Next press. selectedPatients is
     * append-only while the dialog is open, and its last entry is the current choice for the
     * adapter and for openSelectedPatientForm.
     */
    private ArrayList<Patient> patients = null;
    private ArrayList<Patient> selectedPatients = null;
    private String patientName;
    private String patientPhone;
    /**
     * -1 means no team; this value is passed unchanged as the last argument of every
     * WriteFormActivity.start call.
     */
    private int selectedGroupId = -1;
    /**
     * Set to 1 only at the end of initViews. The fragment registers on the EventBus in onAttach,
     * before any view exists, so the clear event is ignored until the edit fields are assigned.
     */
    private int ready = 0;
    /**
     * Only the value 0 restores the saved team index as a highlighted item; with the current value
     * 1, every team item starts unselected.
     */
    private int teamSelectMode = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ngr_patient_activity_followup_phone_new, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        nameEdit = (SysEditText) view.findViewById(R.id.et_name);
        phoneEdit = (SysEditText) view.findViewById(R.id.et_phone);
        nextButton = (Button) view.findViewById(R.id.btn_next);
        groupCheckBox = (AppCompatCheckBox) view.findViewById(R.id.checkBox_group);
        teamRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        // Asks for the teams that the logged-in doctor belongs to; the checkbox and grid are wired
        // up only inside the success callback.
        final DoctorGroupService_FindTeamsByMemberIdRequest api = new DoctorGroupService_FindTeamsByMemberIdRequest();
        api.mPid = AppSession.doctor.getDoctorId();
        JsonHttpUtil.postRequest(api, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                final DoctorGroupResponse payload = (DoctorGroupResponse) serializable;
                // With no teams the checkbox is hidden and gets no listener, so restoring its
                // checked state below changes nothing.
                if (payload.size() > 0) {
                    groupCheckBox.setVisibility(View.VISIBLE);
                    groupCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                EventStatistics.onEvent(getActivity(), "NRD_FollowUp_TelephoneFollowUpTeam");
                                // Persisting the checked flag lets the setChecked call at the end
                                // of this callback rebuild the same state the next time the view
                                // is created.
                                PreferenceHelper.putValue(AppConstants.PREFS_NAME, AppConstants.KEY_TEAM_CHECKED, isChecked);
                                // With more than one team, a two-column picker is shown; with
                                // exactly one, that team is used without any picker.
                                if (payload.size() > 1) {
                                    int teamIndex = PreferenceHelper.getIntValue(AppConstants.PREFS_NAME, AppConstants.KEY_TEAM_INDEX, 0);
                                    teamRecyclerView.setVisibility(View.VISIBLE);
                                    teamRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                                    // Defaults to the first team even when no item is highlighted.
                                    // For example, with teams 12 and 34 and teamSelectMode 1,
                                    // selectedGroupId is 12 until the doctor taps a cell.
                                    selectedGroupId = payload.get(0).groupId;
                                    final ArrayList<GroupItem> groups = new ArrayList<>();
                                    for (int i=0; i<payload.size(); i++) {
                                        GroupItem groupItem = new GroupItem();
                                        groupItem.groupId = payload.get(i).groupId;
                                        groupItem.name = payload.get(i).name;
                                        if (teamSelectMode == 0) {
                                            groupItem.selected = (i == teamIndex);
                                        }
                                        groups.add(groupItem);
                                    }
                                    // Binding only sets the name and switches background and text
                                    // colour on the selected flag, so a selection change shows up
                                    // only after notifyDataSetChanged.
                                    final BaseRecyclerViewAdapter adapter = new BaseRecyclerViewAdapter(groups, R.layout.ngr_patient_item_group_team) {
                                        @Override
                                        public ArrayList  bindDataToView (BaseRecyclerViewAdapter.VH vh, int position, Object data) {
                                            return bindGroupItem(vh,position,(GroupItem) data);
                                        }
                                        public ArrayList<Integer> bindGroupItem(BaseRecyclerViewAdapter.VH vh, int position, GroupItem groupItem) {
                                            TextView groupNameView = (TextView) vh.getView(R.id.group_name);
                                            groupNameView.setText(groupItem.name);
                                            if (groupItem.selected) {
                                                groupNameView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ngr_patient_corner_bg_selected));
                                                groupNameView.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorBlue));
                                            } else {
                                                groupNameView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ngr_patient_corner_bg_unselected));
                                                groupNameView.setTextColor(ContextCompat.getColor(getActivity(), R.color.ngr_textColorSecondary));
                                            }
                                            return null;
                                        }
                                    };
                                    teamRecyclerView.setAdapter(adapter);
                                    adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View v, int position, Object data) {
                                            selectGroup(v,position,(GroupItem) data);
                                        }
                                        public void selectGroup(View itemView, int position, GroupItem groupItem) {
                                            selectedGroupId = groupItem.groupId;
                                            // The tapped position is stored as the team index,
                                            // which is read back only when teamSelectMode is 0.
                                            PreferenceHelper.putValue(AppConstants.PREFS_NAME, AppConstants.KEY_TEAM_INDEX, position);
                                            // Keeps a single selection by clearing every other
                                            // item before the full refresh.
                                            for (int i=0; i<groups.size(); i++) {
                                                groups.get(i).selected = (position == i);
                                            }
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                } else {
                                    selectedGroupId = payload.get(0).groupId;
                                }
                            } else {
                                PreferenceHelper.putValue(AppConstants.PREFS_NAME, AppConstants.KEY_TEAM_CHECKED, isChecked);
                                // Unchecking drops the team, so forms opened afterwards carry -1
                                // and the grid is hidden.
                                selectedGroupId = -1;
                                teamRecyclerView.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    groupCheckBox.setVisibility(View.GONE);
                }
                // Called after the listener is attached, so a restored true value runs the checked
                // branch and builds the picker. A restored false on a box that is already
                // unchecked fires no callback.
                groupCheckBox.setChecked(PreferenceHelper.getBooleanValue(AppConstants.PREFS_NAME, AppConstants.KEY_TEAM_CHECKED, false));
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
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
                CharSequence phone = phoneEdit.getText().toString();
                CharSequence name = nameEdit.getText().toString();
                // A valid name is one or more ASCII letters or CJK ideographs in U+4E00–U+9FA5,
                // with nothing else, so spaces and digits fail.
                String regEx = "^[a-zA-Z\\u4E00-\\u9FA5]+$";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(name);
                // A phone starting with "1" must be exactly 11 characters long; any other phone
                // needs at least 7. With name "Li", "13800000000" enables Next, "1380000" does
                // not, and "0571888" does.
                if ((phone.toString().startsWith("1") && phone.length() == 11) && m.matches()) {
                    // Enabling works through setClickable rather than setEnabled, and the
                    // background swap is the only visual cue.
                    nextButton.setClickable(true);
                    nextButton.setBackgroundResource(R.drawable.corner_gradient_light_gray2);
                } else if (!phone.toString().startsWith("1") && phone.length() >= 7 && m.matches()) {
                    nextButton.setClickable(true);
                    nextButton.setBackgroundResource(R.drawable.corner_gradient_light_gray2);
                } else {
                    nextButton.setClickable(false);
                    nextButton.setBackgroundResource(R.color.gray_btn_bg_color);
                }
            }
        });
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    //初始化焦点或者是获取焦点的时候需要显示右侧的删除按钮
                    nameEdit.setDelIconShow(true);
                }

                if (!hasFocus) {
                    //失去焦点的时候需要隐藏右侧的删除按钮
                    nameEdit.setDelIconShow(false);
                    // On focus loss a non-empty name that fails the pattern raises a toast; an
                    // empty name shows nothing.
                    String name = nameEdit.getText().toString();
                    String regEx = "^[a-zA-Z\\u4E00-\\u9FA5]+$";
                    Pattern p = Pattern.compile(regEx);
                    Matcher m = p.matcher(name);
                    if (!StringUtils.isEmpty(name)) {
                        if (!m.matches()) {
                            ToastHelper.show(getString(R.string.ngr_patient_zhuanzhen_pleaseinputrightname), Toast.LENGTH_SHORT);
                        }
                    }
                }
                // Runs on every focus change so the field redraws after its delete-icon flag
                // changes.
                nameEdit.refresh();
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
                // Same rule as the name watcher, so editing either field re-evaluates Next against
                // both values.
                CharSequence phone = phoneEdit.getText().toString();
                CharSequence name = nameEdit.getText().toString();
                String regEx = "^[a-zA-Z\\u4E00-\\u9FA5]+$";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(name);
                if ((phone.toString().startsWith("1") && phone.length() == 11) && m.matches()) {
                    nextButton.setClickable(true);
                    nextButton.setBackgroundResource(R.drawable.corner_gradient_light_gray2);
                } else if (!phone.toString().startsWith("1") && phone.length() >= 7 && m.matches()) {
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
                    //初始化焦点或者是获取焦点的时候需要显示右侧的删除按钮
                    phoneEdit.setDelIconShow(true);
                }

                if (!hasFocus) {
                    //失去焦点的时候需要隐藏右侧的删除按钮
                    phoneEdit.setDelIconShow(false);
                    // Both bad phone shapes, a "1" prefix without 11 characters or another prefix
                    // under 7 characters, show the same toast; an empty phone shows nothing.
                    CharSequence mobile = phoneEdit.getText().toString();
                    if (!StringUtils.isEmpty(mobile.toString())) {
                        if (mobile.toString().startsWith("1") && mobile.length() != 11) {
                            ToastHelper.show(getString(R.string.ngr_patient_followup_sure_phone), Toast.LENGTH_SHORT);
                        }
                        if (!mobile.toString().startsWith("1") && mobile.length() < 7) {
                            ToastHelper.show(getString(R.string.ngr_patient_followup_sure_phone), Toast.LENGTH_SHORT);
                        }
                    }
                }
                phoneEdit.refresh();
            }
        });
        nameEdit.setMaxLengthShow(false);
        phoneEdit.setMaxLengthShow(false);

        nextButton.setOnClickListener(this);
        // Next starts unclickable, and only a text watcher can make it clickable.
        nextButton.setClickable(false);
        ready = 1;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.btn_next) {
            EventStatistics.onEvent(getActivity(), "NRD_FollowUp_TelephoneFollowUpNextStep");
            // The values captured here are what every form launch from this query receives, even
            // if the fields change later.
            patientName = nameEdit.getText().toString();
            patientPhone = phoneEdit.getText().toString();
            queryPatients();
        }
    }

    /**
     * Lists the matched patients in a confirm dialog. With one match, Sure is active and cancel
     * reads "忽略"; with several, Sure stays disabled until a row is tapped and cancel reads "无法判断".
     * Cancel opens a form with an empty patient id.
     */
    private void showPatientDialog() {
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
        final View view = View.inflate(getActivity(), R.layout.ngr_patient_dialog_phonefollowup, null);
        final TextView cancle = (TextView) view.findViewById(R.id.tv_cancle);
        final TextView sure = (TextView) view.findViewById(R.id.tv_sure);
        ListView listView = (ListView) view.findViewById(R.id.rv_patientinfo);
        // The adapter holds the fragment's own lists, so rows appended to selectedPatients change
        // which checkbox is drawn as checked.
        final PatientAdapter adapter = new PatientAdapter(patients, selectedPatients);
        listView.setAdapter(adapter);
        String cancelString = "忽略";

        if (patients != null && patients.size() > 1) {
            cancelString = "无法判断";
            sure.setEnabled(false);
            sure.setTextColor(getActivity().getResources().getColor(R.color.ngr_textColorSecondary));
        }

        cancle.setText(cancelString);

        builder.setContentView(view);
        final ConfirmDialog dialog = builder.create();
        dialog.show();
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WriteFormActivity.start(getActivity(), "", patientName, 0, false,
                        patientPhone, true, selectedGroupId);
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelectedPatientForm();
                dialog.dismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any row tap enables Sure and recolours it.
                sure.setEnabled(true);
                sure.setTextColor(getActivity().getResources().getColor(R.color.textColorBlue));
                // Each tap appends instead of replacing. Tapping row 2 and then row 0 gives [p0,
                // p2, p0], since the query already added p0, so p0 is drawn checked and p0 is the
                // one opened.
                selectedPatients.add(patients.get(position));
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void openSelectedPatientForm() {
        if (selectedPatients != null && selectedPatients.size() > 0) {
            // Only the most recently appended patient counts; its MPI id becomes the form's
            // patient id.
            String mPatient = selectedPatients.get(selectedPatients.size() - 1).getMpiId();
            LogUtils.i("mPatient++++666" + mPatient);
            WriteFormActivity.start(getActivity(), mPatient, patientName, 0, false,
                    patientPhone, true, selectedGroupId);
        }
    }

    private void queryPatients() {
        // Fresh lists on each query keep results from an earlier Next press out of this dialog.
        patients = new ArrayList<>();
        selectedPatients = new ArrayList<>();
        FindByMobileAndName api = new FindByMobileAndName();
        api.mobile = phoneEdit.getText().toString();
        api.patientName = nameEdit.getText().toString();

        JsonHttpUtil.postRequest(api, new JsonHttpUtil.SuccessCallback() {

            @Override
            public void onSuccess(Serializable serializable) {
                final ArrayList<Patient> ret = (ArrayList<Patient>) serializable;
                // Zero or null results skip the dialog and open a form with an empty patient id
                // and the typed name and phone.
                if (ret != null && ret.size() > 0) {
                    patients.addAll(ret);
                    // The first match is preselected, which is what Sure opens when there is only
                    // one match.
                    selectedPatients.add(patients.get(0));
                    showPatientDialog();
                    LogUtils.i("mPatient++++111" + String.valueOf(patients));
                } else {
                    LogUtils.i("mPatient++++222" + String.valueOf(patients));
                    WriteFormActivity.start(getActivity(), "", patientName, 0, false,
                            patientPhone, true, selectedGroupId);
                }
            }

        }, new JsonHttpUtil.FailCallback() {

            @Override
            public void onFail(final int errorCode, final String msg) {
                LogUtils.i("mPatient++++333" + String.valueOf(patients));
                // A failed query takes the same path as no match, so the doctor can always go on
                // to a blank form.
                WriteFormActivity.start(getActivity(), "", patientName, 0, false,
                        patientPhone, true, selectedGroupId);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing on every resume means returning from the form starts empty. setText fires the
        // watchers, which make Next unclickable again.
        phoneEdit.setText("");
        nameEdit.setText("");
        EventStatistics.onEvent(getActivity(), "NRD_Patient_PhoneFollowUpPV");
    }

    /**
     * 接收事件总线中的事件
     */
    public void onEventMainThread(String event) {
        if (event.equals("clearpatientphoneinfo") && ready == 1) {
            phoneEdit.setText("");
            nameEdit.setText("");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration in onAttach is paired with unregistration in onDetach, so events reach the
        // fragment only while it is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Row model for the team grid; selected drives the highlighted style and groupId becomes
     * selectedGroupId on tap.
     */
    public static class GroupItem {
        public boolean selected;
        public String name;
        public int groupId;
    }

    /**
     * Draws one dialog row per matched patient. list is the result set and checklist is the tap
     * history shared with the fragment.
     */
    public class PatientAdapter extends BaseAdapterCompat {
        LayoutInflater inflater;
        ArrayList<Patient> list;
        ArrayList<Patient> checklist;

        public PatientAdapter(ArrayList<Patient> list, ArrayList<Patient> checklist) {
            this.inflater = LayoutInflater.from(getActivity());
            this.list = list;
            this.checklist = checklist;
        }

        @Override
        public int getCount() {
            // A null list shows an empty dialog rather than failing.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            try {
                if (convertView != null) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.ngr_patient_item_phonefollowup, null);
                    holder.avatarView = (ImageView) convertView.findViewById(R.id.imgPatient);
                    holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.sexView = (TextView) convertView.findViewById(R.id.tv_sex);
                    holder.ageView = (TextView) convertView.findViewById(R.id.tv_age);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.chbox);
                    convertView.setTag(holder);
                }
                // Each row bind rewrites the check flags stored on the Patient objects, marking
                // only the last checklist entry. This happens only once two or more entries exist,
                // so the first tap after the preselection is what moves the check.
                if (checklist.size() > 1) {
                    for (int i = 0; i < checklist.size() - 1; i++) {
                        LogUtils.i("mChecklist++++" + i);
                        checklist.get(i).setCheck(false);
                    }
                    checklist.get(checklist.size() - 1).setCheck(true);
                }
                LogUtils.i("mChecklistsize++++" + checklist.size());

                if (list.get(position).isCheck()) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }

                // The checkbox appears only when there is more than one match, since a single
                // match needs no choice.
                if (list.size() > 1) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }

                // Sex "1" picks one placeholder avatar and any other value picks the other; a
                // non-empty photo is then loaded over the placeholder.
                if ("1".equals(list.get(position).getPatientSex())) {
                    holder.avatarView.setImageResource(R.drawable.ngr_patient_phone_call_patient);
                } else {
                    holder.avatarView.setImageResource(R.drawable.ngr_patient_phone_call_patient_1);
                }
                if (!TextUtils.isEmpty(list.get(position).getPhoto())) {
                    PatientAvatarLoader.loadPatientAvatar(getActivity(), list.get(position), holder.avatarView);
                }
                holder.nameView.setText(list.get(position).getPatientName());
                // The same "1" test chooses the label, so any value other than "1", including
                // null, is shown as "女".
                if ("1".equals(list.get(position).getPatientSex())) {
                    holder.sexView.setText("男");
                } else {
                    holder.sexView.setText("女");
                }


                // The age is shown with the suffix "岁" appended directly.
                holder.ageView.setText(list.get(position).getAge() + "岁");
            } catch (Exception e) {
                // 出错时返回当前已有的视图
            }
            // After any exception in binding, the view is returned as far as it was filled.
            return convertView;
        }

        public class ViewHolder {
            public ImageView avatarView;
            public TextView nameView, sexView, ageView;
            public CheckBox checkBox;
        }
    }
}
