/*
 * Binds Patient rows for the doctor's patient list. Each bind fills the name, type, sex and age,
 * the signing state, tags and avatar. In edit mode it shows a checkbox in place of the avatar. The
 * chat icon calls startChat, which asks the server to join a follow-up chat for that patient. The
 * response then leads to one of three results: an invite dialog, a toast, or the chat screen.
 * Confirming the invite dialog sends an SMS through an SmsSender. That sender is created on the
 * first confirm and reused for later ones.
 */
package com.syteza.ngaridoctor.patientnew.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.SmsSender;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.JoinFollowChat;
import com.syteza.ngaridoctor.http.response.JoinFollowChatResponse;
import com.syteza.ngaridoctor.patient.ChatFollowUpActivity;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.publicmodule.DevelopmentEnvCode;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;

import eh.entity.base.RelationLabel;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PatientlistAdapter extends BaseRecyclerViewAdapter {

    /**
     * Chooses between the checkbox and the avatar for every row. Changing it through setEditMode
     * only shows on rows bound afterwards.
     */
    private boolean editMode;

    private Activity activity;

    private final List<Patient> patients;

    /**
     * Stays null until the first confirmed invite; showInviteDialog creates and initialises it
     * once, then reuses it.
     */
    private SmsSender smsSender;
    public PatientlistAdapter(Activity activity, List<Patient> patientList, int layoutId, boolean editMode) {
        super(patientList, layoutId);
        this.activity = activity;
        this.patients = patientList;
        this.editMode = editMode;
    }

    @Override
    public ArrayList bindDataToView(VH holder, int position, Object item) {
        return bindPatientItem(holder, position, (Patient) item);
    }

    public ArrayList<Integer> bindPatientItem(final VH holder, final int position, final Patient p) {
        CheckBox chbox = (CheckBox) holder.getView(R.id.chbox);
        LinearLayout llitem = (LinearLayout) holder.getView(R.id.llitem);
        ImageView imgPatient = (ImageView) holder.getView(R.id.imgPatient);
        TextView lblpatientname = (TextView) holder.getView(R.id.lblpatientname);
        TextView lblpatientType = (TextView) holder.getView(R.id.lblpatientType);
        TextView lblremaintime = (TextView) holder.getView(R.id.lblremaintime);
        TextView lblage = (TextView) holder.getView(R.id.lblage);
        TextView lblsign = (TextView) holder.getView(R.id.lblsign);
        TextView lblsexage = (TextView) holder.getView(R.id.lblsexage);
        ImageView imgchat = (ImageView) holder.getView(R.id.img_chat);
        // A new listener is attached on every bind and captures this row's patient, so a recycled
        // holder always chats with the patient it currently shows.
        imgchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startChat(p);
            }
        });

        TagFlowLayout lltag = (TagFlowLayout) holder.getView(R.id.lltag);
        String patientId = p.getMpiId();

        String patientName = p.getPatientName();
        patientName = SystemUtils.ellipsize(patientName, 4);

        String patientType = p.getPatientType();
        String patientTypeText = p.getPatientTypeText();
        String remainTimeString = p.getRemainDates();
        String sex = p.getPatientSex();
        boolean signed = p.getSignFlag();

        // The checked state is set in both directions from p.isIschecked(), so a recycled checkbox
        // never keeps the previous patient's tick.
        if (editMode) {
            chbox.setVisibility(View.VISIBLE);
            imgPatient.setVisibility(View.GONE);
            if (p.isIschecked()) {
                chbox.setChecked(true);
            } else {
                chbox.setChecked(false);
            }

        } else {
            chbox.setVisibility(View.GONE);
            imgPatient.setVisibility(View.VISIBLE);

        }

        // For example, if getRemainDates() returns "30天", the sign label reads 签约(30天), and
        // because the text contains 天 the remaining-time color is set to red. The remaining-time
        // view is hidden in both branches.
        if (signed) {
            lblsign.setVisibility(View.VISIBLE);
            lblsign.setText("签约" + "(" + p.getRemainDates() + ")");
            lblremaintime.setText(p.getRemainDates());
            lblremaintime.setVisibility(View.GONE);
            // Text that is empty by StringUtils leaves the remaining-time color as it was.
            if (!StringUtils.isEmpty(remainTimeString)) {
                if (remainTimeString.contains("天")) {
                    lblremaintime.setTextColor(activity.getResources().getColor(R.color.red));
                } else {
                    lblremaintime.setTextColor(activity.getResources().getColor(
                            R.color.ngr_textColorPrimary));
                }
            }
        } else {
            lblsign.setVisibility(View.GONE);
            lblremaintime.setVisibility(View.GONE);
        }


        String age;
        // Any failure, such as a null or badly formatted birthday, is caught: age becomes "0" and
        // the age label is cleared.
        try {
            age = DateUtils.calculateAge(new SimpleDateFormat("yyyy-MM-dd").parse(p.getBirthday()));
            lblage.setText(age);
        } catch (Exception e) {
            age = "0";
            lblage.setText("");
            e.printStackTrace();
        }
        String photo = p.getPhoto();
        lblpatientname.setText(patientName);
        lblpatientType.setText(patientTypeText);
        // The string "0" means sex only, whether it came from the catch or from calculateAge;
        // otherwise the sex text is followed by a space, the age and 岁.
        if (age.equals("0")) {
            lblsexage.setText(p.patientSexText + "");
        } else {
            lblsexage.setText(p.patientSexText + " " + age + "岁");
        }

        List<String> patientTags = p.getLabelNames();
        List<RelationLabel> labels = p.getLabels();
        // labelNames take precedence over labels. If both are null or empty, the tag layout is
        // cleared so a recycled row shows no stale tags.
        if (patientTags != null && patientTags.size() != 0) {
            PublicTagView.showBlueLineTags(lltag, patientTags);
        } else if (labels != null && labels.size() != 0) {
            PublicTagView.showLabels(lltag, labels);
        } else {
            lltag.removeAllViews();
        }
        PatientAvatarLoader.loadPatientAvatar(activity, p, imgPatient);
        return null;
    }

    /**
     * Posts a JoinFollowChat request with the logged-in doctor id, the patient's mpiId, toOpen
     * false and an empty sessionId. An empty sessionId in the reply opens the invite dialog and
     * records a failure event. A reply with enterFlag false shows the exit-group toast. Any other
     * reply opens ChatFollowUpActivity with the returned session. The failure callback is empty,
     * so a failed request shows nothing.
     */
    private void startChat(final Patient patient){
        EventStatistics.onEvent(activity,"NRD_Patient_LabelConversation");
        JoinFollowChat request = new JoinFollowChat();
        request.doctorId = AppSession.doctorId;
        request.mpiId = patient.getMpiId();
        request.toOpen = false;
        request.sessionId = "";
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                JoinFollowChatResponse response = (JoinFollowChatResponse)result;
                boolean hasEnd = response.hasEnd;
                String sessionId = response.sessionId;
                if(TextUtils.isEmpty(sessionId)){
                    showInviteDialog();
                    EventStatistics.onEvent(activity,"NRD_Patient_FailConversation");
                    return;
                }else{
                    if(!response.enterFlag){
                        ToastHelper.show(activity.getResources().getString(R.string.exit_group_tips),0);
                        return;
                    }
                }
                ChatFollowUpActivity.start(activity,sessionId,patient.getMpiId(),patient.getPatientName());
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int statusCode, String errMsg) {
            }
        });
    }

    /**
     * Offers to send the patient an invite SMS. Cancel only dismisses the dialog.
     */
    private void showInviteDialog() {

        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(activity);
        builder.setMessage(activity.getResources().getString(R.string.ngr_patient_patientinfo_sendsms));
        builder.setTitle("给患者发邀请通知");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("发送邀请", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // The sender is built, enabled and initialised only once, on the first confirm,
                // then kept in the field for later invites.
                if (smsSender == null) {
                    smsSender = new SmsSender(activity);
                    smsSender.enabled = true;
                    smsSender.init();
                }

                // The SMS text is the string resource formatted with the doctor's name and id,
                // with the environment code appended as an edition parameter.
                String name = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getName();
                String editionParam = "&edition=" + DevelopmentEnvCode.getEnvironmentCode();
                String sms = activity.getResources().getString(R.string.ngr_patient_patientinfo_sms, name,
                        AppSession.doctorId)+editionParam;
                smsSender.send(null, sms);
            }
        });
        final ConfirmDialog dialog = builder.create();
        // Button colors are applied in the show listener, once the dialog is displayed: the
        // positive button gets the primary text color and the negative button gets blue.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(ContextCompat.getColor(activity,
                                R.color.ngr_textColorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(activity, R.color.textColorBlue));
            }
        });
        dialog.show();
    }

    public boolean getEditMode() {
        return editMode;
    }

    /**
     * Only the flag changes here. Rows already on screen keep their old mode until they are bound
     * again, so the caller must trigger a refresh.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
}
