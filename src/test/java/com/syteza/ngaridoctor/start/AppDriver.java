package com.syteza.ngaridoctor.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as a device would under Robolectric: starts the launcher, lets time pass on the main
 * looper, and starts each activity that the app asks for, as the system would.
 */
public class AppDriver {

    private Activity current;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private ShadowActivity.PermissionsRequest answered;
    private final Deque<Intent> pending = new ArrayDeque<>();

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity that the manifest names as launcher. */
    public Activity launch() {
        System.setProperty("robolectric.bindRealServices", "true"); // a bound service is created and bound as the system would
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && clearTop(cls, intent)) {
                return current;
            }
            if (current != null && !current.isFinishing()) {
                stack.get(stack.size() - 1).pause().stop();
            } else if (current != null && !current.isDestroyed()) {
                stack.remove(stack.size() - 1).pause().stop().destroy(); // finished: the system destroys it
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            stack.add(controller);
            current = controller.get();
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP with an instance of cls on the stack: the screens above it are
     * destroyed; with SINGLE_TOP it gets the intent and comes back (true), else it is destroyed too.
     */
    private boolean clearTop(Class<? extends Activity> cls, Intent intent) {
        int i = stack.size() - 1;
        while (i >= 0 && stack.get(i).get().getClass() != cls) i--;
        if (i < 0) return false;
        while (stack.size() > i + 1) {
            ActivityController<? extends Activity> above = stack.remove(stack.size() - 1);
            if (above.get() == current && !current.isFinishing()) above.pause();
            above.stop().destroy();
        }
        current = stack.get(i).get();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            stack.get(i).newIntent(intent).restart().resume();
            return true;
        }
        stack.remove(i).destroy();
        current = stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
        return false;
    }

    /**
     * Lets the main looper run for the given time, then follows every activity started meanwhile,
     * until none is left to start; returns the activity on top.
     */
    public Activity settle(long millis) {
        for (int round = 0; round < 20; round++) {
            idle(millis);
            grantRequestedPermissions();
            startServices();
            Intent next = nextStarted();
            if (next != null && next.getComponent() != null) {
                start(next);
            } else if (current.isFinishing() && stack.size() > 1) {
                back();
            } else {
                return current;
            }
        }
        return current;
    }

    /** Starts the services that the app asked for, as the system would. */
    private void startServices() {
        int id = 0;
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, intent).create().startCommand(0, ++id);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Answers a permission request of the current screen as a user who allows it. */
    private void grantRequestedPermissions() {
        ShadowActivity.PermissionsRequest request = current == null ? null : shadowOf(current).getLastRequestedPermission();
        if (request == null || request == answered) return;
        answered = request;
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle(200);
    }

    public void idle(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + Math.max(millis, 200) * 4;
        for (long passed = 0; passed < millis; passed += 100) {
            looper.idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5); // background threads (network) get their turn
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (System.currentTimeMillis() > end) break;
        }
        looper.idle();
    }

    /** Destroys the finishing top screen and resumes the one beneath, as the system would. */
    private void back() {
        Activity top = stack.remove(stack.size() - 1).pause().stop().destroy().get();
        ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
        current = below.get();
        try { // a screen started for a result hands it to the one that started it
            shadowOf(current).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        } catch (RuntimeException e) {
            if (!String.valueOf(e.getMessage()).startsWith("No intent matches")) throw e; // not started for a result
        }
        if (!current.isFinishing()) {
            below.restart().resume();
        }
    }

    /** The activity started first of those not yet started: Robolectric hands out the latest first. */
    private Intent nextStarted() {
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) started.add(0, next);
        pending.addAll(started);
        return pending.poll();
    }

    public Activity current() {
        return current;
    }

    /** The texts of the visible text views of the current screen, in layout order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        if (current != null) {
            collect(current.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
            else if (hint != null && hint.length() > 0) texts.add("[" + hint + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** The text of the latest toast; the app's toasts carry their text in a view of their own. */
    public String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        List<String> texts = new ArrayList<>();
        if (toast.getView() != null) collect(toast.getView(), texts);
        return texts.isEmpty() ? ShadowToast.getTextOfLatestToast() : texts.get(0);
    }

    /** The texts of the dialog on screen (the latest shown, if still showing); empty if none. */
    public List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Draws the current window into a PNG file. */
    public File screenshot(File file) throws IOException {
        View root = current.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
