package com.syteza.ngaridoctor.start;

import java.io.File;
import java.io.IOException;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.syteza.ngaridoctor.http.model.ActionItem;
import com.syteza.ngaridoctor.user.UserLoginActivity;
import com.syteza.ngaridoctor.zlys.R;

import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;

import standin.ServerStandIn;

/**
 * Base of the job tests: the app runs under Robolectric against the server stand-in, which answers
 * from the tests' own data folder (src/test/server-data) and from the answers a test sets.
 */
@RunWith(FreshAppRunner.class)
public abstract class AppTestCase {

    protected static ServerStandIn server;

    protected final AppDriver driver = new AppDriver();

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = ServerStandIn.start(new File("src/test/server-data"));
            System.setProperty("ngr.host", server.baseUrl());
            System.setProperty("ngr.rtc", server.rtcUrl());
            System.setProperty("fm.host", "http://127.0.0.1:" + server.port());
        }
    }

    @Before
    public void clearServerLog() {
        server.clearRequests();
    }

    /** Starts the app from the launcher and logs in on its login screen as the stand-in's doctor; returns the screen reached. */
    protected Activity logInAsDoctor() {
        return logInAs("13800000001");
    }

    /** As logInAsDoctor, as another of the stand-in's users (src/test/server-data/users.json, password test1234). */
    protected Activity logInAs(String mobile) {
        driver.launch();
        Activity login = driver.settle(5000);
        ((EditText) login.findViewById(R.id.username)).setText(mobile);
        ((EditText) login.findViewById(R.id.pwd)).setText("test1234");
        login.findViewById(R.id.login).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && server.requests().stream()
                .noneMatch(r -> r.path.endsWith("logon/login") && r.response != null)) {
            driver.idle(100);
            pause(20);
        }
        Activity screen = driver.settle(5000);
        // the app reads the answer on a network thread, which a loaded machine may hold past that settle
        for (end = System.currentTimeMillis() + 10000; screen instanceof UserLoginActivity
                && System.currentTimeMillis() < end; pause(50)) {
            screen = driver.settle(500);
        }
        return screen;
    }

    /**
     * Logs in, waits for the home grid and taps the item whose link is the given code (on the "more"
     * screen, code -1, when the home grid does not show it); returns the screen reached.
     */
    protected Activity openFromHomeGrid(String boxLink) {
        Activity home = logInAsDoctor();
        awaitCall("eh.scratchableService", "getScratchableOfDoctor");
        View item = gridItem(home.getWindow().getDecorView(), boxLink);
        if (item == null && gridItem(home.getWindow().getDecorView(), "-1") != null) {
            gridItem(home.getWindow().getDecorView(), "-1").performClick();
            item = gridItem(driver.settle(3000).getWindow().getDecorView(), boxLink);
        }
        assertNotNull("home grid item " + boxLink, item);
        item.performClick();
        return driver.settle(3000);
    }

    /**
     * Logs in and taps, in the message tab's system messages, the one message the stand-in answers:
     * of the given business type and id, with the given title; returns the screen reached.
     */
    protected Activity openSystemMessage(int bussType, String bussTypeText, String title, String content, int bussId) {
        server.setAnswer("eh.sessionDetail", "querySessionDetail", "{\"code\":200,\"msg\":\"\",\"body\":[{\"sessionDetailId\":7200,"
                + "\"sessionId\":501,\"talkerType\":0,\"talkerId\":0,\"talkerName\":\"系统\",\"postTime\":\"2026-12-16 18:20:00\",\"message\":"
                + "\"{\\\"msgType\\\":\\\"1\\\",\\\"articles\\\":[{\\\"bussType\\\":" + bussType + ",\\\"bussTypeText\\\":\\\"" + bussTypeText + "\\\","
                + "\\\"title\\\":\\\"" + title + "\\\",\\\"content\\\":\\\"" + content + "\\\",\\\"url\\\":\\\"\\\",\\\"expert\\\":0,"
                + "\\\"subTitle\\\":\\\"\\\",\\\"bussId\\\":" + bussId + "}]}\"}]}");
        try {
            com.syteza.ngaridoctor.home.HomeActivity home = (com.syteza.ngaridoctor.home.HomeActivity) logInAsDoctor();
            home.selectTab(com.syteza.ngaridoctor.home.HomeActivity.TAB_MESSAGE);
            awaitCall("eh.session", "querySessionList");
            tapText(home, "系统消息");
            driver.settle(1000);
            awaitCall("eh.sessionDetail", "querySessionDetail");
            tapText(title);
            return driver.settle(2000);
        } finally {
            server.setAnswer("eh.sessionDetail", "querySessionDetail", null);
        }
    }

    /** The first visible view of the given type (showing exactly the given text, unless null) under root; null if none. */
    protected static View findView(View view, Class<?> type, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(view) && (text == null || (view instanceof TextView && text.contentEquals(((TextView) view).getText())))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findView(group.getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Asserts that the current screen shows the label word in the same row as the value. */
    protected void assertBeside(String label, String value) {
        View root = driver.current().getWindow().getDecorView();
        View word = findView(root, TextView.class, label);
        assertNotNull(label + " label", word);
        org.junit.Assert.assertEquals(label, word.getParent(), findView(root, TextView.class, value).getParent());
    }

    /** Clicks the visible text view on the screen showing exactly the given text, or its nearest clickable parent. */
    protected static void tapText(Activity screen, String text) {
        View view = findView(screen.getWindow().getDecorView(), TextView.class, text);
        assertNotNull("view with " + text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    /**
     * Touches the screen where the given view shows, at its centre, as a finger does: the touch goes
     * to whatever view lies there (not to the given one's listener); then lets the app run a little.
     */
    protected void touch(View shown) {
        assertNotNull("view to touch", shown);
        org.junit.Assert.assertTrue("view to touch has a size", shown.getWidth() > 0 && shown.getHeight() > 0);
        int[] at = new int[2];
        shown.getLocationInWindow(at);
        float x = at[0] + shown.getWidth() / 2f, y = at[1] + shown.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
            shown.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        driver.idle(500);
    }

    /** As touch, where the visible text view showing exactly the given text is. */
    protected void touchText(String text) {
        touch(findView(driver.current().getWindow().getDecorView(), TextView.class, text));
    }

    /** As tapText on the current screen (a tab title, a button), then lets the app run a little. */
    protected void tapText(String text) {
        tapText(driver.current(), text);
        driver.idle(500);
    }

    /** Taps the row of the list on screen that shows the given text; returns the screen reached. */
    protected Activity tapRowWithText(String text) {
        View row = rowWithText(text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return driver.settle(3000);
    }

    /** Taps the view with the given id inside the list row that shows the given text; returns the screen reached. */
    protected Activity tapInRowWithText(String text, int id) {
        rowWithText(text).findViewById(id).performClick();
        return driver.settle(3000);
    }

    /** Taps the view with the given id that holds the visible text (a recycler row's clickable part); returns the screen reached. */
    protected Activity tapAroundText(String text, int id) {
        View view = findView(driver.current().getWindow().getDecorView(), TextView.class, text);
        assertNotNull("view with " + text, view);
        while (view.getId() != id) view = (View) view.getParent();
        view.performClick();
        return driver.settle(3000);
    }

    /** Taps the button of the dialog on screen that shows the given word. */
    protected void tapDialogButton(String text) {
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        for (int which = -3; which <= -1; which++) { // BUTTON_NEUTRAL, BUTTON_NEGATIVE, BUTTON_POSITIVE
            if (dialog.getButton(which) != null && text.contentEquals(dialog.getButton(which).getText())) {
                dialog.getButton(which).performClick();
                driver.idle(300);
                return;
            }
        }
        throw new AssertionError("dialog button " + text);
    }

    private View rowWithText(String text) {
        View row = findView(driver.current().getWindow().getDecorView(), TextView.class, text);
        assertNotNull("row with " + text, row);
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        return row;
    }

    /** Taps the n-th action (0 first) of the current screen's action bar, then lets the app run a little. */
    protected void tapAction(int index) {
        java.util.List<View> actions = new java.util.ArrayList<>();
        collectActions(driver.current().getWindow().getDecorView(), actions);
        actions.get(index).performClick();
        driver.idle(500);
    }

    private static void collectActions(View view, java.util.List<View> actions) {
        if (view.getTag() instanceof com.android.sys.component.hintview.ActionbarFrameLayout.ActionItem2) actions.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectActions(((ViewGroup) view).getChildAt(i), actions);
        }
    }

    /**
     * Taps the form's "初步诊断", types the given text into the diagnosis picker, waits for the
     * given eh.diseasService search and picks the row showing the given diagnosis; returns the screen reached.
     */
    protected Activity pickDiagnosis(String search, String method, String diagnosis) {
        tapText("初步诊断");
        driver.settle(2000);
        ((EditText) driver.current().findViewById(R.id.edtsearchcontent)).setText(search);
        awaitCall("eh.diseasService", method);
        return tapRowWithText(diagnosis);
    }

    /**
     * On a forgotten-password screen whose code was sent: types a wrong code, goes on to the reset screen
     * of the given class and sets a new password there, which the server refuses for that code. Checks
     * that the typed code went with it and that the refusal shows; returns the reset screen.
     */
    protected Activity resetWithRefusedCode(Activity forget, Class<? extends Activity> resetScreen) {
        ((EditText) forget.findViewById(R.id.validate_code)).setText("000000");
        forget.findViewById(R.id.next_step).performClick();
        Activity reset = driver.settle(1000);
        org.junit.Assert.assertEquals(resetScreen, reset.getClass());
        server.setAnswer("eh.changePwdService", "doChangePwd2", "{\"code\":609,\"msg\":\"验证码错误\",\"body\":null}");
        ((EditText) reset.findViewById(R.id.pwd)).setText("test1234");
        reset.findViewById(R.id.next_step).performClick();
        awaitCall("eh.changePwdService", "doChangePwd2");
        server.setAnswer("eh.changePwdService", "doChangePwd2", null);
        org.junit.Assert.assertEquals("000000", server.requests("eh.changePwdService", "doChangePwd2").get(0).args.get(2).asText());
        org.junit.Assert.assertEquals(reset.getString(R.string.pwd_reset_fail), driver.lastToast());
        return reset;
    }

    /** A version's second start asks for a rating over the home screen: answers "以后再说"; returns the screen beneath. */
    protected Activity declineRatingPrompt() {
        org.junit.Assert.assertEquals(com.syteza.ngaridoctor.other.MarkActivity.class, driver.settle(5000).getClass());
        tapText("以后再说");
        return driver.settle(2000);
    }

    /** On the patient picker: taps a used patient by name and confirms it; returns the screen reached (the form). */
    protected Activity pickUsedPatient(String name) {
        awaitCall("eh.operationRecords", "findUsedPatients");
        tapText(name);
        driver.settle(2000);
        tapText("确定");
        awaitCall("eh.patientService", "updateBussNameWithSign");
        return driver.settle(2000);
    }

    /** The home grid's entry (a view tagged with its ActionItem) for the given action code; null if none. */
    protected static View gridItem(View view, String boxLink) {
        if (view.getTag() instanceof ActionItem && boxLink.equals(((ActionItem) view.getTag()).boxLink)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = gridItem(group.getChildAt(i), boxLink);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Lets the app run until the stand-in has answered the given call (up to 10 s), then a little
     * longer in real time, so that the answer reaches the screen.
     */
    protected void awaitCall(String serviceId, String method) {
        awaitCalls(serviceId, method, 1);
    }

    /** As awaitCall, until the stand-in has answered the call the given number of times. */
    protected void awaitCalls(String serviceId, String method, int count) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && server.requests(serviceId, method).stream()
                .filter(r -> r.response != null).count() < count) {
            driver.idle(100);
            pause(20);
        }
        for (int i = 0; i < 10; i++) {
            driver.idle(100);
            pause(30);
        }
    }

    /** As awaitCall, for a request to a plain path (a GET such as "/api.php/App/getArticle"). */
    protected void awaitPath(String path) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && server.requests().stream()
                .noneMatch(r -> r.path.equals(path) && r.response != null)) {
            driver.idle(100);
            pause(20);
        }
        for (int i = 0; i < 10; i++) {
            driver.idle(100);
            pause(30);
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
