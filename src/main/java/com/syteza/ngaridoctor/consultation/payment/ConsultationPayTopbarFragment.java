/*
 * Drives the top bar of a consultation detail screen: a back control, plus message and call
 * buttons whose visibility and actions depend on the bound payment detail. onCreateView looks up
 * the two buttons and the logged-in doctor, so bindData has to come after it. bindData stores the
 * detail, works out whether the logged-in doctor made the consultation request, and then toggles
 * the buttons. The message button opens the chat route with the consultation's ids. The call
 * button builds a pick list of people and, for an eligible pick, sends an SdkCallbackRequest that
 * pairs the doctor's mobile with the chosen number, reporting through the two shared listener
 * fields.
 */
package com.syteza.ngaridoctor.consultation.payment;

import com.alibaba.android.arouter.launcher.ARouter;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.SdkCallbackRequest;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.consultation.http.response.MeetClinicPayDetailResponse;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse.TargetPhone;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.base.Doctor;
import eh.entity.bus.MeetClinicResult;

import java.util.ArrayList;
import java.util.List;

public class ConsultationPayTopbarFragment extends SysFragment {
    private View rootView;
    private ImageView smsButton;
    private ImageView telButton;

    /**
     * Stays null until bindData runs. onClick checks it before the message and call actions, but
     * updateButtons and showCallDialog assume it is set.
     */
    private MeetClinicPayDetailResponse payDetail;
    /**
     * Filled only in onCreateView with a logged-in session. Its mobile is the first number in
     * every callback request, and the non-requester call list uses it to leave out the doctor's
     * own entry.
     */
    private Doctor currentDoctor;
    private int clinicType;
    private MeetClinicResult meetClinicResult;
    private boolean payEnabled;

    /**
     * 当前医生是否为会诊发起方
     */
    private boolean isSelfRequest;

    /**
     * Shared by every callback request sent from the call dialogs. It closes the loading dialog
     * shown just before sendRequest, then shows the failure toast.
     */
    private ResponseHandler.FailureListener callFailCallback = new ResponseHandler.FailureListener() {

        @Override
        public void processFail(int errorCode, String msg) {
            LoadingDialog.dismiss();
            ToastHelper.show(mActivity.getText(R.string.ngr_consult_consultation_call_fail), Config.shortTimeout);
        }
    };

