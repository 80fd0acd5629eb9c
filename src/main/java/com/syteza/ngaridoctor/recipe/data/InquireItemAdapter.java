/*
 * Lists a doctor's consultations, one row each, and opens the right screen when a row is tapped.
 * getView binds each ConsultModel's consult and patient into a recycled ViewHolder and tags the
 * row layout with its position. onClick reads that position back, stores a Detail in MessageStore
 * if none exists yet for the consult id, and calls openConsultItem. openConsultItem passes the id
 * to openConsult, which loads the consult detail from the server. Depending on request mode,
 * status, team and group mode, who started the consult and whether the group chat has messages, it
 * then opens a chat screen or the detail screen.
 */
package com.syteza.ngaridoctor.recipe.data;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.BaseAdapterCompat;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.http.ResponseHandler;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.JsonUtils;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.ConsultDetailRequest;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;
import com.syteza.ngaridoctor.recipe.ChatActivityForEprescribing;
import com.syteza.ngaridoctor.recipe.R;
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
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class InquireItemAdapter extends BaseAdapterCompat {

    /**
     * The list passed to the constructor is kept as given, and getCount, getItem, getView and
     * onClick all index into it, so changes to it show up on the next refresh.
     */
    private List<ConsultModel> consultModels = null;
    private Context context;
    /**
     * Overwritten by every getView call, so it only holds the consult of the row bound last;
     * openConsult uses its own local consult instead.
     */
    private Consult consult;
    private Patient patient;
    /**
     * Set from the row bound last in getView and not read anywhere else in this class.
     */
    private int requestMode;
    private int timeMode = 0;//timeMode为1显示资讯时间，0展示结束时间


    //参数说明：list列表实体类，context上下文，timeMode时间显示方式
    public InquireItemAdapter(List<ConsultModel> list, Context context, int timeMode) {
        this.consultModels = list;
        this.context = context;
        this.timeMode = timeMode;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of throwing.
        return consultModels == null ? 0 : consultModels.size();
    }

    @Override
    public Object getItem(int position) {
        return consultModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A view is inflated and its child views looked up only when there is nothing to recycle;
        // the holder is stored as the view's tag so reused views skip every findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ngr_recipe_item_inquire, null);
            holder = new ViewHolder();
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.layout_item);
            holder.patientName = (TextView) convertView.findViewById(R.id.lblpatientname);
            holder.patientType = (TextView) convertView.findViewById(R.id.lblpatientType);
            holder.age = (TextView) convertView.findViewById(R.id.lblage);
            holder.sign = (TextView) convertView.findViewById(R.id.lblsign);
            holder.tagLayout = (TagFlowLayout) convertView.findViewById(R.id.lltag);
            holder.describe = (TextView) convertView.findViewById(R.id.lbldescribe);
            holder.time = (TextView) convertView.findViewById(R.id.lbltime);
            holder.status = (TextView) convertView.findViewById(R.id.lbltype);
            holder.patientImage = (ImageView) convertView.findViewById(R.id.imgPatient);
            holder.sexImage = (ImageView) convertView.findViewById(R.id.imgsex);
            holder.kindImage = (ImageView) convertView.findViewById(R.id.ivkind);
            holder.sexBackground = (LinearLayout) convertView.findViewById(R.id.llsexbackground);
            holder.team = (TextView) convertView.findViewById(R.id.lbltuan);
            holder.famousImage = (ImageView) convertView.findViewById(R.id.iv_famous);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The position must be set again on every bind because a recycled view may now stand for a
        // different row; onClick reads this tag to find the model.
        holder.itemLayout.setTag(R.id.tag_position, position);
        holder.itemLayout.setOnClickListener(onClickListener);

        // getView does not check for nulls here, so a model without a consult or patient makes
        // this call throw.
        ConsultModel model = consultModels.get(position);
        consult = model.getConsult();
        patient = model.getPatient();
        List<String> labels = patient.getLabelNames();

        //填充tag列表
        PublicTagView.showBlueLineTags(holder.tagLayout, labels);

        if (consult.getTeams()) {
            holder.team.setVisibility(View.VISIBLE);
        } else {
            holder.team.setVisibility(View.GONE);
        }
        requestMode = consult.getRequestMode();
        // Modes 2 and 3 share one icon. Mode 4 uses INVISIBLE so the icon keeps its space. A mode
        // outside 1 to 5 touches nothing, so a recycled view keeps the previous row's icon and
        // visibility.
        switch (requestMode) {
            case 1:
                holder.kindImage.setVisibility(View.VISIBLE);
                holder.kindImage.setImageResource(R.drawable.ngr_recipe_dianhuaxiao);
                break;
            case 2:
                holder.kindImage.setVisibility(View.VISIBLE);
                holder.kindImage.setImageResource(R.drawable.ngr_recipe_tuwenxiaox);
                break;
            case 3:
                holder.kindImage.setVisibility(View.VISIBLE);
                holder.kindImage.setImageResource(R.drawable.ngr_recipe_tuwenxiaox);
                break;
            case 4:
                holder.kindImage.setVisibility(View.INVISIBLE);


                break;
            case 5:
                //专业问题小图标
                holder.kindImage.setVisibility(View.VISIBLE);
                holder.kindImage.setImageResource(R.drawable.ngr_recipe_icon_profession);
                break;
        }
        holder.describe.setText(consult.getLeaveMess());
        holder.status.setText(consult.statusText);
        holder.patientName.setText(patient.getPatientName());
        holder.patientType.setText(patient.getPatientTypeText());
        if (patient.getSignFlag()) {
            holder.sign.setVisibility(View.VISIBLE);
        } else {
            holder.sign.setVisibility(View.GONE);
        }
        // Only the string "1" picks the boy icon and background; any other value, including null,
        // picks the girl pair.
        if ("1".equals(patient.getPatientSex())) {
            holder.sexImage.setBackgroundResource(R.drawable.ngr_recipe_genderboy);
            holder.sexBackground.setBackgroundResource(R.drawable.ngr_recipe_tagbackgrosex);
        } else {
            holder.sexImage.setBackgroundResource(R.drawable.ngr_recipe_gendergirl);
            holder.sexBackground.setBackgroundResource(R.drawable.ngr_recipe_tagbackgrofemale);
        }


        PatientAvatarLoader.loadPatientAvatar(context, patient, holder.patientImage);
        // A birthday not in yyyy-MM-dd form throws here and clears the age text; the exception is
        // only printed. The time text is set in its own try block.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date patientDate = sdf.parse(patient.getBirthday());
            String age = DateUtils.calculateAge(patientDate);
            holder.age.setText(age);
        } catch (Exception e) {
            e.printStackTrace();
            holder.age.setText("");
        }
        // If this block throws, only the stack trace is printed and the time text is not cleared,
        // so a recycled view keeps the previous row's time.
        try {

            //资讯时间用单独一个变量timeMode控制
            //timeMode==1说明是展示咨询时间
            //timeMode==0说明是展示结束时间
            if (timeMode == 1) {
                String time = DateUtils.formatDateTime(consult.getRequestTime(), "yyyy-MM-dd HH:mm");
                holder.time.setText(time);
            } else if ("拒绝".equals(consult.getConsultStatusText())) {
                String time = DateUtils.formatDateTime(consult.getCancelTime(), "yyyy-MM-dd HH:mm");
                holder.time.setText(time);
            } else {
                String time = DateUtils.formatDateTime(consult.getEndDate(), "yyyy-MM-dd HH:mm");
                holder.time.setText(time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int expert = consult.getExpert();
        // Only an expert value of 1 shows the icon; INVISIBLE keeps the row layout the same width
        // either way.
        if (expert == 1) {
            holder.famousImage.setVisibility(View.VISIBLE);
        } else {
            holder.famousImage.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag was stored as an Integer in getView; converting it through String.valueOf means
        // a view without that tag gives "null", and parseInt then throws.
        int consultPosition = Integer.parseInt(String.valueOf(v.getTag(R.id.tag_position)));
        if (v.getId() == R.id.layout_item) {
            // MessageStore is keyed by consult id, so a new Detail is created and stored only on
            // the first click for a consult; later clicks leave the stored timestamp and group
            // name as they are.
            Detail details = MessageStore.getInquireDetail(consultModels.get(consultPosition).getConsult().getConsultId());
            //标记一下，之后便于记录
            if (details == null) {
                LogUtils.e("---InquireItemAdapter click: ");
                Detail detail = new Detail();
                // The timestamp comes from the consult's session start time, and the group name is
                // the patient's name followed by a fixed suffix.
                detail.timestamp = DateUtils.parseTimeMillis(consultModels.get(consultPosition).getConsult().getSessionStartTime());
                detail.setId(consultModels.get(consultPosition).getConsult().getConsultId());
                detail.groupName = consultModels.get(consultPosition).patient.getPatientName() + "的问诊";
                MessageStore.putInquire(detail);
            }
            // Runs whether or not a Detail was just created.
            openConsultItem(consultPosition);
        }
    }


    /**
     * Casts context to Activity, so the adapter must be built with an Activity context or this
     * throws ClassCastException. goDetail is false and isInquire is true, which makes both team
     * checks in openConsult pass their flag part.
     */
    private void openConsultItem(int position) {
        int consultId = consultModels.get(position).getConsult().getConsultId();
        consultId = consultModels.get(position).getConsult().getConsultId();
        int requestMode = consultModels.get(position).getConsult().getRequestMode();
        ConsultModel consultModel = consultModels.get(position);
        openConsult((Activity) context, consultId, false, true);
    }

    /**
     * The loading dialog is shown before the request and dismissed in both the failure and the
     * success listener. The listeners must be set before loadConsultDetail, which is called last.
     */
    public void openConsult(final Activity activity, final int consultId, final boolean goDetail, final boolean isInquire) {
        LoadingDialog.show(activity);
        ConsultDetailRequest request = new ConsultDetailRequest(activity, consultId);
        request.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(final int errCode, final String errMemo) {
                // The server's error memo is shown as a short toast.
                ToastHelper.showShort(errMemo);
                LoadingDialog.dismiss();
            }
        });
        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                // The raw response text is checked for the substring "code":200; without it
                // nothing else happens after the dialog closes.
                if (responseInfo.result.contains("\"code\":200")) {
                    Consult consult = null;
                    Doctor doctor = null;
                    try {
                        // Both consult and exeDoctor are read from the response's body object.
                        JSONObject object = new JSONObject(responseInfo.result).getJSONObject("body");
                        consult = (Consult) JsonUtils.fromJson(object.get("consult").toString(), Consult.class);
                        doctor = (Doctor) JsonUtils.fromJson(object.get("exeDoctor").toString(), Doctor.class);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        try {
                            JSONObject object = new JSONObject(responseInfo.result).getJSONObject("body");
                            if (object.get("exeDoctor") != null) {
                                doctor = new Doctor();
                                doctor.doctorId = ((JSONObject) object.get("exeDoctor")).optInt("doctorId");
                            }
                        } catch (Exception excep) {
                            excep.printStackTrace();
                        }
                    }
                    // If consult could not be parsed, the click ends here without any message to
                    // the user.
                    if (consult == null) {
                        return;
                    }
                    // Request mode 1 and statuses 3, 9 and 10 skip the chat logic and go to the
                    // detail screen with requestMode 1.
                    if (consult.getRequestMode() != 1 && consult.getConsultStatus() != 3
                            && consult.getConsultStatus() != 9 && consult.getConsultStatus() != 10) {
                        //判断咨询单是否是群组咨询并且是群组主咨询
                        if (consult.getTeams() && 1 == consult.getGroupMode() && (!goDetail || isInquire)) {
                            //判断是否是自己所发起的群组咨询，是就直接到聊天界面 否则是滚动列表界面
                            if (doctor != null && AppSession.doctorId.equals(doctor.doctorId + "")) {
                                //第一步判断会话是否为空，
                                EMConversation emConversation = EMClient.getInstance().chatManager().getConversation(consult.getSessionID(), EMConversation.EMConversationType.GroupChat, true);
                                //第二步判断对话是否有消息
                                if (emConversation != null && emConversation.getLastMessage() != null) {
                                    // Only modes 2, 5 and 4 open a screen here. Mode 3 matches
                                    // none of the three checks, so nothing opens even though the
                                    // chat has messages.
                                    if (consult.getRequestMode() == 2) {
                                        //单纯化文字咨询聊天界面
                                        //open chat
                                        ARouter.getInstance().build("/inquire/inquirechat").withSerializable("userId", (Serializable) consult.getSessionID()).withInt("inquireId", consultId).navigation(activity);
                                    }
                                    if (consult.getRequestMode() == 5) {
                                        //打开专家团问诊聊天界面
                                        ARouter.getInstance().build("/inquire/expertchat").withSerializable("userId", (Serializable) consult.getSessionID()).withInt("inquireId", consultId).navigation(activity);
                                    }
                                    if (consult.getRequestMode() == 4) {
                                        //真正开方聊天
                                        //open chat
                                        ChatActivityForEprescribing.start(activity, consult.getSessionID(), consultId);
                                    }
                                } else {
                                    // A group chat with no messages yet opens the detail screen
                                    // instead of an empty chat.
                                    ARouter.getInstance().build("/inquire/detail").withInt("ConsultId", consultId).navigation(activity);
                                }
                            } else if (consult.docHasChat) {
                                //判断会话是否为空，
                                EMConversation emConversation = EMClient.getInstance().chatManager().getConversation(consult.getSessionID(), EMConversation.EMConversationType.GroupChat, true);
                                if (emConversation != null && emConversation.getLastMessage() != null) {
                                    if (consult.getRequestMode() == 2) {
                                        //单纯化文字咨询聊天界面
                                        //open chat
                                        ARouter.getInstance().build("/inquire/inquirechat").withSerializable("userId", (Serializable) consult.getSessionID()).withInt("inquireId", consultId).navigation(activity);
                                    }
                                    if (consult.getRequestMode() == 5) {
                                        //打开专家团问诊聊天界面
                                        ARouter.getInstance().build("/inquire/expertchat").withSerializable("userId", (Serializable) consult.getSessionID()).withInt("inquireId", consultId).navigation(activity);
                                    }
                                    if (consult.getRequestMode() == 4) {
                                        //真正开方聊天
                                        //open chat
                                        ChatActivityForEprescribing.start(activity, consult.getSessionID(), consultId);
                                    }
                                } else {
                                    ARouter.getInstance().build("/inquire/detail").withInt("ConsultId", consultId).navigation(activity);
                                }
                            } else {
                                //判断如果该群组还没有医生回复，那么就打开详情
                                ARouter.getInstance().build("/inquire/detail").withInt("ConsultId", consultId).navigation(activity);
                            }
                        } else if (consult.getTeams() && (goDetail == false || isInquire == true)) {
                            //显示详情
                            ARouter.getInstance().build("/inquire/detail").withInt("ConsultId", consultId).navigation(activity);
                        } else {
                            //第一步判断会话是否为空，
                            EMConversation emConversation = EMClient.getInstance().chatManager().getConversation(consult.getSessionID(), EMConversation.EMConversationType.GroupChat, true);
                            if (emConversation != null && emConversation.getLastMessage() != null) {
                                if (consult.getRequestMode() == 2) {
                                    //单纯化文字咨询聊天界面
                                    //open chat
                                    ARouter.getInstance().build("/inquire/inquirechat").withSerializable("userId", (Serializable) consult.getSessionID()).withInt("inquireId", consultId).navigation(activity);
                                }
                                if (consult.getRequestMode() == 5) {
                                    //打开专家团问诊聊天界面
                                    ARouter.getInstance().build("/inquire/expertchat").withSerializable("userId", (Serializable) consult.getSessionID()).withInt("inquireId", consultId).navigation(activity);
                                }
                                if (consult.getRequestMode() == 4) {
                                    //真正开方聊天
                                    //open chat
                                    ChatActivityForEprescribing.start(activity, consult.getSessionID(), consultId);
                                }
                            } else {
                                // Non-team consults with no chat messages open the detail screen,
                                // passing their real request mode and isInquireTo false.
                                ARouter.getInstance().build("/inquire/detail").withInt("ConsultId", consultId).withBoolean("isInquireTo", false).withInt("requestMode", consult.getRequestMode()).navigation(activity);
                            }
                        }

                    } else {
                        ARouter.getInstance().build("/inquire/detail").withInt("ConsultId", consultId).withBoolean("isInquireTo", false).withInt("requestMode", 1).navigation(activity);
                    }
                }
            }
        });
        // Sends the request; the result comes back later through the listeners set above, not
        // through this method.
        request.loadConsultDetail();
    }

    /**
     * Holds the row's child views, found once per inflated view; the trailing comments name the
     * layout ids they come from.
     */
    public static class ViewHolder {
        public TextView patientName;//lblpatientname
        public TextView patientType;//lblpatientType
        public TextView age;//lblage
        public TextView sign;//lblsign
        public TextView time;//lbltime
        public TextView describe;//lbldescribe
        public TextView status;//lbltype
        public TextView team;//lbltuan
        public ImageView sexImage;//imgsex
        public ImageView patientImage;//imgPatient
        public ImageView kindImage;//ivkind
        public LinearLayout sexBackground;//llsexbackground
        public LinearLayout itemLayout;
        public TagFlowLayout tagLayout;
        public ImageView famousImage;// 名医标签

    }

}
