/*
 * Hosts a web page for the link passed from the welcome event image, under a top bar whose title
 * follows the page title. start builds the intent carrying "link"; onCreate reads it, wires a page
 * callback and loads it. Back, from either the system key or the top bar's left button, first goes
 * through jumpToHome and then lets the web fragment handle the back step. jumpToHome acts only
 * once the web view has no history left: it opens HomeActivity when a mobile number and password
 * are stored, and the login screen otherwise.
 */
package com.syteza.ngaridoctor.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.webview.SysWebViewFragment;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.zlys.R;

/**
 * Description :启动页跳转
 */
public class EventJumpActivity extends SysFragmentActivity {

    private SysWebViewFragment webViewFragment;
    private String             link;
    private String             cachedTitle;

    /**
     * newStack adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the caller's context is
     * not an activity.
     */
    public static void start(Context context, boolean newStack, String link) {
        Intent intent = new Intent(context, EventJumpActivity.class);
        if (newStack) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("link", link);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle, R.layout.activity_event_jump, com.hyphenate.easeui.R.id.topbar_fragment, -1);
        link = getIntent().getStringExtra("link");
        webViewFragment = (SysWebViewFragment) mFragmentManager.findFragmentById(com.hyphenate.easeui.R.id.webview_fragment);
        webViewFragment.setCallback(new SysWebViewFragment.PageCallback() {
            @Override
            public void onError() {

            }

            @Override
            public void onTitleReceived(String title) {
                // The page title is copied into the top bar only while cachedTitle is empty.
                if (StringUtils.isEmpty(cachedTitle)) {
                    ((TopbarFragment) mFragmentTopBar).setTitle(title);
                }
            }
        });
        webViewFragment.loadUrl(link);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void handle(View v, Object object) {
        if (v != null) {
            int id = v.getId();
            if (id == com.hyphenate.easeui.R.id.left) {
                jumpToHome();
                webViewFragment.handleBack();
            }

        }
    }

    @Override
    public void onBackPressed() {
        jumpToHome();
        webViewFragment.handleBack();
    }

    private void jumpToHome(){
        // Checked before handleBack runs, so home or login opens only when back is pressed on the
        // first page of the web history.
        if (!webViewFragment.canGoBack()) {
            String mobile = LoginManager.getInstance().getMobile();
            String pwd = LoginManager.getInstance().getPassword();
            if (!StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(pwd)) {
                HomeActivity.start(getActivity());
            }else {
                LoginManager.getInstance().openLogin();
            }
        }
    }

    @Override
    public Object getInstanceParam(Object obj) {
        // Only the top bar fragment gets parameters, a layout and a white back icon for its left
        // button; any other fragment gets null.
        if (obj.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam topbarParam = new TopbarFragment.TopbarParam();
            topbarParam.setLayoutId(com.hyphenate.easeui.R.layout.fragment_bar_top_1);
            topbarParam.setLeftId(com.hyphenate.easeui.R.drawable.ngr_entrysource_back_white);
            return topbarParam;
        }
        return null;
    }

    @Override
    public void resloveIntent(Intent intent) {

    }
}
