/*
 * Shows a modal list of found patients with a checkbox per row, lets the user pick one, and
 * reports the pick or a cancel through OnPatientSelectListener before dismissing. showPatientList
 * resets every patient's check flag, preselects the first entry, builds the dialog through
 * AlertDialogBuilder and wires the buttons and row taps, while PatientAdapter draws each row from
 * those shared check flags. The listener must be set before either button is tapped, and
 * showDialogIfHidden needs an earlier showPatientList call that got a non-empty list.
 */
package com.syteza.ngaridoctor.patient.widget;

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
import com.syteza.ngaridoctor.patient.R;

import java.util.ArrayList;

public class SelectPatientDialog {
    Context context;
    Dialog dialog;
    OnPatientSelectListener listener;
    /**
     * Patient returned by the confirm button; starts as the first list entry and follows row taps.
     */
    DoctorFoundPatient selectedPatient;


    public interface OnPatientSelectListener {
        void onCancel();

        void onSure(DoctorFoundPatient doctorFoundPatient);
    }

    public SelectPatientDialog(Context context) {
        this.context = context;
    }

    public void showPatientList(final ArrayList<DoctorFoundPatient> patients) {
        // An empty list shows nothing and leaves dialog unset.
        if (patients.isEmpty()) {
            return;
        }
        // The first patient is pre-checked and selected, so confirming without a tap returns it.
        // Other entries' flags are cleared.
        for (DoctorFoundPatient doctorFoundPatient : patients) {
            doctorFoundPatient.patient.setCheck(false);
        }
        patients.get(0).patient.setCheck(true);
        selectedPatient = patients.get(0);

        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        View view = View.inflate(context, R.layout.ngr_patient_dialog_select_patient, null);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        final TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
        ListView rv_patientinfo = (ListView) view.findViewById(R.id.rv_patientinfo);
        // More than four patients caps the list height at four times space_140, e.g. six patients
        // still get a four-row-high list that scrolls.
        if (patients.size() > 4) {
            int px = context.getResources().getDimensionPixelOffset(R.dimen.space_140);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rv_patientinfo.getLayoutParams();
            params.height = 4 * px;
            rv_patientinfo.setLayoutParams(params);
        }

        final PatientAdapter adapter = new PatientAdapter(patients);
        rv_patientinfo.setAdapter(adapter);
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                dialog.dismiss();

            }
        });
        // Confirm passes selectedPatient, which is set here because a non-empty list preselects
        // its first entry.
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSure(selectedPatient);
                dialog.dismiss();
            }
        });


        adapter.setOnItemClickListener(new ItemListAdapter.ItemClickListener<DoctorFoundPatient>() {
            @Override
            public void onItemClick(View itemView, int position, DoctorFoundPatient item) {

                // A row tap enables the confirm button and turns its text blue.
                tv_sure.setEnabled(true);
                tv_sure.setTextColor(context.getResources().getColor(R.color.textColorBlue));
                item.patient.setCheck(true);
                selectedPatient = item;
                // Every other patient is unchecked by comparing mpiId, so entries sharing the
                // tapped mpiId stay checked; the refresh then redraws all checkboxes.
                for (DoctorFoundPatient doctorFoundPatient : patients) {
                    if (!doctorFoundPatient.patient.getMpiId().equals(item.patient.getMpiId())) {
                        doctorFoundPatient.patient.setCheck(false);

                    }
                }
                adapter.notifyDataSetChanged();

            }
        });


        rv_patientinfo.setAdapter(adapter);
    }

    public void showDialogIfHidden() {
        if (!dialog.isShowing())
            dialog.show();
    }


    public void setOnPatientSelectListener(OnPatientSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Binds each row in getClickableIds: the checkbox mirrors the patient's check flag, the
     * creator line shows the patient label when isOwn is set and userName otherwise, the source
     * line shows wxName or nothing when it is null, and the name line shows the patient name; it
     * returns null.
     */
    public class PatientAdapter extends ItemListAdapter<DoctorFoundPatient> {

        public PatientAdapter(ArrayList<DoctorFoundPatient> list) {
            super(list, R.layout.ngr_patient_item_select_patient);

        }

        @Override
        public ArrayList<Integer> getClickableIds(int position, View itemView, ViewGroup parent, int viewType) {
            TextView tvMpiId = ViewFinder.findCachedView(itemView, R.id.tv_name);

            TextView tvCreator = ViewFinder.findCachedView(itemView, R.id.tv_creator);
            TextView tvResource = ViewFinder.findCachedView(itemView, R.id.tv_source);
            final CheckBox chBox = ViewFinder.findCachedView(itemView, R.id.chbox);
            DoctorFoundPatient item = (DoctorFoundPatient) getItem(position);
            if (item.patient.isCheck()) {
                chBox.setChecked(true);
            } else {
                chBox.setChecked(false);

            }

            if (item.patient.isOwn) {
                tvCreator.setText("(创建人:患者本人)");
            } else {
                tvCreator.setText("(创建人:" + item.userName + ")");
            }
            tvResource.setText("来源:" + (item.wxName == null ? "" : item.wxName));

            tvMpiId.setText(((DoctorFoundPatient) getItem(position)).patient.getPatientName());
            return null;
        }


    }


}
