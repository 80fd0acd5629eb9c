/*
 * Shows a dialog with three text buttons (select, create, cancel) from its own layout and forwards
 * each of their clicks unchanged to the listener given to the constructor, which tells the buttons
 * apart by the clicked view; the dialog never dismisses itself.
 */
package com.syteza.ngaridoctor.patient.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syteza.ngaridoctor.patient.R;

public class CreateModelDialog extends Dialog implements View.OnClickListener {
    private TextView selectButton;
    private TextView createButton;
    private TextView cancelButton;
    private int theme;
    private Context context;

    public CreateModelDialog(Context context, int theme, OnDialogClickListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.theme = theme;
    }


    public interface OnDialogClickListener {
        void onClick(View view);
    }

    OnDialogClickListener listener;

    @Override
    public void onClick(View v) {
        listener.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ngr_patient_view_create_model_dialog);
        selectButton = (TextView) findViewById(R.id.tv_select);
        createButton = (TextView) findViewById(R.id.tv_create);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        selectButton.setOnClickListener(this);
        createButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Writes into views that onCreate looks up, so call it only after the dialog has been created,
     * for example after show(); the cancel label stays as the layout sets it.
     */
    public void setButtonTexts(String select, String create) {
        selectButton.setText(select);
        createButton.setText(create);
    }


}
