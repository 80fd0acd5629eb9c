/*
 * Side popup from which a doctor in a meeting clinic picks other doctors and sends them a video
 * invitation. showInviteDoc, called through VideoFragment.CallActionListener, shows the popup and
 * starts loadMeetingInfo while either server response is still missing. That load's success builds
 * the invite data for the room and only then calls loadDoctors, which fills doctorItems and builds
 * the list adapter. Tapping a row toggles its selected flag and its endpoint in selectedEndPoints,
 * and the invite button sends those endpoints with the stored invite data through the shared
 * CallManager.
 */
package com.normeno.videochat;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.CallDoctorsRequest;
import com.syteza.ngaridoctor.http.request.MeetingIsValidRequest;
import com.syteza.ngaridoctor.http.response.CallDoctorsResponse;
import com.syteza.ngaridoctor.http.response.MeetingIsValidResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.normeno.R;
import com.normeno.nemo.ConnectionInfo;
import com.normeno.nemo.VideoFragment;
import com.normeno.nemo.module.EndPoint;
import com.normeno.nemo.module.InviteBean;
import com.normeno.nemo.module.Session;

import eh.entity.base.Doctor;

import java.io.Serializable;
import java.util.ArrayList;

public class InviteDoctorPopup extends PopupWindow implements View.OnClickListener, VideoFragment.CallActionListener {
    private RecyclerView doctorList;
    private TextView inviteButton;//邀请按钮
    /**
     * Sent both as the meeting clinic id and as the clinic id for the doctor list. A value of 0
     * stops the doctor list from loading at all.
     */
    private int clinicId;

    private RelativeLayout hintLayout;
    private RelativeLayout contentLayout;

    /**
     * One list row. selected is the state the adapter binds the check box from, and endPoint is
     * what gets invited when the row is chosen.
     */
    public static class DoctorItem {
        public boolean selected;
        public Doctor doctor;
        public EndPoint endPoint;

        public DoctorItem(Doctor doctor, EndPoint endPoint) {
            this.doctor = doctor;
            this.endPoint = endPoint;
        }
    }

    /**
     * Told about the invite click after the invitation is sent and the popup dismissed, and about
     * the back click before the popup is dismissed.
     */
    public interface OnPopupClickListener {
        void onClick(View view);
    }

    /**
     * doctorItems is only ever appended to. selectedEndPoints holds the endpoints of rows whose
     * flag is true, in tap order.
     */
    private ArrayList<DoctorItem> doctorItems = new ArrayList<>();
    private ArrayList<EndPoint> selectedEndPoints = new ArrayList<EndPoint>();

    private OnPopupClickListener clickListener;
    private BaseRecyclerViewAdapter<DoctorItem> doctorAdapter;
    private Context context;

    public InviteDoctorPopup(Context context, int clinicId) {
        super(context);
        this.clinicId = clinicId;
        this.context = context;
        initView();
    }

