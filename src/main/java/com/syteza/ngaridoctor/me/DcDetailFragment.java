/*
 * Shows a doctor's profile and lets its rows open editors, a date picker or a photo chooser.
 * Editors and the chooser answer through EventBus events tagged with this class name. Text results
 * change the in-memory doctor and the session copy, and onResume redraws every field from that
 * doctor. A chosen avatar is uploaded and a new start-of-work date is sent to the server at once;
 * the success handlers write the doctor back into the session. lastClickId is set after each click
 * and decides which field an incoming text event changes, so the click must come before its
 * editor's result.
 */
package com.syteza.ngaridoctor.me;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragment;
import com.android.sys.component.b.DateSetDialog;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.photo.PhotoActivity;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.ImageUtils;
import com.android.sys.utils.ShapeUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.UpdateDoctorInfoRequest;
import com.syteza.ngaridoctor.action.UploadDoctorAvatarAction;
import com.syteza.ngaridoctor.event.InfoTextEvent;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.publicmodule.EditInfoActivity;
import com.syteza.ngaridoctor.publicmodule.qrcode.AllQrCodeActivity;
import com.syteza.ngaridoctor.zlys.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

/**
 * Takes its layout and optional doctor from a DcDetailParam passed to init, which must run before
 * onCreateView inflates the layout.
 */
public class DcDetailFragment extends SysFragment {

