/*
 * Date picker dialog whose onStop override is empty, so the parent's onStop work is skipped
 * whenever the dialog stops.
 */
package com.android.sys.component.b;

import android.app.DatePickerDialog;
import android.content.Context;

public class DateSetDialog extends DatePickerDialog {

    public DateSetDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    @Override
    protected void onStop() {

    }

}
