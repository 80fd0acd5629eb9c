/*
 * Shows a patient's health record as a header (name, sex, age, avatar, and either a guardian link
 * or a masked ID number) above a four-tab pager of record sections. onCreate builds the tab strip
 * and pager, reads mpiId and the follow-up data from the intent, and then calls loadHealthRecord.
 * That request fills the header and every pager fragment that already exists. When the record's
 * sync flag is set, checkSignStatus may add a sync action, whose confirm dialog calls
 * syncHealthRecord. The shared needSync field gates that upload.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.tabs.PagerSlidingTabStrip;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.viewpager.CustomViewPager;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.healthfile.ActionHabitFragment;
import com.syteza.ngaridoctor.healthfile.BasicInfoFragment;
import com.syteza.ngaridoctor.healthfile.HealthInfoFragment;
import com.syteza.ngaridoctor.healthfile.LifeHabitFragment;
import com.syteza.ngaridoctor.http.request.GetHealthRecordByMpiId;
import com.syteza.ngaridoctor.http.request.IsSignRaliton;
import com.syteza.ngaridoctor.http.request.UpdateHealthRecordForPublic;
import com.syteza.ngaridoctor.http.response.FollowUpResponse;
import com.syteza.ngaridoctor.http.response.GetHealthRecordByMpiIdResponse;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class HealthRecordActivity extends SysFragmentActivity {
    public CustomViewPager viewPager;
    public BasePagerAdapter pagerAdapter;
    public PagerSlidingTabStrip tabStrip;
    private TextView sexView, patientNameView;
    private TextView guardianView;
    private ImageView patientAvatar;
    private int position = 0;
    private String mpiId;
    /**
     * The last record received; it is set only after a successful load while the activity is still
     * active.
     */
    private GetHealthRecordByMpiIdResponse healthRecordResponse;
    /**
     * Follow-up data passed in by start, whose guardian fields feed showGuardianInfo; start
     * refuses to launch without it.
     */
    private FollowUpResponse followUpResponse;
    /**
     * True when the loaded record is flagged for sync. syncHealthRecord clears it before posting
     * and the failure callback sets it back, so a second confirm while a request is pending does
     * nothing.
     */
    boolean needSync;


    /**
     * Does nothing when followUpResponse is null, so the activity opens only with follow-up data
     * available. The extra keys must match the ones onCreate reads.
     */
    public static void start(Context context, String mpiId, FollowUpResponse followUpResponse) {
        if (followUpResponse == null) {
            return;
        }
        Intent intent = new Intent(context, HealthRecordActivity.class);
        intent.putExtra("mpiId", mpiId);
        intent.putExtra("followUpResponse", followUpResponse);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_patient_activity_health_file);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_patient_healthfile_title));

        // Order matters: setupTabStrip assigns tabStrip, and setupViewPager then binds that strip
        // to the pager.
        findViews();
        setupTabStrip();
        setupViewPager();

        // Extras are read after the pager is built but before loadHealthRecord, which sends mpiId
        // in its request.
        mpiId = getIntent().getStringExtra("mpiId");
        followUpResponse = (FollowUpResponse) getIntent().getSerializableExtra("followUpResponse");

        loadHealthRecord();
    }


    private void findViews() {
        sexView = (TextView) findViewById(R.id.tv_sex);
        patientNameView = (TextView) findViewById(R.id.tv_pi_name);
        guardianView = (TextView) findViewById(R.id.tv_guardian);
        patientAvatar = (ImageView) findViewById(R.id.imgPatient);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
    }

    private void setupTabStrip() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerStrip);
        tabStrip.setShowIndicator(false);
        tabStrip.setAllCaps(false);
        tabStrip.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        tabStrip.setTextSelectedColor(getResources().getColor(R.color.textColorBlue));
        tabStrip.setTextSize(DisplayUtils.pxToSp(getResources().getDimensionPixelSize(R.dimen.textsize_32)));
        tabStrip.setUnderlineHeight(getResources().getDimensionPixelOffset(R.dimen.space_2));
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelOffset(R.dimen.space_6));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.transparent));
        tabStrip.setIndicatorColor(getColorBase(R.color.textColorBlue));
        tabStrip.setShouldExpand(true);
    }

    private void setupViewPager() {

        // This order fixes page indexes 0 to 3, which showRecord uses to look up and cast each
        // cached fragment. The titles list must follow the same order.
        ArrayList<Class<? extends Fragment>> fragments = new ArrayList<>();
        fragments.add(BasicInfoFragment.class);
        fragments.add(HealthInfoFragment.class);
        fragments.add(ActionHabitFragment.class);
        fragments.add(LifeHabitFragment.class);
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.ngr_patient_healthrecord_personinfo));
        titles.add(getString(R.string.ngr_patient_healthrecord_healthinfo));
        titles.add(getString(R.string.ngr_patient_healthrecord_behavior));
        titles.add(getString(R.string.ngr_patient_healthrecord_life));

        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), viewPager, fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 covers all four pages, so each fragment stays alive once it is created and
        // can receive data while off screen.
        viewPager.setOffscreenPageLimit(4);
        // The mPosition extra picks the starting tab. start puts no such extra, so launches
        // through start open page 0.
        position = getIntent().getIntExtra("mPosition", 0);
        viewPager.setCurrentItem(position);
        tabStrip.setViewPager(viewPager);

    }

    /**
     * Called from showRecord only when needSync is true. A true answer adds one sync action to the
     * action bar; false, or a failed request, leaves the bar unchanged.
     */
    private void checkSignStatus() {
        IsSignRaliton raliton = new IsSignRaliton();
        raliton.doctorId = AppSession.doctorId;
        raliton.mpiId = mpiId;
        JsonHttpUtil.postRequest(raliton, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable data) {
                addSyncAction((Boolean) data);
            }

            public void addSyncAction(Boolean isSign) {
                if (!isSign) {
                    return;
                }
                mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2("同步") {
                    @Override
                    public void onItemClick(View view) {
                        showSyncDialog();
                    }
                });
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {

            }
        });

    }

    /**
     * The positive button checks needSync again, so a sync that is already running or has
     * succeeded is not posted twice.
     */
    private void showSyncDialog() {
        ConfirmDialog.AlertDialogBuilder alertDialog = new ConfirmDialog.AlertDialogBuilder(getActivity());
        alertDialog.setMessage("确认将患者的信息\n同步到社区卫生系统？");
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.setPositiveButton("确认同步", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (HealthRecordActivity.this.needSync) {
                    syncHealthRecord();

                }

            }
        });
        alertDialog.create().show();

    }

    /**
     * needSync is cleared before the request goes out and set back only on failure, so the same
     * action can retry. On success, removeActions takes the sync item off the action bar.
     */
    public void syncHealthRecord() {
        needSync = false;
        UpdateHealthRecordForPublic reqeust = new UpdateHealthRecordForPublic();
        reqeust.mpiId = mpiId;
        JsonHttpUtil.postRequest(reqeust, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                mHintView.getActionBar().removeActions();
                ToastHelper.showShort("同步成功");

            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
                ToastHelper.showShort("同步失败");
                needSync = true;
            }
        });
    }

    /**
     * Fetches the record by mpiId. Failures are ignored, leaving the header and tabs as laid out.
     */
    private void loadHealthRecord() {
        GetHealthRecordByMpiId request = new GetHealthRecordByMpiId();
        request.mpiId = mpiId;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable data) {
                GetHealthRecordByMpiIdResponse response = (GetHealthRecordByMpiIdResponse) data;
                showRecord(response);
            }

            public void showRecord(GetHealthRecordByMpiIdResponse response) {
                // The response may arrive after the activity has gone, so nothing is touched
                // unless isActive reports true.
                if (!isActive() ) {
                    return;
                }
                healthRecordResponse = response;
                // The server's sync flag alone decides whether the sign check and sync action are
                // offered.
                needSync = healthRecordResponse.patient.synHealthRecordFlag;
                if (needSync) {
                    checkSignStatus();
                }
                // The birthday must parse as yyyy-MM-dd. A ParseException skips both the name and
                // the sex/age text, because both setText calls sit inside this try.
                try {
                    String age = DateUtils.calculateAge(new SimpleDateFormat("yyyy-MM-dd").parse(healthRecordResponse.patient.getBirthday()));
                    patientNameView.setText(healthRecordResponse.patient.getPatientName());
                    sexView.setText(healthRecordResponse.patient.patientSexText + " " + age + "岁");
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // With a guardian, the line becomes an enabled link to the guardian dialog.
                // Otherwise it shows the masked ID number, or a no-ID text, and is disabled.
                if (healthRecordResponse.patient.guardianFlag) {
                    guardianView.setText("查看监护人信息>");
                    guardianView.setEnabled(true);
                    guardianView.setOnClickListener(new ClickListener() {
                        @Override
                        public void onClickInternal(View view) {
                            showGuardianInfo();
                        }
                    });
                } else {
                    String idCard = healthRecordResponse.patient.getIdcard();
                    if (!StringUtils.isEmpty(idCard)) {
                        // hide the trailing digits of the ID number
                        if (idCard.length() == 18) {
                            // Worked example: an 18-character ID keeps characters 0–5 and 6–13 as
                            // two groups and shows four stars for the last four. Any other length
                            // keeps characters 0–11 and shows three stars, so a 15-character ID
                            // hides its last three.
                            idCard = idCard.substring(0, 6) + " " + idCard.subSequence(6, 14) + " ****";
                        } else {
                            idCard = idCard.substring(0, 6) + " " + idCard.subSequence(6, 12) + " ***";
                        }
                        guardianView.setText(idCard);
                    } else {
                        guardianView.setText("暂无身份证号");
                    }
                    guardianView.setEnabled(false);
                }

                PatientAvatarLoader.loadPatientAvatarPlaceholder(getActivity(), healthRecordResponse.patient, patientAvatar);
                // The map is read by page index in the order setupViewPager added the pages. A
                // page with no entry yet is skipped and gets nothing from this response.
                HashMap<Integer, Fragment> cacheFragments = pagerAdapter.cachedFragments;
                Fragment basicInfoFragment = cacheFragments.get(0);
                if (basicInfoFragment != null) {
                    ((BasicInfoFragment) basicInfoFragment).showBasicInfo(response);

                }
                Fragment healthInfoFragment = cacheFragments.get(1);
                if (healthInfoFragment != null) {
                    ((HealthInfoFragment) healthInfoFragment).showHealthInfo(response);

                }
                Fragment actionHabitFragment = cacheFragments.get(2);
                if (actionHabitFragment != null) {
                    ((ActionHabitFragment) actionHabitFragment).showActionHabit(response);

                }

                Fragment lifeHabitFragment = cacheFragments.get(3);
                if (lifeHabitFragment != null) {
                    ((LifeHabitFragment) lifeHabitFragment).showLifeHabit(response);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {

            }
        });

    }

    /**
     * Guardian details come from the follow-up data passed to start, not from the loaded record.
     * No dialog appears when that data or its guardian ID number is null.
     */
    private void showGuardianInfo() {
        if (followUpResponse == null) {
            return;
        }
        if (followUpResponse.guardPatientIdcard != null) {
            View view = getLayoutInflater().inflate(R.layout.ngr_patient_view_guarderinfo, null);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            TextView tvCard = (TextView) view.findViewById(R.id.tv_card);
            TextView tvPhone = (TextView) view.findViewById(R.id.tv_phone);
            TextView tvRelation = (TextView) view.findViewById(R.id.tv_relation);
            TextView tv_area = (TextView) view.findViewById(R.id.tv_area);
            tv_area.setText(followUpResponse.guardFullHomeArea);
            tvRelation.setText(followUpResponse.relation);
            tvPhone.setText(followUpResponse.guardMobile);
            String idcard = followUpResponse.guardPatientIdcard;
            // Same masking as the patient ID in showRecord: 18 characters keep 14 and show four
            // stars; other lengths keep 12 and show three.
            if (idcard.length() == 18) {
                idcard = idcard.substring(0, 6) + " " + idcard.subSequence(6, 14) + " ****";
            } else {
                idcard = idcard.substring(0, 6) + " " + idcard.subSequence(6, 12) + " ***";
            }
            tvCard.setText(idcard);
            tvName.setText(followUpResponse.guardianName);
            new ConfirmDialog.AlertDialogBuilder(this).setView(view).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }

    }

}
