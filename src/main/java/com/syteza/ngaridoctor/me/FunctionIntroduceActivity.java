/*
 * Shows an introduction page for one feature of the app, picked by a MainIndex value, plus an
 * optional certification button. Callers go through start, which puts the index and the showBtn
 * flag into the intent. resloveIntent reads them back into fields, and onCreate then binds the
 * views and calls updateContent to fill in images and text for that index. The button's label,
 * enabled state and background follow the logged-in doctor's certification status, while its final
 * visibility follows showBtn. Tapping the button opens CertificateActivity and closes this page,
 * and the topbar's left item also closes it.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.zlys.R;

public class FunctionIntroduceActivity extends SysFragmentActivity {
    /**
     * Feature to describe. It is set only in resloveIntent from the "index" extra and read by
     * updateContent, where a value that matches no branch leaves the layout's own images and text
     * in place.
     */
    private MainIndex index;
    /**
     * Whether the certification button may be shown. It is read from the "showBtn" extra and is
     * false when that extra is absent.
     */
    private boolean showBtn;

    private ImageView headImg, item1Img, item2Img, item3Img;
    private TextView headTitle, headContent;
    private TextView item1Title, item2Title, item3Title;
    private TextView item1Content, item2Content, item3Content;
    private Button renzhengButton;
    /**
     * Container for the third item. Only the INDEX_TRANSFER and INDEX_MEETCLINIC branches make it
     * visible; every other case keeps whatever visibility the layout declares.
     */
    private RelativeLayout item3Layout;

    /**
     * Launch entry point. The extra keys written here must match the ones resloveIntent reads, and
     * the index travels as a Serializable extra.
     */
    public static void start(Context context, MainIndex index, boolean showBtn) {
        Intent intent = new Intent(context, FunctionIntroduceActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("showBtn", showBtn);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class receives the layout, the container id for the topbar fragment and -1.
        // getInstanceParam supplies that topbar's settings.
        super.onCreate(savedInstanceState, R.layout.activity_function_introduce, com.hyphenate.easeui.R.id.topbar_fragment, -1);

        headImg = (ImageView) findViewById(R.id.head_img);
        item1Img = (ImageView) findViewById(R.id.item1_img);
        item2Img = (ImageView) findViewById(R.id.item2_img);
        item3Img = (ImageView) findViewById(R.id.item3_img);

        headTitle = (TextView) findViewById(R.id.head_title);
        headContent = (TextView) findViewById(R.id.head_content);

        item1Title = (TextView) findViewById(R.id.item1_title);
        item2Title = (TextView) findViewById(R.id.item2_title);
        item3Title = (TextView) findViewById(R.id.item3_title);

        item1Content = (TextView) findViewById(R.id.item1_content);
        item2Content = (TextView) findViewById(R.id.item2_content);
        item3Content = (TextView) findViewById(R.id.item3_content);

        renzhengButton = (Button) findViewById(R.id.renzheng);
        item3Layout = (RelativeLayout) findViewById(R.id.item3_layout);

        // Needs index to have been set by resloveIntent before this point, because updateContent
        // picks its branch from it.
        updateContent();

        // This runs after updateContent, so showBtn overrides the visibility chosen from the
        // certification status. For example, status 0 with showBtn false ends GONE, while a
        // nonzero status with showBtn true ends VISIBLE but disabled, gray and showing the
        // func_shenhezhong text. The click listener is registered only when the button can be
        // shown.
        if (showBtn) {
            renzhengButton.setVisibility(View.VISIBLE);
            setClickableItems(new int[]{R.id.renzheng});
        } else {
            renzhengButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void handle(View view, Object object) {
        // Only the topbar's left item is handled; any other view, or a null view, is ignored.
        if (view != null && view.getId() == com.hyphenate.easeui.R.id.left) {
            super.finish();
        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        // A missing extra yields null, which matches none of updateContent's branches, so the page
        // keeps its layout defaults.
        index = (MainIndex) intent.getSerializableExtra("index");
        showBtn = intent.getBooleanExtra("showBtn", false);
    }

    @Override
    public Object getInstanceParam(Object instance) {
        TopbarFragment.TopbarParam topbarParam = null;
        // The class must match exactly, so only a TopbarFragment itself gets a parameter; any
        // other instance, including a subclass, receives null.
        if (instance.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(com.hyphenate.easeui.R.layout.fragment_bar_top_1);
            param.setLeftId(com.hyphenate.easeui.R.drawable.ngr_entrysource_back_white);
            param.setText(getResources().getText(R.string.func_introduce).toString());
            topbarParam = param;
        }

        return topbarParam;
    }

    private void updateContent() {
        // Walks the session's login user down to its doctor record, so a logged-in user with
        // doctor properties must be present.
        int status = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getStatus();
        // status 0: the doctor has not applied for certification yet
        boolean notCertified = status == 0;
        // Only status 0 gives an enabled blue button with the func_mashangrenzheng text. Any other
        // status gives a hidden, disabled gray button with the func_shenhezhong text, though
        // onCreate may make it visible afterwards.
        renzhengButton.setVisibility(!notCertified ? View.GONE : View.VISIBLE);
        renzhengButton.setText(status == 0 ? R.string.func_mashangrenzheng : R.string.func_shenhezhong);
        renzhengButton.setEnabled(status == 0);
        renzhengButton.setBackgroundResource(status == 0 ? R.drawable.corner_bg_blue : com.hyphenate.easeui.R.drawable.corner_bg_gray);

        // Each branch sets the head image, head title and content, and two items from resources
        // named after the feature. A branch that skips the third item leaves it untouched.
        if (index == MainIndex.INDEX_INQUERY) {

            headImg.setImageResource(R.drawable.huanzhezixun);
            item1Img.setImageResource(R.drawable.huanzhezixun3);
            item2Img.setImageResource(R.drawable.huanzhezixun2);

            headTitle.setText(R.string.func_huanzhezixun_head_title);
            headContent.setText(R.string.func_huanzhezixun_head_content);

            item1Title.setText(R.string.func_huanzhezixun_item1_title);
            item1Content.setText(R.string.func_huanzhezixun_item1_content);

            item2Title.setText(R.string.func_huanzhezixun_item2_title);
            item2Content.setText(R.string.func_huanzhezixun_item2_content);

        } else if (index == MainIndex.INDEX_APPOINMENT) {

            headImg.setImageResource(R.drawable.yuyue);
            item1Img.setImageResource(R.drawable.yuyue2);
            item2Img.setImageResource(R.drawable.yuyue3);

            headTitle.setText(R.string.func_yuyuefuwu_head_title);
            headContent.setText(R.string.func_yuyuefuwu_head_content);

            item1Title.setText(R.string.func_yuyuefuwu_item1_title);
            item1Content.setText(R.string.func_yuyuefuwu_item1_content);

            item2Title.setText(R.string.func_yuyuefuwu_item2_title);
            item2Content.setText(R.string.func_yuyuefuwu_item2_content);

        } else if (index == MainIndex.INDEX_TRANSFER) {

            headImg.setImageResource(R.drawable.shuangxiang);
            item1Img.setImageResource(R.drawable.shuangxiang2);
            item2Img.setImageResource(R.drawable.shuangxiang3);
            // This branch and INDEX_MEETCLINIC are the only ones that fill a third item and reveal
            // its layout.
            item3Img.setImageResource(R.drawable.shuangxiang4);

            headTitle.setText(R.string.func_shuangxiangzhuanzhen_head_title);
            headContent.setText(R.string.func_shuangxiangzhuanzhen_head_content);

            item1Title.setText(R.string.func_shuangxiangzhuanzhen_item1_title);
            item1Content.setText(R.string.func_shuangxiangzhuanzhen_item1_content);

            item2Title.setText(R.string.func_shuangxiangzhuanzhen_item2_title);
            item2Content.setText(R.string.func_shuangxiangzhuanzhen_item2_content);

            item3Title.setText(R.string.func_shuangxiangzhuanzhen_item3_title);
            item3Content.setText(R.string.func_shuangxiangzhuanzhen_item3_content);

            item3Layout.setVisibility(View.VISIBLE);
        } else if (index == MainIndex.INDEX_MEETCLINIC) {

            headImg.setImageResource(R.drawable.huizhen);
            item1Img.setImageResource(R.drawable.yidong2);
            item2Img.setImageResource(R.drawable.yidong3);
            item3Img.setImageResource(R.drawable.yidong4);

            headTitle.setText(R.string.func_yidonghuizhen_head_title);
            headContent.setText(R.string.func_yidonghuizhen_head_content);

            item1Title.setText(R.string.func_yidonghuizhen_item1_title);
            item1Content.setText(R.string.func_yidonghuizhen_item1_content);

            item2Title.setText(R.string.func_yidonghuizhen_item2_title);
            item2Content.setText(R.string.func_yidonghuizhen_item2_content);

            item3Title.setText(R.string.func_yidonghuizhen_item3_title);
            item3Content.setText(R.string.func_yidonghuizhen_item3_content);

            item3Layout.setVisibility(View.VISIBLE);
        } else if (index == MainIndex.INDEX_PATIENTMANAGER) {

            headImg.setImageResource(R.drawable.huanzheguanli);
            item1Img.setImageResource(R.drawable.huanzheguanli2);
            item2Img.setImageResource(R.drawable.huanzheguanli3);

            headTitle.setText(R.string.func_huanzheguanli_head_title);
            headContent.setText(R.string.func_huanzheguanli_head_content);

            item1Title.setText(R.string.func_huanzheguanli_item1_title);
            item1Content.setText(R.string.func_huanzheguanli_item1_content);

            item2Title.setText(R.string.func_huanzheguanli_item2_title);
            item2Content.setText(R.string.func_huanzheguanli_item2_content);

        } else if (index == MainIndex.INDEX_VIDEO) {

            headImg.setImageResource(R.drawable.shipinjiaoxue);
            item1Img.setImageResource(R.drawable.shipin2);
            item2Img.setImageResource(R.drawable.shipin3);

            headTitle.setText(R.string.func_shipinjiaoxue_head_title);
            headContent.setText(R.string.func_shipinjiaoxue_head_content);

            item1Title.setText(R.string.func_shipinjiaoxue_item1_title);
            item1Content.setText(R.string.func_shipinjiaoxue_item1_content);

            item2Title.setText(R.string.func_shipinjiaoxue_item2_title);
            item2Content.setText(R.string.func_shipinjiaoxue_item2_content);

        } else if (index == MainIndex.INDEX_EXAMINATION) {

            headImg.setImageResource(R.drawable.jianchayuyue);
            item1Img.setImageResource(R.drawable.jianchayuyue2);
            item2Img.setImageResource(R.drawable.jianchayuyue3);

            headTitle.setText(R.string.func_jianchayuyue_head_title);
            headContent.setText(R.string.func_jianchayuyue_head_content);

            item1Title.setText(R.string.func_jianchayuyue_item1_title);
            item1Content.setText(R.string.func_jianchayuyue_item1_content);

            item2Title.setText(R.string.func_jianchayuyue_item2_title);
            item2Content.setText(R.string.func_jianchayuyue_item2_content);

        } else if (index == MainIndex.INDEX_ELECTRONIC) {

            headImg.setImageResource(R.drawable.dianzichufang);
            item1Img.setImageResource(R.drawable.dianzichufang2);
            item2Img.setImageResource(R.drawable.dianzichufang3);

            headTitle.setText(R.string.func_dianzichufang_head_title);
            headContent.setText(R.string.func_dianzichufang_head_content);

            item1Title.setText(R.string.func_dianzichufang_item1_title);
            item1Content.setText(R.string.func_dianzichufang_item1_content);

            item2Title.setText(R.string.func_dianzichufang_item2_title);
            item2Content.setText(R.string.func_dianzichufang_item2_content);

        } else if (index == MainIndex.INDEX_FORUM) {

            headImg.setImageResource(R.drawable.yisheng);
            item1Img.setImageResource(R.drawable.yisheng2);
            item2Img.setImageResource(R.drawable.yisheng3);

            headTitle.setText(R.string.func_yishengshequ_head_title);
            headContent.setText(R.string.func_yishengshequ_head_content);

            item1Title.setText(R.string.func_yishengshequ_item1_title);
            item1Content.setText(R.string.func_yishengshequ_item1_content);

            item2Title.setText(R.string.func_yishengshequ_item2_title);
            item2Content.setText(R.string.func_yishengshequ_item2_content);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.renzheng:
                // Reached only when showBtn registered the button and status 0 left it enabled.
                // Finishing right after starting certification means returning from it does not
                // land back on this page.
                CertificateActivity.start(this);
                finish();
                break;

        }
    }
}
