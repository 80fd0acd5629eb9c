/*
 * Shows the QR code of one member doctor passed in the intent and lets the user share that
 * doctor's code with doctors or patients. onCreate reads the group extra, then initViews takes the
 * member doctor from it, shows the share code and starts loading the avatar bitmap. setupPager
 * puts a single QrCodeFragment in the pager. A tap on a share button opens a SharePopupWindow
 * bound to the doctor or patient listener, which closes the popup and shares through ShareHelper
 * on the chosen channel. The background avatar load fills qrBitmap, which the patient Weixin
 * shares send along with the link.
 */
package com.syteza.ngaridoctor.publicmodule.qrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.utils.ImageUtils;
import com.android.sys.utils.ShareHelper;
import com.android.sys.utils.StringUtils;
import com.android.syslib.R;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse;
import com.syteza.ngaridoctor.utils.EnvironmentSwitcher;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import eh.entity.base.Doctor;

import java.util.ArrayList;

/**
 * 二维码分享（单个）
 */
public class QRCodeSingleTeamActivity extends SysFragmentActivity {
    private ViewPager viewPager;
    private TextView shareCodeView;
    private SharePopupWindow sharePopup;
    private ShareHelper shareHelper;
    private Doctor doctor;
    private GetLoginUserInfoResponse.Groups group;

