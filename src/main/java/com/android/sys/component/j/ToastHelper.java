/*
 * Shows toasts built from a custom layout and hides each one with its own Timer after the chosen
 * time. It also skips a new toast whose text equals one still showing. Every overload ends in
 * showInContext, either directly or through show(CharSequence, int), which uses the application
 * context from AppBootstrap; resource overloads first turn the id into text. The only shared state
 * is lastMessage, which is set when a toast is shown and cleared by that toast's timer.
 */
package com.android.sys.component.j;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.utils.StringUtils;
import com.android.syslib.R;
import com.syteza.ngaridoctor.AppBootstrap;

import java.util.Timer;
import java.util.TimerTask;

public class ToastHelper {

    /**
     * Holds the text of the most recent toast still on screen, or null. It is volatile so the
     * timer thread's reset is visible to callers.
     */
    private static volatile String lastMessage;

    public static void show(final CharSequence message, final int duration) {
        ToastHelper.showInContext(AppBootstrap.getInstance().getContext(), message, duration);
    }

    public static void showInContext(final Context context, final CharSequence message, final int duration) {
        final View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast_rootview, null);
        final Toast toast = new Toast(context);
        toast.setView(toastRoot);

        final TextView tv = (TextView) (toastRoot.findViewById(R.id.TextViewInfo));
        // If the layout lacks the TextViewInfo view, nothing is shown and no timer starts.
        if (tv == null) {
            return;
        }

        // The toast always gets the long system duration, and the timer below cancels it after
        // showTime to apply the requested time.
        toast.setDuration(Toast.LENGTH_LONG);
        tv.setText(message);

        // Toast duration constants map to milliseconds; any other value is taken as milliseconds
        int showTime = duration;
        // LENGTH_SHORT and LENGTH_LONG are 0 and 1, so a requested 0 or 1 ms is read as one of
        // these constants.
        if (duration == Toast.LENGTH_LONG) {
            showTime = 3500;
        } else if (duration == Toast.LENGTH_SHORT) {
            showTime = 2000;
        }
        // Text equal to a toast still showing returns here, before show(), so repeated calls in
        // quick succession produce a single toast. A null message is never recorded and so never
        // suppresses another.
        if (!StringUtils.isEmpty(lastMessage) && message != null && lastMessage.equals(message.toString())) {
            return;
        }
        if (message != null) {
            ToastHelper.lastMessage = message.toString();
        }
        toast.show();

        final Timer timer = new Timer();
        // Each call gets its own Timer thread, and cancelling the timer after its single run lets
        // that thread end.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                synchronized (ToastHelper.class) {
                    // lastMessage is cleared only when it still equals this text, so an older
                    // timer that fires later keeps a newer toast's record.
                    if (message != null && message.toString().equals(lastMessage)) {
                        lastMessage = null;
                    }
                }
                timer.cancel();
            }
        }, showTime);
    }

    public static void showResourceInContext(final Context context, final int id, final int duration) throws Resources.NotFoundException {
        // Resources.getText throws NotFoundException for an unknown id, and the exception passes
        // on to the caller.
        ToastHelper.show(AppBootstrap.getInstance().getContext().getResources().getText(id), duration);
    }

    public static void showResource(final int id, final int duration) throws Resources.NotFoundException {
        ToastHelper.show(AppBootstrap.getInstance().getContext().getResources().getText(id), duration);
    }

    public static void showLong(final String message) {
        ToastHelper.show(message, Toast.LENGTH_LONG);
    }

    public static void showShort(final String message) {
        ToastHelper.show(message, Toast.LENGTH_SHORT);
    }

    public static void showShortResource(final int resource) {
        // toString drops any styling spans from the resource text before it is shown.
        ToastHelper.showShort(AppBootstrap.getInstance().getContext().getResources().getText(resource).toString());
    }

    public static void show(final CharSequence message) {
        ToastHelper.show(message, Toast.LENGTH_SHORT);
    }

    public static void show(final int resId) {
        ToastHelper.showResource(resId, Toast.LENGTH_SHORT);
    }

    public static void show(final int resId, final int duration) {
        ToastHelper.showResource(resId, duration);
    }

    public static void show(final Context context, final int resId, final int duration) {
        ToastHelper.showResource(resId, duration);
    }

    public static void show(final Context context, final CharSequence message, final int duration) {
        ToastHelper.show(message, duration);
    }

    public static void show(final CharSequence message, final Context context) {
        ToastHelper.showInContext(context, message, Toast.LENGTH_SHORT);
    }

    public static void showRes(final Context context, final int resId, final int duration) {
        ToastHelper.showResource(resId, duration);
    }

    public static void showText(final CharSequence message) {
        ToastHelper.show(message, Toast.LENGTH_SHORT);
    }

    public static void showText(final CharSequence message, final int duration) {
        ToastHelper.show(message, duration);
    }

    public static void showMessage(final CharSequence message) {
        ToastHelper.show(message, Toast.LENGTH_SHORT);
    }

    public static void showToast(final CharSequence message) {
        ToastHelper.show(message, Toast.LENGTH_SHORT);
    }

    public static void showToast(final Context context, final int resId, final int duration) {
        ToastHelper.showResource(resId, duration);
    }

    public static void showShort(final CharSequence message, final int duration) {
        ToastHelper.show(message, duration);
    }

    public static void showShort(final CharSequence message) {
        ToastHelper.show(message, Toast.LENGTH_SHORT);
    }

    public static void showLong(final CharSequence message) {
        ToastHelper.show(message, Toast.LENGTH_LONG);
    }

}
