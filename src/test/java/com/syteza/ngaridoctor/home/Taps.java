package com.syteza.ngaridoctor.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

/** Taps on a screen as a user does: on the shown text, through the view that takes the tap. */
public final class Taps {

    private Taps() {
    }

    /** Clicks the visible text view showing exactly the given text, or its nearest clickable parent. */
    public static void tapText(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no view shows " + text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            ViewParent parent = view.getParent();
            view = (View) parent;
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