    private View rootView;
    private ImageView avatarView;
    private TextView phoneView;
    private TextView nameView;
    private TextView sexView;
    private TextView idCardView;
    private TextView emailView;
    private TextView signView;
    private TextView educationView;
    private TextView workYearsView;
    private TextView hospitalView;
    private TextView titleView;
    private TextView jobView;
    private TextView departmentView;
    private TextView goodAtView;
    private TextView introduceView;
    private TextView honourView;
    private Doctor doctor;
    private Resources resources;
    /**
     * Id of the last clicked row, read by the InfoTextEvent handler; it stays 0 until the first
     * click, and 0 matches no case there, so such an event is dropped.
     */
    private int lastClickId;
    /**
     * Local path of the picture being uploaded; the upload success handler shows this file instead
     * of downloading the new photo.
     */
    private String pendingPhotoPath;
    /**
     * Runs after the avatar upload returns; it changes the doctor and the avatar only when the
     * body reports success and carries a non-empty file id.
     */
    private ResponseHandler.SuccessListener photoUploadCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> response) {
            try {
                // A plain substring test on the raw body, so the JSON is parsed only once this
                // text is present; any other reply is ignored without a message.
                if (response.result.indexOf("\"success\":true") != -1) {
                    String fileId = new org.json.JSONObject(response.result).getJSONObject("record").getString("fileId");
                    if (!StringUtils.isEmpty(fileId)) {
                        doctor.setPhoto(fileId);
                        // The session keeps the same doctor with its new photo id, so screens that
                        // read the session see the new avatar.
                        AppSession.getInstance().getLoginUser().getBody().getProperties().setDoctor(doctor);
                        final BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(mActivity);
                        if (doctor.getGender() != null) {
                            // Gender "1" picks the doctor_male placeholder and any other non-null
                            // value picks doctor_female; with a null gender the defaults of
                            // createBitmapUtils stay.
                            bitmapUtils.configDefaultLoadingImage("1".equals(doctor.getGender()) ? R.drawable.doctor_male : R.drawable.doctor_female);
                            bitmapUtils.configDefaultLoadFailedImage("1".equals(doctor.getGender()) ? R.drawable.doctor_male : R.drawable.doctor_female);
                        }
                        // Limits the decoded bitmap to the screen size divided by 3, which keeps
                        // memory low for a small avatar.
                        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(mActivity).scaleDown(3));
                        bitmapUtils.display(avatarView, pendingPhotoPath, new BitmapLoadCallBack() {
                            @Override
                            public void onLoadCompleted(View view, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                                // The picture is rounded both on success and on failure, so the
                                // failure placeholder has the same round shape.
                                setBitmap(view, ShapeUtils.toRoundedBitmap(bitmap));
                            }

                            @Override
                            public void onLoadFailed(View view, String uri, Drawable drawable) {
                                setBitmap(view, ShapeUtils.toRoundedBitmap(drawable));
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Shows the update-failed toast; it is also set as the failure listener for the start-of-work
     * date update.
     */
    private ResponseHandler.FailureListener photoFailCallback = new ResponseHandler.FailureListener() {

        @Override
        public void processFail(int errorCode, String msg) {
            ToastHelper.show(R.string.dc_update_doctor_info_failed, Config.shortTimeout);
        }
    };
    /**
     * Handles the start-of-work date update: a body containing "code":200 stores the doctor in the
     * session and redraws the fields, and any other body shows the save-failed toast.
     */
    private ResponseHandler.SuccessListener saveCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> response) {
            if (response.result.indexOf("\"code\":200") != -1) {
                AppSession.getInstance().getLoginUser().getBody().getProperties().setDoctor(doctor);
                refreshViews();
            } else {
                ToastHelper.show(mActivity, com.hyphenate.easeui.R.string.save_failed, Config.shortTimeout);
            }
        }
    };

    @Override
    protected void init(Object params) {
        // The cast assumes the caller always passes a DcDetailParam.
        DcDetailParam p = (DcDetailParam) params;
        this.layoutId = p.getLayoutId();
        doctor = p.getDoctor();
        // With no doctor in the params, the screen edits the doctor held by the logged-in session.
        if (doctor == null) {
            doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        initViews();
        // Each of these ids is routed to onClick, where its switch case opens the matching editor
        // or screen.
        setClickableItems(new int[]{R.id.preference_photo, R.id.preference_erweima, R.id.preference_email, R.id.preference_sign, R.id.preference_ed_bg,
                R.id.preference_work_years, R.id.preference_fruit, R.id.preference_self_introduce, R.id.preference_good_at, R.id.rl_my_sign, R.id.rl_my_work_place, R.id.rl_job, R.id.rl_zhuanke, R.id.rl_zhichen});
        resources = getResources();
        // Registered here and unregistered in onDestroyView, so events tagged for this class still
        // arrive while an editor activity is in front.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public int getLayoutResource() {
        return layoutId;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws on each resume, so values changed by events while an editor was in front appear
        // on return.
        refreshViews();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the register call in onCreateView, so this fragment gets no events once its
        // views are gone.
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        avatarView = (ImageView) rootView.findViewById(com.hyphenate.easeui.R.id.photo);
        phoneView = (TextView) rootView.findViewById(R.id.phonenumber);
        nameView = (TextView) rootView.findViewById(R.id.name);
        sexView = (TextView) rootView.findViewById(R.id.sex);
        idCardView = (TextView) rootView.findViewById(R.id.idcardNo);
        emailView = (TextView) rootView.findViewById(R.id.email);
        signView = (TextView) rootView.findViewById(R.id.sign);
        educationView = (TextView) rootView.findViewById(R.id.ed_bg);
        workYearsView = (TextView) rootView.findViewById(R.id.work_years);
        hospitalView = (TextView) rootView.findViewById(R.id.hospitalname);
        titleView = (TextView) rootView.findViewById(R.id.title);
        jobView = (TextView) rootView.findViewById(R.id.job);
        departmentView = (TextView) rootView.findViewById(R.id.dep);
        goodAtView = (TextView) rootView.findViewById(R.id.good_at);
        introduceView = (TextView) rootView.findViewById(R.id.self_introduce);
        honourView = (TextView) rootView.findViewById(R.id.fruit);
    }

    /**
     * Copies every shown field from the doctor into the views found in initViews, so initViews
     * must have run first.
     */
    private void refreshViews() {
        phoneView.setText(doctor.getMobile());
        nameView.setText(doctor.getName());
        sexView.setText(doctor.getGenderText());
        emailView.setText(doctor.getEmail());
        signView.setText(doctor.getSpecificSign());
        educationView.setText(doctor.getEducationText());
        hospitalView.setText(doctor.getOrganText());
        String idcard = doctor.getIdNumber();// 身份证号显示区分星号实现.
        if (StringUtils.isEmpty(idcard)) {
            idCardView.setText("");
        } else {
            // Shows the first 10 characters, six stars and the last 2: an 18-character number
            // becomes 10 + 6 + 2 = 18 characters, with characters 11 to 16 hidden.
            idCardView.setText(idcard.substring(0, 10) + "******" + idcard.substring(idcard.length() - 2, idcard.length()));
        }
        // With no start date, the text reads "0" followed by the localized year word.
        if (doctor.getStarWorkDt() == null) {
            workYearsView.setText("0" + mActivity.getString(com.hyphenate.easeui.R.string.year));
        } else {
            try {
                // If the years cannot be worked out, the exception is printed and the text keeps
                // its old value.
                workYearsView.setText(DateUtils.getYearsSince(doctor.getStarWorkDt()) + mActivity.getString(com.hyphenate.easeui.R.string.year));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        titleView.setText(doctor.getProTitleText());
        jobView.setText(doctor.getJobTitleText());
        // Reads the public field directly; every other line here goes through a getter.
        departmentView.setText(doctor.organProfessionText);
        goodAtView.setText(doctor.getDomain());

        String introduce = doctor.getIntroduce();
        introduceView.setText(StringUtils.isEmpty(introduce) ? "" : introduce);

        honourView.setText(doctor.getHonour());
        DoctorUtils.displayAvatar(doctor, avatarView);
    }

    /**
     * Takes the result of EditInfoActivity or EditEducationActivity: getMsg carries the text, and
     * getMsg1 carries the id, which only education uses.
     */
    public void onEventMainThread(InfoTextEvent e) {
        String tagssString = e.getMsg();
        String idString = e.getMsg1();

        // Events tagged for other classes are ignored, so editors opened from other screens cannot
        // change this doctor.
        if (!e.getClassName().equals(DcDetailFragment.class.getName())) {
            return;
        }
        // The field is chosen by the last clicked row, so the result goes to the editor that was
        // opened last.
        switch (lastClickId) {
            case R.id.preference_ed_bg:
                doctor.setEducation(idString);
                doctor.setEducationText(tagssString);
                break;
            case R.id.preference_email:
                doctor.setEmail(tagssString);
                break;
            case R.id.preference_fruit:
                doctor.setHonour(tagssString);
                break;
            case R.id.preference_good_at:
                doctor.setDomain(tagssString);
                break;
            case R.id.preference_self_introduce:
                doctor.setIntroduce(tagssString);
                break;
            case R.id.preference_sign:
                doctor.setSpecificSign(tagssString);
                break;
            // Rows without a text editor leave the doctor and the session unchanged.
            default:
                return;
        }
        // Only the session copy is updated here and no request is made; the views change on the
        // next onResume.
        AppSession.getInstance().getLoginUser().getBody().getProperties().setDoctor(doctor);
    }

    /**
     * Gets the picture chosen in PhotoActivity; an empty path starts no upload.
     */
    public void onEventMainThread(PhotoEvent e) {
        if (!e.getClassName().equals(DcDetailFragment.class.getName())) {
            return;
        }
        String path = e.getMsg();
        if (!StringUtils.isEmpty(path)) {
            UploadDoctorAvatarAction uploadAction = new UploadDoctorAvatarAction(mActivity, path,
                    doctor.getDoctorId(), 31, "photo");// 上传 头像
            uploadAction.setSuccessListener(photoUploadCallback);
            uploadAction.upload();
            // The path is kept so the success handler can show this file once the server accepts
            // the upload.
            pendingPhotoPath = path;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.preference_ed_bg:
                EditEducationActivity.start(getActivity(), doctor.getEducationText(), DcDetailFragment.class.getName());
                break;
            case R.id.preference_email:
                EditInfoActivity.start(getActivity(), DcDetailFragment.class.getName(), true, true, true,
                        emailView.getText().toString(), resources.getText(com.hyphenate.easeui.R.string.dc_detail_youxiang).toString(), resources.getText(R.string.edit_dc_info_email_hint).toString(),
                        33, -1, null, null);
                break;
            case R.id.preference_sign:
                EditInfoActivity.start(getActivity(), DcDetailFragment.class.getName(), false, false, false,
                        signView.getText().toString(), resources.getText(com.hyphenate.easeui.R.string.dc_detail_gexingqianming).toString(), resources.getText(R.string.edit_dc_info_sign_hint).toString(),
                        -1, 50, null, null);
                break;
            case R.id.preference_work_years:
                // The picker opens on the saved start date, or on today when none is set.
                Calendar calendar = Calendar.getInstance(Locale.CHINA);
                Date currDate = new Date();
                if (doctor.getStarWorkDt() == null) {
                    calendar.setTime(currDate);
                } else {
                    calendar.setTime(doctor.getStarWorkDt());
                }
                int curYear = calendar.get(Calendar.YEAR);
                // Calendar months count from 0, which matches what the picker dialog takes, so no
                // shift is needed here.
                int curMonth = calendar.get(Calendar.MONTH);
                int curDay = calendar.get(Calendar.DAY_OF_MONTH);
                DateSetDialog dateDialog = new DateSetDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // The picker gives a 0-based month, so March arrives as 2 and is sent on
                        // as 3; the result is parsed with yyyy-MM-dd just below.
                        String date = DateUtils.formatYearMonthDay(year, month + 1, day);
                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "yyyy-MM-dd");
                        try {
                            Date starWorkDate = dateFormat.parse(date);
                            String workYears = DateUtils.getYearsSince(starWorkDate);
                            // Shows the years since the picked date right away, before the server
                            // answers; saveCallback then redraws all fields on success.
                            workYearsView.setText(workYears);

                            Timestamp time = new Timestamp(System.currentTimeMillis());
                            // Timestamp.valueOf needs the time part, so midnight is appended to
                            // the date; the server gets the same string.
                            Timestamp workdate = Timestamp.valueOf(date + " 00:00:00");
                            doctor.setStarWorkDt(workdate);

                            UpdateDoctorInfoRequest updateDoctorInfo = new UpdateDoctorInfoRequest(mActivity,
                                    doctor.getDoctorId(), "starWorkDt", date + " 00:00:00");
                            updateDoctorInfo.setSuccessListener(saveCallback);
                            updateDoctorInfo.setFailureListener(photoFailCallback);
                            updateDoctorInfo.execute();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, curYear, curMonth, curDay);
                Calendar maxCalendar = Calendar.getInstance(Locale.CHINA);
                maxCalendar.setTime(currDate);
                // Today is the latest date that can be picked, so a start date cannot lie in the
                // future.
                dateDialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
                dateDialog.show();
                break;
            case R.id.preference_photo:
                String[] items = getResources().getStringArray(com.hyphenate.easeui.R.array.source);
                ConfirmDialog.AlertDialogBuilder dia = new ConfirmDialog.AlertDialogBuilder(mActivity);
                dia.setTitle(R.string.photo_select_title);
                dia.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first list item starts PhotoActivity with mode 1, the second with
                        // mode 2; both pass this class name so the PhotoEvent comes back here.
                        switch (which) {
                            case 0:
                                PhotoActivity.start(getActivity(), 1, DcDetailFragment.class.getName());
                                break;
                            case 1:
                                PhotoActivity.start(getActivity(), 2, DcDetailFragment.class.getName());
                                break;

                            default:
                                break;
                        }
                    }
                });
                dia.show();
                break;
            case R.id.preference_good_at:
                EditInfoActivity.start(getActivity(), DcDetailFragment.class.getName(), false, false, true,
                        goodAtView.getText().toString(), resources.getText(com.hyphenate.easeui.R.string.dc_detail_shanchang).toString(), resources.getText(R.string.edit_dc_info_domain_hint).toString(),
                        -1, 200, null, null);
                break;
            case R.id.preference_self_introduce:
                EditInfoActivity.start(getActivity(), DcDetailFragment.class.getName(), false, false, true,
                        introduceView.getText().toString(), resources.getText(com.hyphenate.easeui.R.string.dc_detail_gerenjieshao).toString(), resources.getText(R.string.edit_dc_info_introduce_hint).toString(),
                        -1, 200, null, null);
                break;
            case R.id.preference_fruit:
                EditInfoActivity.start(getActivity(), DcDetailFragment.class.getName(), false, false, true,
                        honourView.getText().toString(), resources.getText(com.hyphenate.easeui.R.string.dc_detail_rongyu).toString(), resources.getText(R.string.edit_dc_info_fruit_hint).toString(),
                        -1, 200, null, null);
                break;
            case R.id.preference_erweima:
                // Without certification the method returns here, so lastClickId keeps its previous
                // value.
                if (!DoctorUtils.checkCertification(mActivity)) {
                    return;
                }
                AllQrCodeActivity.start(getContext());
                break;
            case R.id.rl_my_sign: {
                ARouter.getInstance().build("/settings/mysign").navigation();
                break;
            }
            case R.id.rl_my_work_place: {
                openWorkPlace();
                break;
            }
            default:
                break;
        }
        // Set after the switch, so an editor opened by this click sends its result to the case for
        // this id.
        lastClickId = v.getId();
    }

    private void openWorkPlace() {
        ARouter.getInstance().build("/settings/myworkplace").navigation();
    }

    /**
     * Carries the doctor to show, next to the layout id from SysFragmentParam; a null doctor makes
     * init fall back to the session doctor.
     */
    public static class DcDetailParam extends SysFragmentParam {
        private static final long serialVersionUID = -794082040425441530L;
        private Doctor doctor;

        public void setDoctor(Doctor d) {
            doctor = d;
        }

        public Doctor getDoctor() {
            return doctor;
        }
    }

}
