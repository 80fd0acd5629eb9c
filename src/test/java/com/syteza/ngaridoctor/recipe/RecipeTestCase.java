package com.syteza.ngaridoctor.recipe;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import com.syteza.ngaridoctor.start.AppTestCase;

/** Base of the prescription part's job tests: reaches a screen from the home tab's function grid. */
public abstract class RecipeTestCase extends AppTestCase {

    /** Logs in as the given user, waits for the home grid (answered from the data folder) and taps the item with the given link. */
    protected Activity openFromHomeGrid(String mobile, String boxLink) {
        server.setAnswer("eh.scratchableService", "getScratchableOfDoctor", null); // another class may have set one
        Activity home;
        if (mobile == null) {
            home = logInAsDoctor();
        } else {
            driver.launch();
            Activity login = driver.settle(5000);
            ((android.widget.EditText) login.findViewById(com.syteza.ngaridoctor.zlys.R.id.username)).setText(mobile);
            ((android.widget.EditText) login.findViewById(com.syteza.ngaridoctor.zlys.R.id.pwd)).setText("test1234");
            login.findViewById(com.syteza.ngaridoctor.zlys.R.id.login).performClick();
            home = driver.settle(5000);
        }
        awaitCall("eh.scratchableService", "getScratchableOfDoctor");
        View item = gridItem(home.getWindow().getDecorView(), boxLink);
        assertNotNull("home grid item " + boxLink, item);
        item.performClick();
        return driver.settle(3000);
    }

    /** Taps the view showing the given text in the dialog on screen. */
    protected void tapInDialog(String text) {
        View view = findView(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.TextView.class, text);
        assertNotNull("dialog button " + text, view);
        view.performClick();
        driver.idle(300);
    }

    /** Presses the key with the given code on the screen's dose keyboard (R.id.keyboard_view), as a finger would. */
    protected void pressKey(Activity screen, int code) {
        android.inputmethodservice.KeyboardView keyboard = (android.inputmethodservice.KeyboardView) screen.findViewById(com.syteza.ngaridoctor.zlys.R.id.keyboard_view);
        for (android.inputmethodservice.Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                float x = key.x + key.width / 2f + keyboard.getPaddingLeft(), y = key.y + key.height / 2f + keyboard.getPaddingTop();
                long t = android.os.SystemClock.uptimeMillis();
                keyboard.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                keyboard.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
                driver.idle(200);
                return;
            }
        }
        throw new AssertionError("no key " + (char) code);
    }

    @Override
    protected Activity openFromHomeGrid(String boxLink) {
        return openFromHomeGrid(null, boxLink);
    }

}
