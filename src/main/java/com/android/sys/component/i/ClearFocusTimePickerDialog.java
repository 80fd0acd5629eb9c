/*
 * Time picker dialog that clears focus from its window's view tree before running the normal
 * button handling, and whose onStop does nothing.
 */
package com.android.sys.component.i;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ClearFocusTimePickerDialog extends TimePickerDialog {

    public ClearFocusTimePickerDialog(Context context, OnTimeSetListener callBack,
                                      int hourOfDay, int minute, boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cast assumes the dialog passed in is this dialog. Focus is cleared before
        // super.onClick so it is gone before the base class handles the button.
        ClearFocusTimePickerDialog p = (ClearFocusTimePickerDialog) dialog;
        p.getWindow().getDecorView().clearFocus();
        super.onClick(dialog, which);
    }

    /**
     * Intentionally skips the default onStop handling of TimePickerDialog.
     */
    @Override
    protected void onStop() {

    }
}
