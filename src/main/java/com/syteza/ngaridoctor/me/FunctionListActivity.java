/*
 * Lists the app's features as tappable tiles and sends each tap to a description page. onCreate
 * registers the tile ids for clicks. onClick sends most tiles to FunctionIntroduceActivity with a
 * matching MainIndex and showBtn false, so those pages never show the certification button. Two
 * tiles instead open HTML guides bundled with the app in WebViewActivity. The topbar uses the same
 * title string as FunctionIntroduceActivity, and its left item closes the screen.
 */
package com.syteza.ngaridoctor.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.zlys.R;

public class FunctionListActivity extends SysFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_function_list, com.hyphenate.easeui.R.id.topbar_fragment, -1);

        // Only the ids listed here reach onClick. A new tile needs both an entry in this array and
        // a case below, or its taps are ignored.
        setClickableItems(new int[]{R.id.zixun_layout, R.id.yuyue_layout, R.id.zhuanzhen_layout, R.id.huizhen_layout, R.id.shipin_layout, R.id.yuyuejiancha_layout, R.id.dianzichufang_layout, R.id.yishengshequ_layout, R.id.huanzhe_layout, R.id.yunmenzhen_layout});
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void handle(View view, Object object) {
        if (view != null && view.getId() == com.hyphenate.easeui.R.id.left) {
            super.finish();
        }
    }

    /**
     * Reads no extras, so the screen looks the same however it is launched.
     */
    @Override
    public void resloveIntent(Intent intent) {
    }

    @Override
    public Object getInstanceParam(Object instance) {
        TopbarFragment.TopbarParam topbarParam = null;
        // The class must match exactly: only a TopbarFragment gets these settings, and any other
        // instance gets null.
        if (instance.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(com.hyphenate.easeui.R.layout.fragment_bar_top_1);
            param.setLeftId(com.hyphenate.easeui.R.drawable.ngr_entrysource_back_white);
            param.setText(getResources().getText(R.string.func_introduce).toString());
            topbarParam = param;
        }

        return topbarParam;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.zixun_layout:
                FunctionIntroduceActivity.start(this, MainIndex.INDEX_INQUERY, false);
                break;
            case R.id.yuyue_layout:
                FunctionIntroduceActivity.start(this, MainIndex.INDEX_APPOINMENT, false);
                break;
            case R.id.zhuanzhen_layout:
                FunctionIntroduceActivity.start(this, MainIndex.INDEX_TRANSFER, false);
                break;
            case R.id.huizhen_layout:
                // Loads a page packaged under the app's assets folder rather than one from the
                // network; the second argument is the page title.
                WebViewActivity.start(this, "file:///android_asset/html/guide.html",
                        "\u8fdc\u7a0b\u4f1a\u8bca\u64cd\u4f5c\u6307\u5bfc");
                break;
            case R.id.shipin_layout:
                FunctionIntroduceActivity.start(this, MainIndex.INDEX_VIDEO, false);
                break;
            case R.id.yuyuejiancha_layout:
                FunctionIntroduceActivity.start(this, MainIndex.INDEX_EXAMINATION, false);
                break;

            case R.id.dianzichufang_layout:
                FunctionIntroduceActivity.start(this, MainIndex.INDEX_ELECTRONIC, false);
                break;

            case R.id.yishengshequ_layout:
                FunctionIntroduceActivity.start(this, MainIndex.INDEX_FORUM, false);
                break;

            case R.id.huanzhe_layout:
                FunctionIntroduceActivity.start(this, MainIndex.INDEX_PATIENTMANAGER, false);
                break;

            // A second asset guide, from a different file; like the other guide it skips
            // FunctionIntroduceActivity.
            case R.id.yunmenzhen_layout:
                WebViewActivity.start(this, "file:///android_asset/html/remote_opt_guide.html",
                        "\u8fdc\u7a0b\u95e8\u8bca\u64cd\u4f5c\u6307\u5bfc");
                break;

        }
    }
}