    /**
     * Expects a Groups object, stored as a Serializable extra under "groupDoctor"; readGroupExtra
     * reads it back with the same key and casts it.
     */
    public static void start5(Context context, GetLoginUserInfoResponse.Groups group) {
        final Intent intent = new Intent(context, QRCodeSingleTeamActivity.class);
        intent.putExtra("groupDoctor", group);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_qrcode_team);
        mHintView.getActionBar().setTitle(getString(R.string.qrcode_team));
        // Must come before initViews and setupPager, since both read group's member doctor;
        // without the extra, group is null and they throw NullPointerException.
        readGroupExtra();
        initViews();
        setupPager();
        shareHelper = new ShareHelper(this);
        shareHelper.isShare2WX = true;
        shareHelper.isShare2WXGroup = true;
        shareHelper.isShareSMS = true;
        shareHelper.init();

    }

    private void readGroupExtra() {
        Intent i = getIntent();
        group = (GetLoginUserInfoResponse.Groups) i.getSerializableExtra("groupDoctor");

    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        shareCodeView = (TextView) findViewById(R.id.shareCode);

        // The share listeners, showShareCode and the avatar thread all read this field.
        doctor = group.getMemberDoctor();

        // Taps on these two views are routed to onClick, which opens the matching share popup.
        setClickableItems(R.id.share_to_doctor, R.id.share_to_patient);
        showShareCode();
        loadAvatar();
    }

    // 设置qrdoctor界面及绑定事件
    private void setupPager() {
        // The pager holds exactly one page, built from the member doctor under the "doctor" key.
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        Bundle bundle = new Bundle();
        bundle.putSerializable("doctor", group.getMemberDoctor());
        QrCodeFragment qrCodeFragment = new QrCodeFragment();
        qrCodeFragment.setArguments(bundle);
        fragments.add(qrCodeFragment);
        QRCodeTeamFragmentAdapter adapter = new QRCodeTeamFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setPageMargin(30);
        // 拦截viewPager左右滑动
        ((ViewGroup) viewPager.getParent()).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });
        viewPager.setCurrentItem(0);
    }

    /**
     * Returns the fragments already created in setupPager by position instead of creating new
     * ones; getCount is the list size, here one.
     */
    public class QRCodeTeamFragmentAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> fragments;

        public QRCodeTeamFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }

    private void showShareCode() {
        String html;
        // Example: doctorId 987 gives the label followed by " 0987" inside the font tag, while
        // 12345 gives "12345" with no leading space or zero.
        if (doctor.getDoctorId().intValue() < 10000) {
            html = getString(R.string.myshare_code) + "<font color='#ff772b'> 0" + doctor.doctorId + "</font>";

        } else {
            html = getString(R.string.myshare_code) + "<font color='#ff772b'>" + doctor.doctorId + "</font>";
        }
        shareCodeView.setText(Html.fromHtml(html));
    }

    /**
     * Builds the doctor-facing text from the doctor id, with a leading "0" below 10000 (1234 gives
     * "01234"), then shares it by SMS or by one of the two Weixin text shares chosen by the tapped
     * view id.
     */
    private ClickListener doctorShareListener = new ClickListener() {
        @Override
        public void onClickInternal(View v) {
            sharePopup.dismiss();
            String content;
            if (doctor.getDoctorId().intValue() < 10000) {
                content = getString(R.string.fenxiangwenan, "0" + doctor.getDoctorId());
            } else {
                content = getString(R.string.fenxiangwenan, "" + doctor.getDoctorId());
            }

            int i = v.getId();
            if (i == R.id.sms) {
                shareHelper.shareSms(null, content);

            } else if (i == R.id.weixin) {
                shareHelper.shareTextToWeixin(content, false);

            } else if (i == R.id.pengyouquan) {
                shareHelper.shareTextToWeixin(content, true);

            }
        }

    };
    /**
     * The link and the SMS text both carry the doctor id and the edition code. The Weixin branches
     * send the link as a web page with qrBitmap, which is still null if loadAvatar has not
     * finished.
     */
    private ClickListener patientShareListener = new ClickListener() {
        @Override
        public void onClickInternal(View v) {
            sharePopup.dismiss();
            String url = "http://www.healthapp.example/html5/20160623/doctor.php?doctorID=" + doctor.getDoctorId() + "&edition=" + getEnvironmentEdition();
            String title = getString(R.string.weixin_share_to_patient_title);
            String description = getString(R.string.weixin_share_to_patient_desc, doctor.getName());
            String content = getString(R.string.share_to_patient, doctor.getName()) + "doctorID=" + doctor.getDoctorId() + "&edition=" + getEnvironmentEdition();

            int i = v.getId();
            if (i == R.id.sms) {
                shareHelper.shareSms(null, content);

            } else if (i == R.id.weixin) {
                shareHelper.shareWebPageToWeixin(url, title, qrBitmap, description, false);

            } else if (i == R.id.pengyouquan) {
                shareHelper.shareWebPageToWeixin(url, title, qrBitmap, description, true);

            }
        }

    };


    /**
     * Each tap creates a new popup and stores it in sharePopup, the instance the listeners
     * dismiss. It is anchored to viewPager at the bottom centre with its soft input set to resize.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.share_to_doctor) {
            sharePopup = new SharePopupWindow(getActivity(), doctorShareListener);
            sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            sharePopup.showAtLocation(viewPager, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        } else if (i == R.id.share_to_patient) {
            sharePopup = new SharePopupWindow(getActivity(), patientShareListener);
            sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            sharePopup.showAtLocation(viewPager, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        }
    }

    /**
     * Same mapping as the all-codes screen: Develop gives "0", Nnzhys and Release give "1", Test
     * gives "2", Operate gives "3". Any other environment keeps "2".
     */
    public static String getEnvironmentEdition() {
        String edition = "2";
        switch (EnvironmentSwitcher.environment) {
            case Develop:
                edition = "0";
                break;
            case Nnzhys:
            case Release:
                edition = "1";
                break;
            case Test:
                edition = "2";
                break;
            case Operate:
                edition = "3";
                break;
        }
        return edition;
    }

    private Bitmap qrBitmap;

    /**
     * Loads the share bitmap on a new thread so the decode or download stays off the main thread.
     * With no photo, it decodes a bundled drawable by gender ("1" picks male, anything else
     * female). Otherwise it fetches Config.apiUrl + photo + the DoctorAvatar suffix, with the male
     * drawable set as the loading and failure image.
     */
    private void loadAvatar() {
        new Thread() {
            @Override
            public void run() {
                // Cleared first, so qrBitmap is null until one of the branches below assigns it.
                qrBitmap = null;
                if (StringUtils.isEmpty(doctor.getPhoto())) {
                    if ("1".equals(doctor.getGender())) {
                        qrBitmap = BitmapFactory.decodeResource(getApplicationContext()
                                .getResources(), R.drawable.doctor_male);
                    } else {
                        qrBitmap = BitmapFactory
                                .decodeResource(getApplicationContext().getResources(),
                                        R.drawable.doctor_female);
                    }
                } else {
                    ImageUtils.createBitmapUtils(AppBootstrap.getInstance().getContext());
                    BitmapDisplayConfig config = new BitmapDisplayConfig();
                    config.setShowOriginal(true);
                    config.setLoadFailedDrawable(QRCodeSingleTeamActivity.this.getActivity().getResources()
                            .getDrawable(R.drawable.doctor_male));
                    config.setLoadingDrawable(QRCodeSingleTeamActivity.this.getActivity().getResources()
                            .getDrawable(R.drawable.doctor_male));
                    qrBitmap = ImageUtils.createBitmapUtils(QRCodeSingleTeamActivity.this.getActivity())
                            .getDrawable(Config.apiUrl
                            + doctor.getPhoto() + SysImageSizeConfig.DoctorAvatar, config);
                }
            }
        }.start();
    }
}
