package com.syteza.ngaridoctor.transfer;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syteza.ngaridoctor.start.AppTestCase;

/** Base of the referral part's job tests: reaches a screen from the home tab's function grid. */
public abstract class ReferralTestCase extends AppTestCase {

    /** Logs in, waits for the home grid and taps the item whose link is the given code; returns the screen reached. */
    protected Activity openFromHomeGrid(String boxLink) {
        Activity home = logInAsDoctor();
        awaitCall("eh.scratchableService", "getScratchableOfDoctor");
        View item = gridItem(home.getWindow().getDecorView(), boxLink);
        assertNotNull("home grid item " + boxLink, item);
        item.performClick();
        return driver.settle(3000);
    }

    /** Taps the row of the list on screen that shows the given text; returns the screen reached. */
    protected Activity tapRowWithText(String text) {
        View view = findText(driver.current().getWindow().getDecorView(), text);
        assertNotNull("row with " + text, view);
        View row = view;
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return driver.settle(3000);
    }

    /** Taps the view with the given id inside the list row that shows the given text; returns the screen reached. */
    protected Activity tapInRowWithText(String text, int id) {
        View view = findText(driver.current().getWindow().getDecorView(), text);
        assertNotNull("row with " + text, view);
        View row = view;
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        row.findViewById(id).performClick();
        return driver.settle(3000);
    }

    /** Taps the visible view showing the given text (a tab title, a button). */
    protected void tapText(String text) {
        View view = findText(driver.current().getWindow().getDecorView(), text);
        assertNotNull("view with " + text, view);
        view.performClick();
        driver.idle(500);
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

}
