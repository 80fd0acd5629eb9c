/*
 * Lists a doctor's consultations, one row per ConsultModel, and opens a consult screen when a row
 * is tapped. getView fills a recycled row from the consult and patient, choosing icons by request
 * mode, sex code and flags, and writes the row's position into a view tag. onClick reads that tag
 * back, makes sure MessageStore holds a Detail for the consult, and then calls openInquire, which
 * fetches the consult detail through openConsult. On success openConsult picks an ARouter
 * destination from the request mode, consult status, team settings and chat history.
 */
package com.syteza.ngaridoctor.inquire.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.BaseAdapterCompat;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.JsonUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.ConsultDetailRequest;
import com.syteza.ngaridoctor.inquire.R;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.controller.MessageStore;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.base.Doctor;
import eh.entity.bus.Consult;
import eh.entity.bus.ConsultModel;
import eh.entity.cdr.Detail;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONObject;

public class InquireItemAdapter extends BaseAdapterCompat {

    private List<ConsultModel> consultModels = null;
    private Context context;
    /**
     * consult, patient and requestMode are overwritten on every getView call, so they hold the
     * values of the most recently bound row rather than of any particular row.
     */
    private Consult consult;
    private Patient patient;
    private int requestMode;
    /**
     * Chooses which timestamp each row shows: 1 selects the request time, and any other value
     * selects the cancel time or the end date.
     */
    private int inquireType = 0;

    public InquireItemAdapter(List<ConsultModel> consultModels, Context context, int inquireType) {

        this.consultModels = consultModels;
        this.context = context;
        this.inquireType = inquireType;
    }

    @Override
    public int getCount() {
        return consultModels == null ? 0 : consultModels.size();
    }

