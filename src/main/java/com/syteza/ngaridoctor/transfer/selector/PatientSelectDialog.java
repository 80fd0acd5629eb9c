/*
 * Shows a dialog that lists several DoctorFoundPatient matches as single-choice rows and reports
 * the choice to a PatientSelectListener. showPatients preselects the first item, limits the list
 * height, creates and shows the dialog, and wires the cancel, confirm and row-click handlers. Both
 * button handlers call the listener directly, so setListener must be called before a button is
 * clicked. showIfHidden needs showPatients to have created the dialog first. The choice lives both
 * in selectedPatient and in each patient's check flag, which the adapter reads when drawing rows.
 */
package com.syteza.ngaridoctor.transfer.selector;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sys.component.adapter.ItemListAdapter;
import com.android.sys.component.adapter.ViewFinder;
import com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder;
import com.syteza.ngaridoctor.http.response_legency.DoctorFoundPatient;
import com.syteza.ngaridoctor.resources.R;

import java.util.ArrayList;

/**多个患者时选择不同的患者
 */
public class PatientSelectDialog {
    Context context;
    PatientSelectListener listener;
    /**
     * The item that confirm passes to onSure; it follows the last tapped row.
     */
    DoctorFoundPatient selectedPatient;
    Dialog dialog;
    public PatientSelectDialog(Context context) {
        this.context = context;
    }



    public void showPatients(final ArrayList<DoctorFoundPatient> items) {
        // An empty list returns before any dialog is created, so dialog stays null.
        if (items.isEmpty()) {
            return;
        } else {
            // The first item starts checked and selected, so confirming without a tap returns it.
            items.get(0).patient.setCheck(true);
            selectedPatient = items.get(0);
        }
        final AlertDialogBuilder builderdialog = new AlertDialogBuilder(context);
        View dialogView = View.inflate(context, R.layout.ngr_appoint_dialog_select_patient, null);
        TextView tvCancle = (TextView) dialogView.findViewById(R.id.tv_cancle);
        TextView tvSure = (TextView) dialogView.findViewById(R.id.tv_sure);
        ListView rvPatient = (ListView) dialogView.findViewById(R.id.rv_patientinfo);
        // Lists longer than four rows are capped at four row heights and scroll. If space_140
        // resolves to 140 px, five or more items give a 560 px list.
        if (items.size() > 4) {
            int rowHeight = context.getResources().getDimensionPixelOffset(R.dimen.space_140);
            // The cast expects the ListView to sit directly inside a LinearLayout in the dialog
            // layout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rvPatient.getLayoutParams();
            layoutParams.height = rowHeight * 4;
            rvPatient.setLayoutParams(layoutParams);
        }
        final PatientSelectAdapter adapter = new PatientSelectAdapter(items);
        rvPatient.setAdapter(adapter);
        builderdialog.setView(dialogView);
        dialog = builderdialog.create();
        dialog.show();
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel notifies the listener first, then closes the dialog.
                listener.onCancel();
                dialog.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm passes the current selection and closes the dialog.
                listener.onSure(selectedPatient);
                dialog.dismiss();

            }
        });

        adapter.setOnItemClickListener(new ItemListAdapter.ItemClickListener<DoctorFoundPatient>() {
            @Override
            public void onItemClick(View v, int position, final DoctorFoundPatient item) {
                // A tap enables confirm, marks the tapped item, clears the mark on every item with
                // a different mpiId and redraws the rows.
                tvSure.setEnabled(true);
                tvSure.setTextColor(context.getResources().getColor(R.color.textColorBlue));
                item.patient.setCheck(true);
                selectedPatient = item;
                for (DoctorFoundPatient patient : items) {
                    if (!patient.patient.getMpiId().equals(item.patient.getMpiId())) {
                        patient.patient.setCheck(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        rvPatient.setAdapter(adapter);
    }

    /**
     * Reopens the same dialog instance, keeping the current selection, when it is not already on
     * screen.
     */
    public void showIfHidden() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void setListener(PatientSelectListener listener) {
        this.listener = listener;
    }


    public class PatientSelectAdapter extends ItemListAdapter<DoctorFoundPatient> {

        public PatientSelectAdapter(ArrayList<DoctorFoundPatient> list) {
            super(list, R.layout.ngr_appoint_item_select_patient);
        }

        @Override
        public ArrayList<Integer> getClickableIds(int position, View convertVie, ViewGroup parent, int viewType) {
            TextView tvName = ViewFinder.findCachedView(convertVie, R.id.tv_name);
            TextView tvCreator = ViewFinder.findCachedView(convertVie, R.id.tv_creator);
            TextView tvSource = ViewFinder.findCachedView(convertVie, R.id.tv_source);
            CheckBox chbox = ViewFinder.findCachedView(convertVie, R.id.chbox);
            DoctorFoundPatient item = (DoctorFoundPatient) getItem(position);
            if (item.patient.isCheck()) {
                chbox.setChecked(true);
            } else {
                chbox.setChecked(false);
            }
            // Patient-created records show the patient as creator; others show the creating user's
            // name.
            if (item.patient.isOwn) {
                tvCreator.setText("(创建人:患者本人)");
            } else {

                tvCreator.setText("(创建人:" + item.userName + ")");
            }

            // A null wxName shows an empty source rather than the word null.
            tvSource.setText("来源:" + (item.wxName == null ? "" : item.wxName));
            tvName.setText(((DoctorFoundPatient) getItem(position)).patient.getPatientName());
            return null;
        }

    }


    /**
     * Receives the confirmed patient, or a cancel notice, from the dialog's two buttons.
     */
    public interface PatientSelectListener {
        void onSure(DoctorFoundPatient item);

        void onCancel();
    }
}
