/*
 * Hosts the five home tabs under a radio button bar and switches between them. Every switch,
 * whether from the intent, saved state, a new intent or a PageIndex event, goes through selectTab,
 * which checks a button; the bar's listener then calls showTab, which hides the other tabs and
 * adds or shows the chosen fragment. Fragments are tagged by index so the fragment manager can
 * hand them back after the activity is re-created. The activity also listens on EventBus, starts a
 * notification service and watches for screenshots, undoing the registrations in onDestroy.
 */
package com.syteza.ngaridoctor.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.event.PageIndex;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.other.NotificationMainService;
import com.syteza.ngaridoctor.other.ScreenShotActivity;
import com.syteza.ngaridoctor.update.UpdateChecker;
import com.syteza.ngaridoctor.zlys.R;
import com.ypy.eventbus.EventBus;

import java.io.Serializable;

/**
 * 首页：工作台、消息、患者、资讯、我的 五个页签
 * <p/>
 * The tab to show comes from the "index" extra (as sent to /main/home) or a PageIndex event;
 * 0 = workbench, 1 = messages, 2 = patients, 3 = me, 4 = articles (/article/articlelist). Each
 * tab's fragment is made when first shown and then only hidden and shown again.
 */
@Route(path = "/main/home")
public class HomeActivity extends SysFragmentActivity {

    /**
     * Each tab constant is also its position in TAB_BUTTONS and tabs.
     */
    public static final String KEY_INDEX = "index";
    public static final int TAB_MAIN = 0;
    public static final int TAB_MESSAGE = 1;
    public static final int TAB_PATIENT = 2;
    public static final int TAB_ME = 3;
    public static final int TAB_INFORMATION = 4;
    /**
     * The prefix plus the index tags each fragment, e.g. "home_tab_2" for the patient tab.
     */
    private static final String TAG_PREFIX = "home_tab_";
    private static final int[] TAB_BUTTONS = {R.id.home_tab_main, R.id.home_tab_message,
            R.id.home_tab_patient, R.id.home_tab_me, R.id.home_tab_information};

    /**
     * Posted once the start-up prompts (update check, rating prompt) are over, so that the home
     * screen may offer what waits for the doctor.
     */
    public static class CouldGetGift implements Serializable {
    }

    /**
     * An entry stays null until its tab is first shown.
     */
    private final Fragment[] tabs = new Fragment[TAB_BUTTONS.length];
    private RadioGroup tabBar;
    /**
     * -1 means no tab is shown yet, so the first showTab never returns early.
     */
    private int currentIndex = -1;
    private ContentObserver screenShotObserver;

    public static void start(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_home, -1, -1);
        for (int i = 0; i < tabs.length; i++) {
            // After a re-creation the fragment manager still holds the tabs made before.
            tabs[i] = mFragmentManager.findFragmentByTag(TAG_PREFIX + i);
        }
        tabBar = (RadioGroup) findViewById(R.id.home_tab_bar);
        tabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < TAB_BUTTONS.length; i++) {
                    if (TAB_BUTTONS[i] == checkedId) {
                        showTab(i);
                        return;
                    }
                }
            }
        });
        // The saved index wins over the launching intent, so a re-created screen comes back on the
        // tab it showed.
        int index = savedInstanceState != null ? savedInstanceState.getInt(KEY_INDEX, TAB_MAIN)
                : getIntent().getIntExtra(KEY_INDEX, TAB_MAIN);
        selectTab(index);
        EventBus.getDefault().register(this);
        UpdateChecker.checkUpdate(this);
        // 常驻通知栏；截屏后可反馈或分享
        startService(new Intent(this, NotificationMainService.class));
        // The observer is kept so onDestroy can unregister it.
        screenShotObserver = ScreenShotActivity.watch(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls then see the new extras.
        setIntent(intent);
        // Without an index extra the current tab is kept.
        if (intent.hasExtra(KEY_INDEX)) {
            selectTab(intent.getIntExtra(KEY_INDEX, TAB_MAIN));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_INDEX, currentIndex);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Unregisters the observer registered in onCreate so the resolver does not keep this
        // activity.
        getContentResolver().unregisterContentObserver(screenShotObserver);
        super.onDestroy();
    }

    /**
     * Checks the tab's button; the button's listener then shows the tab.
     */
    public void selectTab(int index) {
        // Any index outside 0..4 falls back to the workbench, e.g. 7 gives 0.
        if (index < 0 || index >= TAB_BUTTONS.length) {
            index = TAB_MAIN;
        }
        // Checking the button already checked raises no change event, so the tab is shown
        // directly.
        if (tabBar.getCheckedRadioButtonId() == TAB_BUTTONS[index]) {
            showTab(index);
        } else {
            tabBar.check(TAB_BUTTONS[index]);
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    private void showTab(int index) {
        // Nothing to do when the tab is already visible.
        if (index == currentIndex && tabs[index] != null && !tabs[index].isHidden()) {
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Hides every other visible tab in the same transaction as the show.
        for (int i = 0; i < tabs.length; i++) {
            if (i != index && tabs[i] != null && !tabs[i].isHidden()) {
                transaction.hide(tabs[i]);
            }
        }
        if (tabs[index] == null) {
            tabs[index] = newTab(index);
            transaction.add(R.id.home_container, tabs[index], TAG_PREFIX + index);
        } else {
            transaction.show(tabs[index]);
        }
        // Allows the commit even after the state was saved, at the cost that this change may be
        // lost.
        transaction.commitAllowingStateLoss();
        currentIndex = index;
    }

    private Fragment newTab(int index) {
        switch (index) {
            case TAB_MESSAGE:
                return new MessageListActivity();
            case TAB_PATIENT:
                return new PatientHomeActivity();
            case TAB_ME:
                return new MeActivity();
            case TAB_INFORMATION:
                // The articles tab comes from the router by path rather than being built here.
                return (Fragment) ARouter.getInstance().build("/article/articlelist").navigation();
            case TAB_MAIN:
            // selectTab clamps the index, so the default only covers an unexpected value reaching
            // showTab.
            default:
                return new MainFragment();
        }
    }

    /**
     * The event's index goes through the same clamping and button check as any other switch.
     */
    public void onEventMainThread(PageIndex event) {
        selectTab(event.index);
    }

    /**
     * The session has ended (LoginManager.openLogin while logged-in screens are open): back to
     * the login screen, on a task of its own.
     */
    public void onEventMainThread(LoginManager.LoginRequiredEvent event) {
        ARouter.getInstance().build("/logon/login")
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .navigation(this);
        // The login screen runs on its own cleared task, so this activity finishes too.
        finish();
    }
}
