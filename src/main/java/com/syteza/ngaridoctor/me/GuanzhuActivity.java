/*
 * Shows the logged-in doctor's followers in two tabs, patients and doctors, each backed by its own
 * list fragment. Each time the screen resumes, it fetches follower counts for the doctor id. It
 * writes the total into the header text view and puts each count into its tab title. The total is
 * also stored in the statistics preferences under KEY_FANS_COUNT.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.tabs.PagerSlidingTabStrip;
import com.android.sys.component.viewpager.CustomViewPager;
import com.android.sys.http.ResponseHandler;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.DisplayUtils;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.GetNumByDoctorAction;
import com.syteza.ngaridoctor.http.response_legency.GetNumByDoctorResponse;
import com.syteza.ngaridoctor.zlys.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.Doctor;

import java.io.IOException;
import java.util.ArrayList;

public class GuanzhuActivity extends SysFragmentActivity {
    private PagerSlidingTabStrip tabStrip;
    private CustomViewPager viewPager;
    private BasePagerAdapter pagerAdapter;
    /**
     * The logged-in doctor is read once in onCreate; its id keys the count request.
     */
    private Doctor doctor;
    private PreferenceHelper statistics;
    private TextView fansCountView;
    private ImageView backButton;

    public static void start(Context context) {
        Intent intent = new Intent(context, GuanzhuActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guanzhu);
        doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        statistics = new PreferenceHelper(this, AppConstants.STATISTICS_PREFS);

        initViewPager();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts are fetched on every resume, not just on creation, so the header and tab titles
        // are refreshed each time the screen comes back into view.
        loadCounts();
    }

    private void initViewPager() {
        // The tab strip must be found before setDividerColor and setViewPager are called on it
        // later in this method.
        initTabStrip();
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        ArrayList<Class> classes = new ArrayList<>();
        classes.add(GuanzhuByPatientListFragment.class);
        classes.add(GuanzhuByDoctorListFragment.class);
        ArrayList<String> titles = new ArrayList<String>();
        // The first titles are only a label and a newline; loadCountCallback replaces them with
        // the count, a newline and the label.
        titles.add(this.getText(R.string.patient).toString() + "\n");
        titles.add(this.getText(R.string.doctors).toString() + "\n");
        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), viewPager, classes, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // This replaces the transparent divider color set in initTabStrip, because this line runs
        // after that method.
        tabStrip.setDividerColor(0xffdddddd);
        tabStrip.setDividerPadding(getResources().getDimensionPixelOffset(R.dimen.space_10));
        tabStrip.setViewPager(viewPager);
        backButton = (ImageView) findViewById(R.id.left);
        fansCountView = (TextView) findViewById(R.id.fensishu);
        // Only the back view is registered, so onClick handles just that id.
        setClickableItems(new int[]{R.id.left});
    }

    private void initTabStrip() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerStrip);
        tabStrip.setAllCaps(false);
        tabStrip.setTabPaddingLeftRight(getResources().getDimensionPixelOffset(R.dimen.space_40));
        tabStrip.setTextSize(DisplayUtils.pxToSp(getResources().getDimensionPixelOffset(R.dimen.textsize_36)));
        tabStrip.setUnderlineHeight(getResources().getDimensionPixelOffset(R.dimen.space_1));
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelOffset(R.dimen.space_6));
        // The indicator color is set twice; the blue color on the next line is the one that
        // remains.
        tabStrip.setIndicatorColor(getResources().getColor(R.color.transparent));
        tabStrip.setIndicatorColor(getColorBase(R.color.textColorBlue));
        tabStrip.setUnderlineColor(getColorBase(R.color.textColorBlue));
        tabStrip.setTextColor(getColorBase(R.color.ngr_textColorSecondary));
        tabStrip.setTextSelectedColor(getColorBase(R.color.textColorBlue));
        tabStrip.setShouldExpand(true);
    }

    protected void loadCounts() {
        GetNumByDoctorAction request = new GetNumByDoctorAction(GuanzhuActivity.this, doctor.getDoctorId());
        request.setSuccessListener(loadCountCallback);
        request.execute();
    }

    private ResponseHandler.SuccessListener loadCountCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> stringResponseInfo) {
            ObjectMapper mapper = Config.jsonMapper;
            try {
                // Only a response containing "code":200 is parsed. Other responses and parse
                // errors leave the header count and tab titles as they were.
                if (stringResponseInfo.result.indexOf("\"code\":200") == -1) {
                } else {
                    GetNumByDoctorResponse response = mapper.readValue(stringResponseInfo.result, GetNumByDoctorResponse.class);
                    GetNumByDoctorResponse.GetNumByDoctorBody numInfo = response.getBody();
                    // The total is the sum of the two counts. For example, 3 doctors and 5
                    // patients show 8 here, and the titles become 5 over the patient label and 3
                    // over the doctor label.
                    fansCountView.setText(String.valueOf(numInfo.relationDocNum + numInfo.relationPatientNum));
                    pagerAdapter.setPageTitle(numInfo.relationPatientNum + "\n" + GuanzhuActivity.this.getText(R.string.patient).toString(), 0);
                    pagerAdapter.setPageTitle(numInfo.relationDocNum + "\n" + GuanzhuActivity.this.getText(R.string.doctors).toString(), 1);
                    // Both the adapter and the strip are notified, so the strip redraws with the
                    // new titles.
                    pagerAdapter.notifyDataSetChanged();
                    tabStrip.notifyDataSetChanged();
                    statistics.putInt(AppConstants.KEY_FANS_COUNT, numInfo.relationDocNum + numInfo.relationPatientNum);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                this.finish();
                break;
        }
    }
}
