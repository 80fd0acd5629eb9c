/*
 * Shows the top bar of a consultation detail screen: a back button, plus chat and phone buttons
 * whose visibility depends on a numeric consultation state. The host hands over the detail
 * response, the state and the result through setConsultationData, which must run after
 * onCreateView has found the buttons. The chat button opens ChatActivity, and the phone button
 * builds a dialog listing people to call from the same detail data. Picking a person sends a
 * callback request that pairs the logged-in doctor's mobile with the chosen number, and the two
 * listener fields close the loading dialog and report the outcome in a toast.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.SdkCallbackRequest;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse.TargetPhone;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.base.Doctor;
import eh.entity.bus.MeetClinicResult;

import java.util.ArrayList;
import java.util.List;

public class ConsultationTopbarFragment extends SysFragment {

    private View rootView;
    private ImageView smsButton;
    private ImageView telButton;
    /**
     * Stays null until setConsultationData runs. Both the chat and phone handlers check it and
     * show a wait toast instead of reading it.
     */
    private MeetClinicDetailResponse meetClinicDetail;

    /**
     * Drives both which buttons are shown and which call list showPhoneDialog builds. Only its
     * numeric ranges are checked, so any int is accepted.
     */
    private int consultationState;
    private boolean isSelfRequest;
    /**
     * The logged-in doctor, read once in onCreateView. Their mobile is the first number of every
     * call request, and in states below 7 it removes the doctor's own entry from the list.
     */
    private Doctor doctor;
    /**
     * Passed unchanged to ChatActivity when the chat button is pressed.
     */
    private MeetClinicResult meetClinicResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // When the session is disabled, the view is returned before the buttons or the doctor are
        // looked up, so those fields stay null.
        if (!AppSession.getInstance().isEnabled()) {
            return rootView;
        }
        smsButton = (ImageView) this.findViewById(R.id.sms_button);
        telButton = (ImageView) this.findViewById(R.id.tel_button);
        doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        // These three ids are the ones the onClick method below branches on.
        int[] ids = {R.id.left, R.id.sms_button, R.id.tel_button};
        this.setClickableItems(ids);
        return rootView;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_consult_fragment_consultation_detail_topbar;
    }

    /**
     * Replaces all four fields and refreshes the buttons at once. The buttons must already have
     * been found by onCreateView.
     */
    public void setConsultationData(MeetClinicDetailResponse d, int e, boolean f, MeetClinicResult h) {
        meetClinicDetail = d;
        consultationState = e;
        isSelfRequest = f;
        this.meetClinicResult = h;

        updateTopbarButtons();
    }

    //根据不同业务状态和业务节点,显示或隐藏按钮
    private void updateTopbarButtons() {
        // Hiding both first means a state outside the listed cases ends with both buttons gone
        // instead of keeping whatever the previous state showed.
        hideTopbarButtons();
        // Every listed case shows both buttons. States 0, 3, 4, 5 and anything from 12 up leave
        // them hidden.
        switch (consultationState) {
            case 1:
                smsButton.setVisibility(View.VISIBLE);
                telButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                smsButton.setVisibility(View.VISIBLE);
                telButton.setVisibility(View.VISIBLE);
                break;
            case 6:
                smsButton.setVisibility(View.VISIBLE);
                telButton.setVisibility(View.VISIBLE);
                break;
            case 7:
                smsButton.setVisibility(View.VISIBLE);
                telButton.setVisibility(View.VISIBLE);
                break;
            case 8:
                smsButton.setVisibility(View.VISIBLE);
                telButton.setVisibility(View.VISIBLE);
                break;
            case 9:
                smsButton.setVisibility(View.VISIBLE);
                telButton.setVisibility(View.VISIBLE);
                break;
            case 10:
                smsButton.setVisibility(View.VISIBLE);
                telButton.setVisibility(View.VISIBLE);
                break;
            case 11:
                smsButton.setVisibility(View.VISIBLE);
                telButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void hideTopbarButtons() {
        smsButton.setVisibility(View.GONE);
        telButton.setVisibility(View.GONE);
    }

    private void showPhoneDialog() {
        // The first branch runs when the consultation is not over time, or, whatever the time,
        // when the state is below 2 or from 5 to 8. For example, state 3 over time fails both
        // tests and reaches the final else, which shows the timeout message. State 10 over time
        // fails both tests too, but 10 >= 7 sends it to the patient-only dialog.
        if ((consultationState < 9 && (consultationState < 2 || consultationState > 4))
                || !meetClinicDetail.meetClinic.getIsOverTime()) {

            // States 7 to 9 list the patient followed by the targets.
            if (consultationState >= 7 && consultationState < 10) {
                // the patient first, then every target with a phone number
                ArrayList<TargetPhone> targetPhones = new ArrayList<>();
                // itemList holds the labels and targetPhones the matching entries. They are always
                // appended together, so the dialog's which index picks the right phone.
                ArrayList<String> itemList = new ArrayList<>();
                itemList.add(meetClinicDetail.patient.getPatientName());
                // The patient is always entry 0, built from the patient's name and mobile.
                TargetPhone patientPhone = new TargetPhone();
                patientPhone.name = meetClinicDetail.patient.getPatientName();
                patientPhone.phone = meetClinicDetail.patient.getMobile();
                targetPhones.add(patientPhone);

                int size = meetClinicDetail.targetPhones.size();
                // The loop runs from 1 to size and reads index i - 1, so it visits every target. A
                // target with an empty phone is left out of both lists, which keeps the two lists
                // aligned.
                for (int i = 1; i <= size; i++) {
                    if (StringUtils.isEmpty(meetClinicDetail.targetPhones.get(i - 1).phone)) continue;

                    if (meetClinicDetail.targetPhones.get(i - 1).busyFlag == 0) {
                        itemList.add(meetClinicDetail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2));
                    } else {
                        // A busy target gets the busy text appended to its label. It stays
                        // selectable, and the click handler refuses the call.
                        itemList.add(meetClinicDetail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2) + "     (" + getText(R.string.ngr_consult_consultation_mang) + ")");
                    }
                    targetPhones.add(meetClinicDetail.targetPhones.get(i - 1));
                }
                String[] items = new String[itemList.size()];
                itemList.toArray(items);
                AlertDialogBuilder builder = new AlertDialogBuilder(mActivity);
                builder.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request always carries two numbers, the logged-in doctor's mobile
                        // first and the chosen person's second.
                        List<String> mobiles = new ArrayList<>();
                        mobiles.add(doctor.getMobile());
                        mobiles.add(targetPhones.get(which).phone);
                        // Choosing a busy entry only shows a try-later message and returns without
                        // sending any request.
                        if (targetPhones.get(which).busyFlag != 0) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(mActivity);
                            builder.setMessage(R.string.ngr_consult_consultation_try_later);
                            builder.setPositiveButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                            return;
                        }

                        // The loading dialog stays up until callSuccessListener or
                        // callFailListener dismisses it.
                        LoadingDialog.show(mActivity,
                                R.string.ngr_consult_consultation_call_hint);
                        SdkCallbackRequest request = new SdkCallbackRequest(mActivity, mobiles);
                        request.setSuccessListener(callSuccessListener);
                        request.setFailureListener(callFailListener);
                        request.sendRequest();
                    }
                });
                builder.setNegativeButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            } else if (consultationState < 7) {
                // the requesting doctor first, then every other target with a phone number
                ArrayList<TargetPhone> targetPhones = new ArrayList<>();
                ArrayList<String> itemList = new ArrayList<>();
                // In states below 7 the requesting doctor is always entry 0, added without an
                // empty-phone check. Its busyFlag is set here from the request's busy flag so the
                // click handler's busy test works for it too.
                TargetPhone targetPhone = new TargetPhone();
                targetPhone.name = meetClinicDetail.meetClinic.requestDoctorText + getString(R.string.ngr_consult_doctor2);
                targetPhone.phone = meetClinicDetail.meetClinic.getMobile();
                if (meetClinicDetail.meetClinic.getRequestBusyFlag() == 0) {
                    itemList.add(meetClinicDetail.meetClinic.requestDoctorText + getString(R.string.ngr_consult_doctor2));
                    targetPhone.busyFlag = 0;
                } else {
                    itemList.add(meetClinicDetail.meetClinic.requestDoctorText + getString(R.string.ngr_consult_doctor2) + "     (" + getText(R.string.ngr_consult_consultation_mang) + ")");
                    targetPhone.busyFlag = 1;
                }
                targetPhones.add(targetPhone);

                int size = meetClinicDetail.targetPhones.size();
                for (int i = 1; i <= size; i++) {
                    if (StringUtils.isEmpty(meetClinicDetail.targetPhones.get(i - 1).phone)) continue;

                    // Targets whose phone equals the logged-in doctor's mobile are skipped, so the
                    // doctor is never offered a call to their own number.
                    if (doctor.getMobile().equals(meetClinicDetail.targetPhones.get(i - 1).phone)
                            ) continue;

                    if (meetClinicDetail.targetPhones.get(i - 1).busyFlag == 0) {
                        itemList.add(meetClinicDetail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2));
                    } else {
                        itemList.add(meetClinicDetail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2) + "     (" + getText(R.string.ngr_consult_consultation_mang) + ")");
                    }
                    targetPhones.add(meetClinicDetail.targetPhones.get(i - 1));
                }
                String[] items = new String[itemList.size()];
                itemList.toArray(items);
                AlertDialogBuilder builder = new AlertDialogBuilder(mActivity);
                builder.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> mobiles = new ArrayList<>();
                        mobiles.add(doctor.getMobile());
                        mobiles.add(targetPhones.get(which).phone);
                        if (targetPhones.get(which).busyFlag != 0) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(mActivity);
                            builder.setMessage(R.string.ngr_consult_consultation_try_later);
                            builder.setPositiveButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                            return;
                        }

                        LoadingDialog.show(mActivity,
                                R.string.ngr_consult_consultation_call_hint);
                        SdkCallbackRequest request = new SdkCallbackRequest(mActivity, mobiles);
                        request.setSuccessListener(callSuccessListener);
                        request.setFailureListener(callFailListener);
                        request.sendRequest();
                    }
                });
                // With cancelling turned off, the cancel button or a list choice is the only way
                // out of this dialog.
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.ngr_consult_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            } else {
                // The first branch's remaining case, states 10 and up: the patient is the only
                // entry.
                ArrayList<TargetPhone> targetPhones = new ArrayList<>();
                String[] items = {meetClinicDetail.patient.getPatientName()};

                TargetPhone patientPhone = new TargetPhone();
                patientPhone.name = meetClinicDetail.patient.getPatientName();
                patientPhone.phone = meetClinicDetail.patient.getMobile();
                targetPhones.add(patientPhone);
                AlertDialogBuilder builder = new AlertDialogBuilder(mActivity);
                builder.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // There is one item, so which is always 0 here. The check ties the click
                        // to the patient entry in targetPhones.
                        if (which == 0) {
                            List<String> mobiles = new ArrayList<>();
                            mobiles.add(doctor.getMobile());
                            mobiles.add(targetPhones.get(which).phone);
                            LoadingDialog.show(mActivity, R.string.ngr_consult_consultation_call_hint);
                            SdkCallbackRequest request = new SdkCallbackRequest(mActivity, mobiles);
                            request.setSuccessListener(callSuccessListener);
                            request.setFailureListener(callFailListener);
                            request.sendRequest();
                        }
                    }
                });
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        } else if (consultationState >= 7) {
            // Over time with a state of 9 or more, because states 7 and 8 were already taken by
            // the first branch. Only the patient can be called.
            ArrayList<TargetPhone> targetPhones = new ArrayList<>();
            String[] items = {meetClinicDetail.patient.getPatientName()};

            TargetPhone patientPhone = new TargetPhone();
            patientPhone.name = meetClinicDetail.patient.getPatientName();
            patientPhone.phone = meetClinicDetail.patient.getMobile();
            targetPhones.add(patientPhone);
            AlertDialogBuilder builder = new AlertDialogBuilder(mActivity);
            builder.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        List<String> mobiles = new ArrayList<>();
                        mobiles.add(doctor.getMobile());
                        mobiles.add(targetPhones.get(which).phone);
                        LoadingDialog.show(mActivity, R.string.ngr_consult_consultation_call_hint);
                        SdkCallbackRequest request = new SdkCallbackRequest(mActivity, mobiles);
                        request.setSuccessListener(callSuccessListener);
                        request.setFailureListener(callFailListener);
                        request.sendRequest();
                    }
                }
            });
            builder.setNegativeButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        } else {
            // Over time with a state from 2 to 4: no call list is offered, only the timeout
            // explanation.
            AlertDialogBuilder builder = new AlertDialogBuilder(mActivity);
            builder.setMessage(R.string.ngr_consult_consultation_call_fail_cause_timeout);
            // The OK button's listener does nothing itself. The dialog is built the same way as
            // the others, and cancelling is turned off.
            builder.setCancelable(false).setPositiveButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left) {
            // The back button finishes the hosting activity.
            mActivity.finish();
        } else if (id == R.id.sms_button) {
            // The detail arrives later through setConsultationData. Until then the chat button
            // only shows a wait toast.
            if (meetClinicDetail == null) {
                ToastHelper.showShort(getText(R.string.ngr_consult_consultation_wait_to_get_detail), Config.shortTimeout);
                return;
            }
            LogUtils.d("Chat session Id: " + meetClinicDetail.meetClinic.getSessionID());
            LogUtils.d("Chat meetclinic Id: " + meetClinicDetail.meetClinic.getMeetClinicId());
            ToastHelper.showShort(getText(R.string.ngr_consult_consultation_entering_room), Config.shortTimeout);

            // The chat screen is opened with the session id and meeting id from the detail, plus
            // the stored result.
            ChatActivity.start(mActivity, meetClinicDetail.meetClinic.getSessionID(), meetClinicDetail.meetClinic.getMeetClinicId()
                    , meetClinicResult);
        } else if (id == R.id.tel_button) {
            // The phone button uses the same guard, because showPhoneDialog reads the detail's
            // patient, meeting and target phones without null checks.
            if (meetClinicDetail == null) {
                ToastHelper.showShort(getText(R.string.ngr_consult_consultation_wait_to_get_detail), Config.shortTimeout);
                return;
            }
            showPhoneDialog();
        }
    }

    /**
     * A failed call request dismisses the loading dialog and shows the call-failed toast. The
     * error code and message are not used.
     */
    private ResponseHandler.FailureListener callFailListener = new ResponseHandler.FailureListener() {

        @Override
        public void processFail(int errorCode, String msg) {
            LoadingDialog.dismiss();
            ToastHelper.showShort(mActivity.getText(R.string.ngr_consult_consultation_call_fail), Config.shortTimeout);
        }
    };
    /**
     * A successful HTTP response does not by itself mean the call was placed. The body is checked
     * below.
     */
    private ResponseHandler.SuccessListener callSuccessListener = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> resp) {
            LoadingDialog.dismiss();
            // This is a plain substring test on the raw body, not a JSON parse. For example,
            // {"code":200,"body":...} counts as success, but a body written as "code": 200, with a
            // space, has no match and shows the call-failed toast.
            if (resp.result.indexOf("\"code\":200") != -1) {
                ToastHelper.showShort(mActivity.getText(R.string.ngr_consult_consultation_call_ok_hint), Config.shortTimeout);
            } else {
                ToastHelper.showShort(mActivity.getText(R.string.ngr_consult_consultation_call_fail), Config.shortTimeout);
            }
        }
    };
}
