/*
 * Resolves the title and message strings in the constructor, inflates ease_alert_dialog in
 * onCreate and wires the two buttons. Each button dismisses the dialog first and then reports true
 * (OK) or false (cancel) together with the caller's bundle to AlertDialogUser. Touching outside
 * cancels the dialog without calling onResult, since no cancel listener is set here.
 */
package com.hyphenate.easeui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hyphenate.easeui.R;

/**
 * A confirm dialog with a title, a message, OK and (optionally) cancel; the answer goes to AlertDialogUser with
 * the bundle it was given.
 */
public class EaseAlertDialog extends Dialog {

    public interface AlertDialogUser {
        /**
         * The bundle is the one given to the constructor, passed back unchanged and possibly null.
         */
        void onResult(boolean confirmed, Bundle bundle);
    }

    private final String title;
    private final String msg;
    private final Bundle bundle;
    private final AlertDialogUser user;
    private final boolean showCancel;

    public EaseAlertDialog(Context context, int titleRes, int msgRes, Bundle bundle, AlertDialogUser user, boolean showCancel) {
        super(context);
        // Both ids must be valid string resources; getString throws Resources.NotFoundException
        // for an unknown id, so a bad id fails when the dialog is built, not when it is shown.
        this.title = context.getString(titleRes);
        this.msg = context.getString(msgRes);
        this.bundle = bundle;
        this.user = user;
        this.showCancel = showCancel;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ease_alert_dialog);
        TextView titleView = (TextView) findViewById(R.id.title);
        TextView msgView = (TextView) findViewById(R.id.alert_message);
        Button okButton = (Button) findViewById(R.id.btn_ok);
        Button cancelButton = (Button) findViewById(R.id.btn_cancel);
        titleView.setText(title);
        msgView.setText(msg);
        // With showCancel false the cancel button is GONE, so onResult can only ever receive true;
        // back or an outside touch still closes the dialog with no result.
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the dialog is already closed when onResult
                // runs, even if onResult opens another dialog.
                dismiss();
                if (user != null) {
                    user.onResult(true, bundle);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (user != null) {
                    user.onResult(false, bundle);
                }
            }
        });
    }
}