    @Override
    public Object getItem(int position) {
        return consultModels.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewHolder = null;
        // Child views are looked up only for a freshly inflated row; a recycled row reuses the
        // ViewHolder stored in its tag.
        if (v == null) {
            v = View.inflate(context, R.layout.ngr_inquire_item_inquire, null);
            viewHolder = new ViewHolder();
            viewHolder.layoutItem = (LinearLayout) v.findViewById(R.id.layout_item);

            viewHolder.patientName = (TextView) v.findViewById(R.id.lblpatientname);

            viewHolder.patientType = (TextView) v.findViewById(R.id.lblpatientType);

            viewHolder.age = (TextView) v.findViewById(R.id.lblage);

            viewHolder.sign = (TextView) v.findViewById(R.id.lblsign);
            viewHolder.tagLayout = (TagFlowLayout) v.findViewById(R.id.lltag);

            viewHolder.describe = (TextView) v.findViewById(R.id.lbldescribe);
            viewHolder.time = (TextView) v.findViewById(R.id.lbltime);
            viewHolder.type = (TextView) v.findViewById(R.id.lbltype);
            viewHolder.patientPhoto = (ImageView) v.findViewById(R.id.imgPatient);
            viewHolder.sexIcon = (ImageView) v.findViewById(R.id.imgsex);
            viewHolder.kindIcon = (ImageView) v.findViewById(R.id.ivkind);
            viewHolder.famousIcon = (ImageView) v.findViewById(R.id.iv_famous);
            viewHolder.sexBackground = (LinearLayout) v.findViewById(R.id.llsexbackground);
            viewHolder.team = (TextView) v.findViewById(R.id.lbltuan);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        // The position has to be rewritten on every bind because a recycled row still carries the
        // tag from its previous position, and onClick reads this tag to find the consult.
        viewHolder.layoutItem.setTag(R.id.ngr_inquire_tag_position, position);
        viewHolder.layoutItem.setOnClickListener(clickListener);

        ConsultModel consultModel = consultModels.get(position);
        consult = consultModel.getConsult();
        patient = consultModel.getPatient();

        // The patient's label names go to PublicTagView on every bind, so a recycled row is
        // refilled with the current patient's tags.
        List<String> labelNames = patient.getLabelNames();
        PublicTagView.showBlueLineTags(viewHolder.tagLayout, labelNames);
        if (consult.getTeams()) {
            viewHolder.team.setVisibility(View.VISIBLE);
        } else {
            viewHolder.team.setVisibility(View.GONE);
        }
        requestMode = consult.getRequestMode();
        // The icon is made visible first because mode 4 hides it, and a recycled row could
        // otherwise keep that hidden state for a different mode.
        viewHolder.kindIcon.setVisibility(View.VISIBLE);
        // Mode 1 uses the dianhuaxiao icon, modes 2 and 3 share the tuwenxiaox icon, mode 4 hides
        // the icon but keeps its space, and mode 5 uses the profession icon.
        switch (requestMode) {
            case 1:
                viewHolder.kindIcon.setImageResource(R.drawable.ngr_inquire_dianhuaxiao);
                break;
            case 2:
                viewHolder.kindIcon.setImageResource(R.drawable.ngr_inquire_tuwenxiaox);
                break;
            case 3:
                viewHolder.kindIcon.setImageResource(R.drawable.ngr_inquire_tuwenxiaox);
                break;
            case 4:
                viewHolder.kindIcon.setVisibility(View.INVISIBLE);
                break;
            case 5:
                viewHolder.kindIcon.setImageResource(R.drawable.ngr_inquire_icon_profession);
                break;
            default:
                break;
        }
        viewHolder.describe.setText(consult.getLeaveMess());
        viewHolder.type.setText(consult.statusText);
        viewHolder.patientName.setText(patient.getPatientName());
        viewHolder.patientType.setText(patient.getPatientTypeText());
        if (patient.getSignFlag()) {
            viewHolder.sign.setVisibility(View.VISIBLE);

        } else {
            viewHolder.sign.setVisibility(View.GONE);
        }
        // Sex code "1" selects the genderboy icon with the tagbackgrosex background; any other
        // code selects the gendergirl icon with the tagbackgrofemale background.
        if (patient.getPatientSex().equals("1")) {
            viewHolder.sexIcon.setBackgroundResource(R.drawable.ngr_inquire_genderboy);
            viewHolder.sexBackground.setBackgroundResource(R.drawable.ngr_inquire_tagbackgrosex);
        } else {
            viewHolder.sexIcon.setBackgroundResource(R.drawable.ngr_inquire_gendergirl);
            viewHolder.sexBackground.setBackgroundResource(R.drawable.ngr_inquire_tagbackgrofemale);
        }
        PatientAvatarLoader.loadPatientAvatar(context, patient, viewHolder.patientPhoto);

        String age;
        String time;
        // Both fields are cleared before parsing because a recycled row would otherwise show the
        // previous patient's age and time.
        viewHolder.age.setText("");
        viewHolder.time.setText("");
        // Birthday must parse as yyyy-MM-dd; if it fails, control jumps to the catch, so neither
        // age nor time is filled in for this row and both stay blank.
        try {
            age = DateUtils.calculateAge(new SimpleDateFormat(
                    "yyyy-MM-dd").parse(patient.getBirthday()));

            viewHolder.age.setText(age);
            // For example, with inquireType 0 and consult status 3 the cancel time is shown, and
            // with status 2 the end date is shown; with inquireType 1 the request time is shown
            // whatever the status.
            if (inquireType == 1) {
                time = DateUtils.formatRelativeTime(consult.getRequestTime(), "yyyy-MM-dd HH:mm");
                viewHolder.time.setText(time);
            } else {

                if (consult.getConsultStatus() ==
                        3) {
                    time = DateUtils.formatRelativeTime(consult.getCancelTime(), "yyyy-MM-dd HH:mm");
                    viewHolder.time.setText(time);
                } else {
                    time = DateUtils.formatRelativeTime(consult.getEndDate(), "yyyy-MM-dd HH:mm");
                    viewHolder.time.setText(time);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Only an expert value of 1 shows the famous icon; INVISIBLE keeps the layout width the
        // same for all rows.
        if (consult.getExpert() == 1) {
            viewHolder.famousIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.famousIcon.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        // The tag is read through String.valueOf and parseInt, so it must hold the int written in
        // getView.
        int position = Integer.parseInt(String.valueOf(v.getTag(R.id.ngr_inquire_tag_position)));

        if (v.getId() == R.id.layout_item) {

            // A Detail is stored only when MessageStore has none for this consult id, so tapping
            // the same row again keeps the first entry.
            if (MessageStore.getInquireDetail(consultModels.get(position).getConsult().getConsultId()) == null) {
                LogUtils.e("---InquireItemAdapter click: ");
                Detail detail = new Detail();
                // The timestamp comes from the session start time parsed to milliseconds, and the
                // group name is the patient's name followed by a fixed suffix.
                detail.timestamp = DateUtils.parseTimeMillis(consultModels.get(position).getConsult().getSessionStartTime());
                detail.setId(consultModels.get(position).getConsult().getConsultId());
                detail.groupName = consultModels.get(position).patient.getPatientName() + "的问诊";
                MessageStore.putInquire(detail);

            }
            openInquire(position);
        }

    }

    private void openInquire(int position) {

        int consultAll = consultModels.get(position).getConsult().getConsultId();
        int ConsultId = consultModels.get(position).getConsult().getConsultId();
        int RequestMode = consultModels.get(position).getConsult().getRequestMode();
        ConsultModel consultModel = consultModels.get(position);

        // isInquireTo is false and allowChat is true, so every (!isInquireTo || allowChat) check
        // in openConsult is true for taps from this list.
        openConsult((Activity) context, consultAll, false, true);


    }


    public class ViewHolder {

        public TextView patientName;

        public TextView age;

        public ImageView sexIcon;

        public ImageView kindIcon;

        public TextView time;

        public TextView describe;

        public ImageView patientPhoto;

        public LinearLayout sexBackground;

        public TextView type;

        public LinearLayout layoutItem;

        public TextView sign;

        public TextView patientType;

        public TextView team;

        public ImageView famousIcon;

        public TagFlowLayout tagLayout;


    }

    public void openConsult(final Activity activity, int consultId, final boolean isInquireTo, final boolean allowChat) {
        // The loading dialog is shown before the request, and each of the two listeners dismisses
        // it.
        LoadingDialog.show(activity);
        ConsultDetailRequest consultRequest = new ConsultDetailRequest(activity, consultId);
        consultRequest.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String msg) {
                ToastHelper.showShort(msg);
                LoadingDialog.dismiss();
            }
        });
        consultRequest.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> response) {
                LoadingDialog.dismiss();
                // Only a response whose raw text contains "code":200 with no spaces is parsed; any
                // other response ends here after the dialog is dismissed.
                if (response.result.indexOf("\"code\":200") != -1) {
                    Doctor exeDoctor = null;
                    Consult consult = null;
                    JSONObject bodyjson = null;
                    // consult is assigned before exeDoctor is parsed, so if only the doctor fails
                    // the fallback below still leaves a usable consult.
                    try {
                        bodyjson = new JSONObject(response.result).getJSONObject("body");
                        consult = JsonUtils.fromJson(bodyjson.get("consult").toString(), Consult.class);
                        exeDoctor = JsonUtils.fromJson(bodyjson.get("exeDoctor").toString(), Doctor.class);
                    } catch (Exception e) {
                        // fall back to reading only the executing doctor's id
                        e.printStackTrace();
                        // The fallback keeps only the executing doctor's id. optInt gives 0 when
                        // doctorId is absent, and a missing exeDoctor key throws inside this
                        // block, which leaves exeDoctor null.
                        try {
                            bodyjson = new JSONObject(response.result).getJSONObject("body");
                            if (bodyjson.get("exeDoctor") != null) {
                                Doctor parsedDoctor = new Doctor();
                                parsedDoctor.doctorId = ((JSONObject) bodyjson.get("exeDoctor")).optInt("doctorId");
                                exeDoctor = parsedDoctor;
                            }
                        } catch (Exception er) {
                            er.printStackTrace();

                        }

                    }
                    // Without a parsed consult there is nothing to route on, so no screen is
                    // opened.
                    if (consult == null) {
                        return;
                    }
                    // The final true asks the chat manager to create the group conversation if
                    // none exists, so the checks below use getLastMessage to tell whether any
                    // message was exchanged.
                    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(consult.getSessionID(), EMConversation.EMConversationType.GroupChat, true);
                    // Request mode 1 or consult status 3 or 9 always opens the detail screen with
                    // isInquireTo false and requestMode 1, before any team or chat checks.
                    if (consult.getRequestMode() == 1 || consult.getConsultStatus() == 3 || consult.getConsultStatus() == 9) {
                        ARouter.getInstance().build("/inquire/detail").withInt("ConsultId", Integer.valueOf(consultId)).withBoolean("isInquireTo", Boolean.valueOf(false)).withInt("requestMode", Integer.valueOf(1)).navigation(activity);
                    } else {//非电话问诊
                        // Team consults with group mode 1 open a chat only for the executing
                        // doctor or a doctor with docHasChat set, and only after a message exists;
                        // otherwise they open the detail screen.
                        if (consult.getTeams() && 1 == consult.getGroupMode() && (!isInquireTo || allowChat)) {//团队会诊
                            // The logged-in doctor id is compared as a string, so an
                            // exeDoctor.doctorId of 1024 must match AppSession.doctorId "1024",
                            // and a fallback doctor without an id is compared as "0".
                            if (exeDoctor != null && AppSession.doctorId.equals("" + exeDoctor.doctorId)) {//主诊医师
                                if (conversation != null && conversation.getLastMessage() != null) {//聊过
                                    // Mode 2 opens inquirechat, mode 5 opens expertchat and mode 4
                                    // opens chatforrecipe with chatType 2 and bussType "3"; each
                                    // passes the session id as userId and the consult id.
                                    if (consult.getRequestMode() == 2)
                                        ARouter.getInstance().build("/inquire/inquirechat").withSerializable("userId", (Serializable) consult.getSessionID()).withInt("inquireId", Integer.valueOf(consultId)).navigation(activity);
                                    if (consult.getRequestMode() == 5)
                                        ARouter.getInstance().build("/inquire/expertchat").withSerializable("userId", (Serializable) consult.getSessionID()).withInt("inquireId", Integer.valueOf(consultId)).navigation(activity);
                                    if (consult.getRequestMode() == 4)
                                        ARouter.getInstance().build("/recipe/chatforrecipe").withSerializable("userId", (Serializable) consult.getSessionID()).withInt("chatType", 2).withString("bussType", "3").withInt("inquireId", Integer.valueOf(consultId)).navigation(activity);

                                } else {//没聊过
                                    ARouter.getInstance().build("/inquire/detail").withInt("ConsultId", Integer.valueOf(consultId)).navigation(activity);
                                }
                            } else if (consult.docHasChat) {//参与了会话
                                if (conversation != null && conversation.getLastMessage() != null) {//聊过
                                    if (consult.getRequestMode() == 2)
                                        ARouter.getInstance().build("/inquire/inquirechat").withSerializable("userId", (Serializable) consult.getSessionID()).withInt("inquireId", Integer.valueOf(consultId)).navigation(activity);
                                    if (consult.getRequestMode() == 5)
                                        ARouter.getInstance().build("/inquire/expertchat").withSerializable("userId", (Serializable) consult.getSessionID()).withInt("inquireId", Integer.valueOf(consultId)).navigation(activity);
                                    if (consult.getRequestMode() == 4)
                                        ARouter.getInstance().build("/recipe/chatforrecipe").withSerializable("userId", (Serializable) consult.getSessionID()).withInt("chatType", 2).withString("bussType", "3").withInt("inquireId", Integer.valueOf(consultId)).navigation(activity);

                                } else {//没聊过
                                    ARouter.getInstance().build("/inquire/detail").withInt("ConsultId", Integer.valueOf(consultId)).navigation(activity);
                                }
                            } else {
                                ARouter.getInstance().build("/inquire/detail").withInt("ConsultId", Integer.valueOf(consultId)).navigation(activity);
                            }
                        } else if (consult.getTeams() && (!isInquireTo || allowChat)) {
                            ARouter.getInstance().build("/inquire/detail").withInt("ConsultId", Integer.valueOf(consultId)).navigation(activity);
                        } else if (conversation != null && conversation.getLastMessage() != null) {//会话
                            if (consult.getRequestMode() == 2)
                                ARouter.getInstance().build("/inquire/inquirechat").withSerializable("userId", (Serializable) consult.getSessionID()).withInt("inquireId", Integer.valueOf(consultId)).navigation(activity);
                            if (consult.getRequestMode() == 5)
                                ARouter.getInstance().build("/inquire/expertchat").withSerializable("userId", (Serializable) consult.getSessionID()).withInt("inquireId", Integer.valueOf(consultId)).navigation(activity);
                            if (consult.getRequestMode() == 4)
                                ARouter.getInstance().build("/recipe/chatforrecipe").withSerializable("userId", (Serializable) consult.getSessionID()).withInt("chatType", 2).withString("bussType", "3").withInt("inquireId", Integer.valueOf(consultId)).navigation(activity);
                        } else {
                            // A non-team consult with no messages opens the detail screen and
                            // passes on the consult's own request mode.
                            ARouter.getInstance().build("/inquire/detail").withInt("ConsultId", Integer.valueOf(consultId)).withBoolean("isInquireTo", Boolean.valueOf(false)).withInt("requestMode", consult.getRequestMode()).navigation(activity);

                        }
                    }
                }
            }
        });
        // Both listeners are attached before the request is sent, so each outcome has a handler
        // that closes the dialog.
        consultRequest.loadConsultDetail();
    }
}
