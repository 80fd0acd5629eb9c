/*
 * Shows a list of Otherdoc records one page at a time in a swipeable pager, with the patient
 * condition as a caption and the document type name as the title. Each page change updates the
 * title, rebuilds the caption with the new position counter, and shows or hides the download
 * button for that document. A tap on a photo, reported through PhotoTapListener, switches between
 * full screen and the view with caption and top bar. The download button fetches the current
 * document's content from Config.apiUrl.
 */
package com.syteza.ngaridoctor.emr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.viewpager.HackyViewPager;
import com.android.sys.utils.DisplayUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.emr.data.EMRViewBigPicAdapter;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.patient.R;
import com.lidroid.xutils.bitmap.download.DownLoadTool;

import eh.entity.cdr.Otherdoc;

import java.util.ArrayList;

@Route(path = "/emr/viewbigpic")
public class EMRViewBigPicActivity extends SysFragmentActivity implements View.OnClickListener, EMRViewBigPicAdapter.PhotoTapListener {

    private String patientCondition;

    private ArrayList<Otherdoc> docList;
    /**
     * Total shown in the counter; it is fixed once the screen is created.
     */
    private int docCount;

    private HackyViewPager viewPager;
    private EMRViewBigPicAdapter picAdapter;
    private ScrollView conditionScroll;
    private TextView conditionText;
    private ImageView downloadButton;

    private int initIndex = 0;
    /**
     * Read directly from getIntent rather than in resloveIntent; when true, the top bar also gets
     * a text link that closes the screen.
     */
    private boolean fromConsultDetail;

    /**
     * Page last reported by onPageSelected; the download button uses it to pick the document.
     */
    private int currentPosition;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_patient_activity_emr_view_bigpic, R.id.topbar_fragment, -1);

        docCount = docList.size();

        viewPager = (HackyViewPager) findViewById(R.id.gy);
        conditionScroll = (ScrollView) findViewById(R.id.patientcondition_layout);
        conditionText = (TextView) findViewById(R.id.patientcondition);
        downloadButton = (ImageView) findViewById(R.id.btn_download);

        // The caption is counter, label and condition, separated by spaces; a null
        // patientCondition appears as the text null.
        String condition = String.valueOf(initIndex + 1) + "/" + String.valueOf(docCount) + " "
                + getString(R.string.ngr_patient_consultation_bingqingzhaiyao2) + " " + patientCondition;
        // The first space ends the counter, so for initIndex 1 of 5 documents "2/5" (chars 0 to 3)
        // gets 21dp and the rest gets 15dp.
        int index = condition.indexOf(" ");
        Spannable span = new SpannableString(condition);
        span.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPxInt(21)), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPxInt(15)), index, condition.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        conditionText.setText(span);

        fromConsultDetail = getIntent().getBooleanExtra("isFromConsultDetail", false);
        if (fromConsultDetail) {
            ((TopbarFragment) mFragmentTopBar).setLeftText2("会诊单详情");
            ((TopbarFragment) mFragmentTopBar).getLeftTextView().setOnClickListener(new ClickListener() {
                @Override
                public void onClickInternal(View v) {
                    finish();
                }
            });
        }

        picAdapter = new EMRViewBigPicAdapter(docList);
        picAdapter.setTapListener(this);
        viewPager.setAdapter(picAdapter);
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The title comes from this page's docType, which must parse as an int key of
                // mDocTypeDic.
                currentPosition = position;
                ((TopbarFragment) mFragmentTopBar).setTitle(Otherdoc.mDocTypeDic.get(Integer.parseInt(docList.get(position).getDocType())));
                String condition = String.valueOf(position + 1) + "/" + String.valueOf(docCount) + " "
                        + getString(R.string.ngr_patient_consultation_bingqingzhaiyao2) + " " + patientCondition;
                int index = condition.indexOf(" ");
                Spannable span = new SpannableString(condition);
                span.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPxInt(21)), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPxInt(15)), index, condition.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                conditionText.setText(span);

                updateDownloadButton(position);
            }
        });
        viewPager.setCurrentItem(initIndex);
        // Sets the button for the opening page directly, as was done for the caption above,
        // instead of relying on onPageSelected.
        updateDownloadButton(initIndex);

        setClickableItems(new int[]{R.id.btn_download});
    }

    @Override
    public void onTap() {
        // The caption's visibility decides the direction of the switch, and the top bar and
        // adapter follow it.
        if (conditionScroll.getVisibility() == View.VISIBLE) {
            conditionScroll.setVisibility(View.GONE);
            mFragmentManager.beginTransaction().hide(mFragmentTopBar).commit();// 隐藏标题
            picAdapter.setFullScreen(true);
        } else {
            conditionScroll.setVisibility(View.VISIBLE);
            mFragmentManager.beginTransaction().show(mFragmentTopBar).commit();// 显示标题
            picAdapter.setFullScreen(false);
        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        patientCondition = intent.getStringExtra("patientCondition");
        docList = (ArrayList<Otherdoc>) intent.getSerializableExtra("docList");
        initIndex = intent.getIntExtra("initIndex", 0);
    }

    @Override
    public Object getInstanceParam(Object tag) {
        TopbarFragment.TopbarParam param = null;
        if (tag.getClass() == TopbarFragment.class) {
            param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            // The first title uses the document at initIndex, parsed the same way as in
            // onPageSelected.
            param.setText(Otherdoc.mDocTypeDic.get(Integer.parseInt(docList.get(initIndex).getDocType())));
        }
        return param;
    }

    @Override
    public void handle(View v, Object target) {
        if (null != v) {
            int id = v.getId();
            if (id == R.id.left) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_download) {
            // Downloads from Config.apiUrl joined with the document's content path, passing the
            // content value again as the second argument.
            DownLoadTool.getInstance().downLoadImg(Config.apiUrl + docList.get(currentPosition).getDocContent(), "" + docList.get(currentPosition).getDocContent());
        }

    }

    private void updateDownloadButton(int position) {
        // Only documents whose format code is "13" show the download button; all others hide it.
        if (docList.get(position).getDocFormat().equals("13")) {
            downloadButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.GONE);
        }
    }
}