    /**
     * Counterpart of callFailCallback, also shared by all callback requests. A transport success
     * can still end in the failure toast, depending on the body text.
     */
    private ResponseHandler.SuccessListener callSuccessCallback = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> info) {
            LoadingDialog.dismiss();
            // Success is decided by searching the raw response text for the exact substring
            // "code":200 rather than parsing it. Any body without that exact text shows the same
            // failure toast as callFailCallback.
            if (info.result.indexOf("\"code\":200") != -1) {
                ToastHelper.show(mActivity.getText(R.string.ngr_consult_consultation_call_ok_hint), Config.shortTimeout);
            } else {
                ToastHelper.show(mActivity.getText(R.string.ngr_consult_consultation_call_fail), Config.shortTimeout);
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // With no user logged in, this returns before the buttons and currentDoctor are looked up,
        // leaving them null. bindData and the call actions therefore rely on a logged-in session.
        if (!AppSession.getInstance().isLoggedIn())
            return rootView;
        smsButton = (ImageView) findViewById(R.id.sms_button);
        telButton = (ImageView) findViewById(R.id.tel_button);
        currentDoctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        // Lists the three view ids that onClick below handles: back, message and call.
        setClickableItems(new int[]{R.id.left, R.id.sms_button, R.id.tel_button});
        return rootView;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_consult_fragment_consultation_detail_topbar;
    }

    public void bindData(MeetClinicPayDetailResponse payDetail, int clinicType, boolean payEnabled, MeetClinicResult meetClinicResult) {
        this.payDetail = payDetail;
        this.clinicType = clinicType;
        this.payEnabled = payEnabled;
        this.meetClinicResult = meetClinicResult;
        // Compares the request doctor's id with the logged-in doctor's id as int values. The
        // resulting isSelfRequest decides both button visibility here and which call list
        // showCallDialog builds.
        if (this.payDetail.meetClinic.getRequestDoctor().intValue() ==
                AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor()
                        .getDoctorId().intValue()) {
            isSelfRequest = true;
        } else {
            isSelfRequest = false;
        }
        // Needs smsButton and telButton from onCreateView, so the fragment's view must exist
        // before bindData is called.
        updateButtons();
    }

    private void updateButtons() {
        // Resets both buttons to GONE first, so a rebind with a new status never keeps buttons
        // from the previous one. Statuses not matched below, such as 0, end with both hidden.
        hideButtons();
        switch (payDetail.status) {
            case 1:
                smsButton.setVisibility(View.VISIBLE);
                telButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                smsButton.setVisibility(View.VISIBLE);
                telButton.setVisibility(View.VISIBLE);
                break;
            // Statuses 1, 2, 13 and 15 show both buttons to everyone. Statuses 12, 14, 17 and 18
            // show them only when the logged-in doctor made the request.
            case 12:
                if (isSelfRequest)
                {
                    smsButton.setVisibility(View.VISIBLE);
                    telButton.setVisibility(View.VISIBLE);
                } else {
                    smsButton.setVisibility(View.GONE);
                    telButton.setVisibility(View.GONE);
                }
                break;
            case 13:
                smsButton.setVisibility(View.VISIBLE);
                telButton.setVisibility(View.VISIBLE);
                break;
            case 14:
                if (isSelfRequest)
                {
                    smsButton.setVisibility(View.VISIBLE);
                    telButton.setVisibility(View.VISIBLE);
                }
                break;
            case 15:
                smsButton.setVisibility(View.VISIBLE);
                telButton.setVisibility(View.VISIBLE);
                break;
            case 17:
                if (isSelfRequest)
                {
                    smsButton.setVisibility(View.VISIBLE);
                    telButton.setVisibility(View.VISIBLE);
                }
                break;
            case 18:
                if (isSelfRequest)
                {
                    smsButton.setVisibility(View.VISIBLE);
                    telButton.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    private void hideButtons() {
        smsButton.setVisibility(View.GONE);
        telButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left) {
            mActivity.finish();
        } else if (id == R.id.sms_button) {
            // payDetail is null until bindData has run, so a tap before then only shows a wait
            // toast.
            if (payDetail == null) {
                ToastHelper.show(getText(R.string.ngr_consult_consultation_wait_to_get_detail), Config.shortTimeout);
                return;
            }
            LogUtils.d("Chat session Id: " + payDetail.meetClinic.getSessionID());
            LogUtils.d("Chat meetclinic Id: " + payDetail.meetClinic.getMeetClinicId());
            ToastHelper.show(getText(R.string.ngr_consult_consultation_entering_room), Config.shortTimeout);
            // Opens the chat route with the session id as userId, the meet clinic id, fixed
            // chatType 2 and bussType "1". It also passes the MeetClinicResult given to bindData.
            ARouter.getInstance()
                    .build("/consult/chat")
                    .withString("userId", payDetail.meetClinic.getSessionID())
                    .withInt("mMeetClinicId", payDetail.meetClinic.getMeetClinicId().intValue())
                    .withInt("chatType", 2)
                    .withString("bussType", "1")
                    .withSerializable("mMeetclinicResult", meetClinicResult)
                    .navigation(getActivity());
        } else if (id == R.id.tel_button) {
            if (payDetail == null) {
                ToastHelper.show(getText(R.string.ngr_consult_consultation_wait_to_get_detail), Config.shortTimeout);
                return;
            }
            showCallDialog();
        }

    }

    /**
     * Builds one of three dialogs. The requester sees the patient, plus doctors when status is 0
     * to 2. Any other doctor sees either a timeout message or the request doctor plus the other
     * doctors. Each list keeps names and phones in step, so the dialog index picks the matching
     * phone.
     */
    private void showCallDialog() {
        if (isSelfRequest)
        {
            // For the requester in any status other than 0, 1 or 2, the list has a single item.
            // For example, status 13 shows only the patient's name.
            if (payDetail.status != 0 && payDetail.status != 1 && payDetail.status != 2) {
                // Only the patient can be called in this state
                final ArrayList<TargetPhone> phones = new ArrayList<TargetPhone>();
                final String[] items = {payDetail.patient.getPatientName()};
                TargetPhone p = new TargetPhone();
                p.name = payDetail.patient.getPatientName();
                p.phone = payDetail.patient.getMobile();
                phones.add(p);
                com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder builder
                        = new com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder(mActivity);
                builder.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
                builder.setItems(items, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list holds one item, so any pick has index 0. The request then goes
                        // out with to = [doctor's mobile, patient's mobile].
                        if (which == 0) {
                            List<String> to = new ArrayList<String>();
                            to.add(currentDoctor.getMobile());
                            to.add(phones.get(which).phone);
                            LoadingDialog.show(mActivity, R.string.ngr_consult_consultation_call_hint);
                            SdkCallbackRequest request = new SdkCallbackRequest(mActivity, to);
                            request.setSuccessListener(callSuccessCallback);
                            request.setFailureListener(callFailCallback);
                            request.sendRequest();
                        }

                    }
                });
                // Not cancelable, so the dialog closes only through a pick or the cancel button.
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.ngr_consult_cancel, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            } else {
                // Requester in status 0, 1 or 2: the patient is always item 0, followed by the
                // target phones.
                final int size = payDetail.targetPhones.size();
                final ArrayList<TargetPhone> phones = new ArrayList<TargetPhone>();
                List<String> names = new ArrayList<String>();
                names.add(payDetail.patient.getPatientName());
                TargetPhone p = new TargetPhone();
                p.name = payDetail.patient.getPatientName();
                p.phone = payDetail.patient.getMobile();
                phones.add(p);
                // i runs from 1 to size and reads index i - 1, covering every target phone.
                // Entries with an empty phone are skipped in both names and phones, keeping the
                // two aligned. For example, targets [A with empty phone, B with busyFlag 1] give
                // names [patient, B plus the ngr_consult_consultation_mang text] and phones
                // [patient, B].
                for (int i = 1; i <= size; i++) {
                    if (!StringUtils.isEmpty(payDetail.targetPhones.get(i - 1).phone)) {
                        if (payDetail.targetPhones.get(i - 1).busyFlag == 0) {

                            names.add(payDetail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2));

                        } else {
                            names.add(payDetail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2)
                                    + "     (" + getText(R.string.ngr_consult_consultation_mang) + ")");
                        }
                        phones.add(payDetail.targetPhones.get(i - 1));
                    }
                }
                final String[] items = names.toArray(new String[names.size()]);
                com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder builder
                        = new com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder(mActivity);
                builder.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
                builder.setItems(items, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> to = new ArrayList<String>();
                        to.add(currentDoctor.getMobile());
                        to.add(phones.get(which).phone);
                        // A pick whose busyFlag is non-zero only shows the try-later message and
                        // sends no request. In the example above, tapping B stops here.
                        if (phones.get(which).busyFlag != 0) {
                            com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder builder =
                                    new com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder(mActivity);
                            builder.setMessage(R.string.ngr_consult_consultation_try_later);
                            builder.setPositiveButton(R.string.ngr_consult_ok, new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                        } else {
                            LoadingDialog.show(mActivity, R.string.ngr_consult_consultation_call_hint);
                            SdkCallbackRequest request = new SdkCallbackRequest(mActivity, to);
                            request.setSuccessListener(callSuccessCallback);
                            request.setFailureListener(callFailCallback);
                            request.sendRequest();
                        }

                    }
                });
                builder.setNegativeButton(R.string.ngr_consult_cancel, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        } else {
            // A non-requester in status 2 whose consultation is over time gets only the timeout
            // message. The OK listener does nothing itself.
            if (payDetail.status == 2 && payDetail.meetClinic.getIsOverTime())
            {
                com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder builder =
                        new com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder(mActivity);
                builder.setMessage(R.string.ngr_consult_consultation_call_fail_cause_timeout);
                builder.setCancelable(false).setPositiveButton(R.string.ngr_consult_ok, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
            } else
            {
                final int size = payDetail.targetPhones.size();
                final ArrayList<TargetPhone> phones = new ArrayList<TargetPhone>();
                List<String> names = new ArrayList<String>();
                // The request doctor is always item 0 for non-requesters. busyFlag is set
                // explicitly to 0 or 1 from getRequestBusyFlag, so the shared busy check on pick
                // treats this entry like the target phones.
                TargetPhone p = new TargetPhone();
                p.name = payDetail.meetClinic.requestDoctorText + getString(R.string.ngr_consult_doctor2);
                p.phone = payDetail.meetClinic.getMobile();
                if (payDetail.meetClinic.getRequestBusyFlag() == 0) {
                    names.add(payDetail.meetClinic.requestDoctorText + getString(R.string.ngr_consult_doctor2));
                    p.busyFlag = 0;
                } else {
                    names.add(payDetail.meetClinic.requestDoctorText + getString(R.string.ngr_consult_doctor2) +
                            "     (" + getText(R.string.ngr_consult_consultation_mang) + ")");
                    p.busyFlag = 1;
                }
                phones.add(p);
                for (int i = 1; i <= size; i++) {
                    if (!StringUtils.isEmpty(payDetail.targetPhones.get(i - 1).phone)) {
                        // Drops any target whose phone equals the logged-in doctor's mobile, so
                        // the doctor never appears in their own list. This needs currentDoctor's
                        // mobile to be non-null.
                        if (!currentDoctor.getMobile().equals(payDetail.targetPhones.get(i - 1).phone)) {
                            if (payDetail.targetPhones.get(i - 1).busyFlag == 0) {

                                names.add(payDetail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2));

                            } else {
                                names.add(payDetail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2)
                                        + "     (" + getText(R.string.ngr_consult_consultation_mang) + ")");
                            }
                            phones.add(payDetail.targetPhones.get(i - 1));
                        }
                    }
                }
                // For example, targets [X with the doctor's own mobile, Y with empty phone, Z not
                // busy] give items [request doctor, Z]. Tapping index 1 then calls Z.
                final String[] items = names.toArray(new String[names.size()]);
                com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder builder
                        = new com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder(mActivity);
                builder.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
                builder.setItems(items, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> to = new ArrayList<String>();
                        to.add(currentDoctor.getMobile());
                        to.add(phones.get(which).phone);
                        if (phones.get(which).busyFlag != 0) {
                            com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder builder =
                                    new com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder(mActivity);
                            builder.setMessage(R.string.ngr_consult_consultation_try_later);
                            builder.setPositiveButton(R.string.ngr_consult_ok, new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                        } else {
                            LoadingDialog.show(mActivity, R.string.ngr_consult_consultation_call_hint);
                            SdkCallbackRequest request = new SdkCallbackRequest(mActivity, to);
                            request.setSuccessListener(callSuccessCallback);
                            request.setFailureListener(callFailCallback);
                            request.sendRequest();
                        }

                    }
                });
                // As in the single-patient dialog, only a pick or cancel closes this list.
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.ngr_consult_cancel, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }

        }
    }
}
