/*
 * Shows a swipeable set of QR-code pages: the logged-in doctor first, then one page for each
 * member doctor of the groups returned by a login-user-info request. loadGroups seeds the page
 * lists with the session doctor and starts the request. initViewPager builds the adapter over
 * those lists. groupInfoCallback later appends the group pages and notifies the adapter. A
 * page-change listener keeps the doctor field set to the doctor on the visible page, and the share
 * listeners build their text from that field. getEnvironmentEdition turns the build environment
 * into the edition code added to patient share text.
 */
package com.syteza.ngaridoctor.publicmodule.qrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.ShareHelper;
import com.android.syslib.R;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.GetLoginUserInfoAction;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse;
import com.syteza.ngaridoctor.utils.EnvironmentSwitcher;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.Doctor;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 全部二维码
 */
public class AllQrCodeActivity extends SysFragmentActivity {
    private ViewPager viewPager;
    private SharePopupWindow sharePopup;
    private ShareHelper shareHelper;
    private Doctor doctor;
    /**
     * Groups parsed from the server response; the group at index n backs pager page n+1, because
     * page 0 is the session doctor.
     */
    private List<GetLoginUserInfoResponse.Groups> groups = new ArrayList<>();
    /**
     * Filled in step with fragmentClasses: the bundle at index k carries the "doctor" argument for
     * the fragment class at index k, so both lists must grow together.
     */
    ArrayList<Bundle> bundles = new ArrayList<>();
    ArrayList<Class<? extends Fragment>> fragmentClasses = new ArrayList<>();
    BasePagerAdapter pagerAdapter;

    /**
     * Sends no extras; the pages come from AppSession and the network request.
     */
    public static void start(Context context) {
        final Intent intent = new Intent(context, AllQrCodeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_lib_activity_allqrcode);
        mHintView.setClipChildren(false);
        mHintView.getActionBar().setTitle("名片");

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // loadGroups runs first so the session doctor's page is already in the lists when
        // initViewPager builds the adapter; groupInfoCallback calls pagerAdapter, so the adapter
        // must exist before that callback runs.
        loadGroups();
        initViewPager();
        shareHelper = new ShareHelper(AllQrCodeActivity.this);
        shareHelper.isShare2WX = true;
        shareHelper.isShare2WXGroup = true;
        shareHelper.isShareSMS = true;
        shareHelper.init();
    }

    private void initViewPager() {
        pagerAdapter = new BasePagerAdapter(getActivity().getSupportFragmentManager(), viewPager, fragmentClasses);
        pagerAdapter.setBundles(bundles);
        viewPager.setAdapter(pagerAdapter);
        // ViewPager keeps up to three pages on each side of the current one alive instead of
        // rebuilding them while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(30);
        // 拦截viewPager左右滑动
        ((ViewGroup) viewPager.getParent()).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });
        if (AppKey.getKey() == AppKey.APP_SELROZO_DOCTOR_NNZHYS) {
            findViewById(R.id.shareCode).setVisibility(View.GONE);
        }

        // Starts on page 0, so the current doctor begins as the session doctor, matching the first
        // bundle.
        doctor = AppSession.doctor;
        refreshDoctor();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                // Page 0 is the session doctor and any page p of 1 or more maps to groups[p-1];
                // for example, selecting page 2 picks the member doctor of the second group.
                if (position >= 1) {
                    doctor = groups.get(position - 1).getMemberDoctor();
                } else if (position == 0) {
                    doctor = AppSession.doctor;
                }
                refreshDoctor();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void refreshDoctor() {
    }

    /**
     * Builds the doctor-facing text from the current doctor's id and adds a leading "0" below
     * 10000: id 1234 gives "01234", id 12345 gives "12345". The id of the tapped view picks SMS or
     * one of the two Weixin text shares, which differ only in the boolean flag.
     */
    private ClickListener doctorShareListener = new ClickListener() {
        @Override
        public void onClickInternal(View v) {
            sharePopup.dismiss();
            String content;
            if (doctor.getDoctorId() < 10000) {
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
     * Puts the current doctor's id and the edition code into both the link and the SMS text. The
     * SMS branch sends the plain text. The two Weixin branches send a web page with title,
     * description and qrBitmap, and differ only in the boolean flag.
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


    @Override
    public void onClick(View v) {
        int i = v.getId();
    }

    /**
     * Maps EnvironmentSwitcher.environment to an edition code: Develop gives "0", Nnzhys and
     * Release give "1", Test gives "2", Operate gives "3". Any other value keeps the initial "2".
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

    private void loadGroups() {
        // AppSession.doctorId is a string and must parse as an int; otherwise parseInt throws
        // NumberFormatException before the request is executed.
        GetLoginUserInfoAction loginUserInfoAction = new GetLoginUserInfoAction(this, Integer.parseInt(AppSession.doctorId));
        loginUserInfoAction.setSuccessListener(groupInfoCallback);
        loginUserInfoAction.execute();
        // Resets both lists to a single page holding the session doctor under the "doctor" key,
        // the same key the group pages use for QrCodeFragment.
        bundles.clear();
        fragmentClasses.clear();
        Bundle bundle = new Bundle();
        bundle.putSerializable("doctor", AppSession.doctor);
        bundles.add(bundle);
        fragmentClasses.add(QrCodeFragment.class);
    }

    private ResponseHandler.SuccessListener groupInfoCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper objectMapper = Config.jsonMapper;
            try {
                // Success is decided by finding the substring "code":200 in the raw body before
                // any parsing; any other body only shows the failure toast.
                if (responseInfo.result.contains("\"code\":200")) {
                    // Sets the date pattern on the static Config.jsonMapper itself, so it also
                    // applies to every later user of that mapper.
                    objectMapper.setDateFormat(new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss"));
                    GetLoginUserInfoResponse getLoginUserInfoResponse = objectMapper
                            .readValue(responseInfo.result,
                                    GetLoginUserInfoResponse.class);
                    // When the group list is null the pager stays at one page and no toast is
                    // shown.
                    if (getLoginUserInfoResponse.getBody().getGroups() != null) {
                        groups.addAll(getLoginUserInfoResponse.getBody().getGroups());
                        // Appends one page per group in list order, keeping bundles and
                        // fragmentClasses aligned with groups so the page-to-group rule in
                        // onPageSelected holds.
                        for (int i = 0; i < groups.size(); i++) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("doctor", groups.get(i).getMemberDoctor());
                            bundles.add(bundle);
                            fragmentClasses.add(QrCodeFragment.class);
                        }
                        pagerAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastHelper.showResource(R.string.dc_get_qrcode_failed,
                            Config.shortTimeout);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
                ToastHelper.showResource(R.string.dc_get_qrcode_failed,
                        Config.shortTimeout);
            } catch (JsonMappingException e) {
                e.printStackTrace();
                ToastHelper.showResource(R.string.dc_get_qrcode_failed,
                        Config.shortTimeout);
            } catch (IOException e) {
                e.printStackTrace();
                ToastHelper.showResource(R.string.dc_get_qrcode_failed,
                        Config.shortTimeout);
            }
        }
    };
}