    private void initRecycler() {
        // Each bind shows the box checked as item.selected holds. Selection lives only in
        // item.selected and selectedEndPoints.
        doctorAdapter = new BaseRecyclerViewAdapter<DoctorItem>(doctorItems, R.layout.ngr_video_item_select_doctor_clinic_invite) {
            @Override
            public ArrayList<Integer> bindDataToView(BaseRecyclerViewAdapter.VH vh, int position, DoctorItem doctorItem) {
                Doctor doctor = doctorItem.doctor;
                //擅长
                TextView tv_attending_disease = (TextView) vh.getView(R.id.tv_attending_disease);
                //科室
                TextView department_hospital = (TextView) vh.getView(R.id.tv_department_hospital);
                //姓名
                TextView tv_name = (TextView) vh.getView(R.id.tv_name);
                //头像
                ImageView iv_photo = (ImageView) vh.getView(R.id.iv_photo);
                //选中
                CheckBox chbox = (CheckBox) vh.getView(R.id.chbox);
                chbox.setButtonDrawable(R.drawable.checkbox);
                chbox.setChecked(doctorItem.selected);

                // A title that StringUtils counts as empty is replaced by "", so only a real title
                // follows the name. The disease line is filled but kept hidden.
                String proTitleText = StringUtils.isEmpty(doctor.proTitleText) ? "" : doctor.proTitleText;
                tv_name.setText(doctor.name + "  " + proTitleText);
                tv_attending_disease.setText("擅长:" + doctor.domain);
                tv_attending_disease.setVisibility(View.GONE);

                department_hospital.setText(doctor.organProfessionText + "  " + doctor.organText);

                DoctorUtils.displayAvatar(doctor, iv_photo);
                return null;
            }
        };
        doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<DoctorItem>() {
            @Override
            public void onItemClick(View view, int position, DoctorItem item) {
                CheckBox chbox = (CheckBox) view.findViewById(R.id.chbox);
                // Flipping the flag first keeps the box and the list in step. An endpoint is added
                // only when its row becomes selected and removed when it is deselected, so
                // repeated taps never add it twice.
                item.selected = !item.selected;
                if (item.selected) {
                    chbox.setChecked(true);
                    selectedEndPoints.add(item.endPoint);
                } else {
                    chbox.setChecked(false);
                    selectedEndPoints.remove(item.endPoint);
                }
            }
        });
        doctorList.setItemAnimator(new DefaultItemAnimator());
        doctorList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        doctorList.setAdapter(doctorAdapter);
    }

    private CallDoctorsResponse doctorsResponse;
    private MeetingIsValidResponse meetingValid;

    private void initView() {
        // Inflated with no parent, so the root's layout params from XML are not applied. The popup
        // size is set explicitly below instead.
        View rootView = LayoutInflater.from(context).inflate(R.layout.ngr_video_popwin_invite_doctor, null);
        this.setContentView(rootView);

        //动态设置PopWindow的宽和高
        WindowManager windowManager = (WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE);
        // Width is the full screen width in pixels, height fills the parent, and a null background
        // drawable is set.
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        this.setWidth(screenWidth);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(null);

        doctorList = (RecyclerView) rootView.findViewById(R.id.rv_invite_doc_list);
        inviteButton = (TextView) rootView.findViewById(R.id.tv_invite_doc);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_content);
        hintLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hint);

        rootView.findViewById(R.id.left).setOnClickListener(this);
        inviteButton.setOnClickListener(this);


        //设置进出动画
        this.setAnimationStyle(R.style.popupAnimationFromRight);
    }

    /**
     * 加载配置医生列表
     */
    private void loadDoctors() {
        //加载配置医生
        if (clinicId == 0)
            return;
        // Runs only from the meeting-info success path. The loading dialog opened here is
        // dismissed on both success and failure.
        CallDoctorsRequest request = new CallDoctorsRequest();
        request.clinicId = clinicId;
        LoadingDialog.show(ActivityStack.getTopActivity());
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                doctorsResponse = (CallDoctorsResponse) serializable;
                // The response object itself is treated as the list of Param entries.
                ArrayList<CallDoctorsResponse.Param> doctors = (ArrayList<CallDoctorsResponse.Param>) doctorsResponse;
                for (int i = 0; i < doctors.size(); i++) {
                    CallDoctorsResponse.Param doctor = doctors.get(i);
                    if (doctor.doctor == null) {
                        continue;
                    }
                    // Entries with no doctor, and the logged-in doctor, are left out, so users
                    // cannot invite themselves. Each endpoint is built from the doctor's mobile,
                    // the entry's urt and the doctor id, the last two as strings.
                    if (!AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().doctorId.equals(doctor.doctor.doctorId)) {
                        doctorItems.add(new DoctorItem(doctor.doctor, new EndPoint(doctor.doctor.mobile, String.valueOf(doctor.urt), doctor.doctor.doctorId + "")));
                    }
                }
                // The adapter is created only once at least one doctor remains. Otherwise, or on
                // failure, the hint layout replaces the list.
                if (CollectionUtils.isNotEmpty(doctorItems)) {
                    initRecycler();
                    hintLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                } else {
                    hintLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                }
                LoadingDialog.dismiss();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                hintLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                LoadingDialog.dismiss();
            }
        });
    }

    //获取饭回去的参数
    private String meetingNumber;
    private String meetingPassword;
    private String doctorName;
    /**
     * Stays null until meeting info loads. It is what the invite button sends with the selected
     * endpoints.
     */
    private InviteBean.InviteData inviteData;
    private ConnectionInfo.BussType bussType;

    private void loadMeetingInfo() {
        MeetingIsValidRequest request = new MeetingIsValidRequest();
        request.meetclinicId = clinicId;
        //初始化会议的参数
        LoadingDialog.show(ActivityStack.getTopActivity());
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                // A null response ends the load after closing the dialog and leaves meetingValid
                // null, so the next showInviteDoc tries again.
                meetingValid = (MeetingIsValidResponse) serializable;
                if (meetingValid == null) {
                    LoadingDialog.dismiss();
                    return;
                }
                meetingNumber = meetingValid.meetingNumber;
                meetingPassword = meetingValid.password;
                final InviteBean.InviteData data = new InviteBean.InviteData();
                data.doctorName = AppSession.doctor.getName();
                data.doctorId = AppSession.doctorId;
                data.avatar = AppSession.doctor.getPhoto() + "";
                //房间
                data.roomNumber = meetingNumber;
                data.session = new Session();
                // The session id joins the fixed prefix and the clinic id, so clinicId 42 gives
                // "nemo_meetclinic_42". The avatar and clinic id are turned into strings by
                // concatenation.
                data.session.id = "nemo_meetclinic_" + clinicId;
                //房间密码
                data.roomPwd = meetingPassword;
                data.meetClinicId = clinicId + "";
                data.proTitleText = AppSession.doctor.proTitleText;
                doctorName = AppSession.doctor.getName();
                inviteData = data;
                bussType = ConnectionInfo.BussType.TYPE_MEETCLINIC;
                // The dialog is closed before loadDoctors opens its own, so the two requests run
                // one after the other, never together.
                LoadingDialog.dismiss();
                //加载配置医生
                loadDoctors();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_invite_doc) {//邀请

            // With nothing selected, a confirm dialog asks for a doctor and the popup stays open.
            // After a send, the popup is dismissed, the listener is told and the endpoint list is
            // cleared. Row flags stay set until resetSelection runs on the next show.
            if (CollectionUtils.isNotEmpty(selectedEndPoints)) {
                VideoCallManager.getInstance().callClient.inviteEndPoints(selectedEndPoints, inviteData);
                ToastHelper.showShort("邀请已发出");
                this.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                selectedEndPoints.clear();
            } else {
                new ConfirmDialog.AlertDialogBuilder(context).setMessage("请选择邀请的医生").setPositiveButton("确定", null).create().show();
            }
        } else if (v.getId() == R.id.left) {
            // Informs the listener first, then dismisses through endCall.
            if (clickListener != null) {
                clickListener.onClick(v);
            }
            this.endCall();
        }
    }

    public void setClickListener(OnPopupClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public int getClinicId() {
        return clinicId;
    }

    /**
     * Clears every flag and the endpoint list, then rebinds all rows so each box unchecks. It
     * needs doctorAdapter to exist, which the caller checks.
     */
    private void resetSelection() {
        for (DoctorItem item : doctorItems) {
            item.selected = false;
        }
        selectedEndPoints.clear();
        doctorAdapter.notifyDataSetChanged();
    }

    @Override
    public void showInviteDoc(Activity activity) {

        // If either response is missing, the whole chain restarts from loadMeetingInfo, so a
        // failed load is retried on the next show. Loading is asynchronous: the popup appears at
        // once and switches to the list or hint when the response arrives.
        if (doctorsResponse == null || meetingValid == null) {
            loadMeetingInfo();
        }

        //选择列表不为空的时候,恢复默认
        if (doctorAdapter != null) {
            resetSelection();
        }
        context = null;
        // The passed activity replaces the stored context, which the confirm dialog and a
        // later-built layout manager use. The popup is anchored to the first child of the
        // activity's content view, aligned right, with no offset.
        context = activity;
        InviteDoctorPopup.this.showAtLocation(((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0), Gravity.RIGHT, 0, 0);
    }

    @Override
    public void endCall() {
        this.dismiss();
    }

    @Override
    public PopupWindow getPopup() {
        return this;
    }
}
