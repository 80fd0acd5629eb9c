/*
 * Shows one of three layouts chosen by viewType. Types 2 and 3 fill a flow layout with one
 * grey-bordered name chip per patient, and type 3 places its own hint text first. setType and
 * setPatients both rebuild the chips immediately, which requires the layout and flow fields to be
 * non-null. A touch anywhere while loadingDialog is showing closes it and restores the background
 * of the chip at selectedPosition.
 */
package com.syteza.ngaridoctor.patient.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.spinner.DropdownPopup;
import com.android.sys.component.text.SpannableTextHelper;
import com.syteza.ngaridoctor.patient.R;
import com.lidroid.xutils.view.FlowLayout;

import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

public class FollowupPatientsView extends LinearLayout {

    private Context context;
    private ArrayList<Patient> patients;
    private LinearLayout typeOneLayout;
    private LinearLayout typeTwoLayout;
    private FlowLayout typeTwoFlow;
    private LinearLayout typeThreeLayout;
    private FlowLayout typeThreeFlow;
    // view type 1, 2 or 3 chooses which layout is shown
    private int viewType;
    private TextView hintText;
    /**
     * Indexed by chip position; dispatchTouchEvent clears the entry at selectedPosition.
     */
    private boolean selectedFlags[];
    /**
     * −1 means no chip is selected; refreshViews resets it, because rebuilding changes the
     * children.
     */
    private int selectedPosition;

    private DropdownPopup loadingDialog;
    private int paddingH;
    private int paddingV;

    public void setType(int type) {
        viewType = type;
        needsRefresh = true;
        refreshViews();
    }

    public void setAddAction(boolean addAction) {
        this.addAction = addAction;
    }

    private boolean addAction;
    private boolean needsRefresh;

    private void refreshViews() {
        // Both flows are cleared first, so repeated calls replace the chips instead of adding
        // duplicates.
        typeTwoFlow.removeAllViews();
        typeThreeFlow.removeAllViews();
        selectedPosition = -1;
        if (viewType == 1) {
            this.typeOneLayout.setVisibility(VISIBLE);
            this.typeTwoLayout.setVisibility(GONE);
            this.typeThreeLayout.setVisibility(GONE);
        } else if (viewType == 2) {
            this.typeOneLayout.setVisibility(GONE);
            this.typeTwoLayout.setVisibility(VISIBLE);
            this.typeThreeLayout.setVisibility(GONE);
            if (patients != null) {
                for (int i = 0; i < patients.size(); i++) {
                    LinearLayout layout = createPatientView(patients.get(i).getPatientName());
                    typeTwoFlow.addView(layout);
                }
            }
        } else if (viewType == 3) {
            // The hint becomes child 0 of typeThreeFlow, so the patient at index i sits at child i
            // + 1 there.
            this.hintText.setVisibility(GONE);
            TextView hint = new TextView(context);
            hint.setText(context.getString(R.string.ngr_patient_followup_xuanzehuanzhe));
            hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_32));
            int top = getResources().getDimensionPixelOffset(R.dimen.space_10);
            // The top padding adds space_10 to the vertical padding so the hint sits lower than
            // the chips.
            hint.setPadding(0, paddingV + top, paddingH, paddingV);
            typeThreeFlow.addView(hint);
            if (patients != null) {
                for (int i = 0; i < patients.size(); i++) {
                    LinearLayout layout = createPatientView(patients.get(i).getPatientName());
                    typeThreeFlow.addView(layout);
                }
            }
            this.typeOneLayout.setVisibility(GONE);
            this.typeTwoLayout.setVisibility(GONE);
            this.typeThreeLayout.setVisibility(VISIBLE);
        }
        // Any showing popup is closed after the chips are rebuilt.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    public void setPatients(ArrayList<Patient> patients) {
        this.patients = patients;
        needsRefresh = true;
        refreshViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The popup is only dismissed here; the event itself is still passed to the children
        // below.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                if (viewType == 2) {
                    if (selectedPosition != -1) {
                        View selectedView = typeTwoFlow.getChildAt(selectedPosition);
                        highlightItem(selectedView, R.drawable.ngr_patient_corner_bg_white_edge_gray);
                    }
                } else if (viewType == 3) {
                    if (selectedPosition != -1) {
                        View selectedView = typeThreeFlow.getChildAt(selectedPosition);
                        highlightItem(selectedView, R.drawable.ngr_patient_corner_bg_white_edge_gray);
                    }
                }
                selectedFlags[selectedPosition] = false;
                selectedPosition = -1;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void highlightItem(View view, int drawableBg) {
        // Skips views with no patientListItem child, such as the type 3 hint TextView.
        if (view == null || view.findViewById(R.id.patientListItem) == null) {
            return;
        }
        View item = view.findViewById(R.id.patientListItem);
        item.setBackgroundResource(drawableBg);
        // Padding is set again after the background, since setting a background resource can
        // replace the view's padding with the drawable's own.
        item.setPadding(paddingH, paddingV, paddingH, paddingV);
    }

    private LinearLayout createPatientView(String name) {
        String patientName = SpannableTextHelper.truncateToWidth(name, 8);
        int textHorizontalMargin = getResources().getDimensionPixelOffset(R.dimen.space_12);
        int textVerticalMargin = getResources().getDimensionPixelOffset(R.dimen.space_6);
        int middleMargin = getResources().getDimensionPixelOffset(R.dimen.space_4);
        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Resulting margins: space_4 on the left and right, space_12 on top, and space_6 at the
        // bottom.
        textParam.setMargins(middleMargin, textHorizontalMargin, middleMargin, textVerticalMargin);

        TextView patientTxt = new TextView(context);
        // This id is how highlightItem finds the text inside its container.
        patientTxt.setId(R.id.patientListItem);
        //名字超过8个字符，截去
        patientTxt.setText(patientName);
        patientTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_34));
        patientTxt.setTextColor(context.getResources().getColor(R.color.ngr_textColorSecondary));
        patientTxt.setBackgroundResource(R.drawable.ngr_patient_corner_bg_white_edge_gray);
        patientTxt.setPadding(paddingH, paddingV, paddingH, paddingV);

        patientTxt.setLayoutParams(textParam);

        LinearLayout textContainer = new LinearLayout(context);
        textContainer.setOrientation(VERTICAL);
        textContainer.addView(patientTxt);
        return textContainer;
    }

    public ArrayList<Patient> getSelectedPatient() {
        // Returns the whole list passed to setPatients, not filtered by any selection.
        return patients;
    }

    protected FollowupPatientsView() {
        super(null);
    }

    /**
     * Serializable wrapper holding one Patient in a public field, set by its constructor.
     */
    public static class PatientDeleteRefresh implements Serializable {
        public PatientDeleteRefresh(Patient patient) {
            this.patient = patient;
        }

        public Patient patient;
    }
}
