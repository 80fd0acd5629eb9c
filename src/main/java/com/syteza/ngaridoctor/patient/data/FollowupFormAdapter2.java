/*
 * Binds a list of follow-up form entries to list rows, one row per entry, each showing the entry's
 * name and an icon chosen from its assessment type. Each row is inflated once, and its two child
 * views are cached in a holder stored as the view's tag, so recycled rows skip the lookups.
 */
package com.syteza.ngaridoctor.patient.data;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.BaseAdapterCompat;
import com.syteza.ngaridoctor.patient.R;

import eh.entity.mpi.FollowupFormBody;

import java.util.ArrayList;

public class FollowupFormAdapter2 extends BaseAdapterCompat {
    private FragmentActivity activity;
    private LayoutInflater inflater;
    private ArrayList<FollowupFormBody> forms;

    public FollowupFormAdapter2(FragmentActivity activity,ArrayList<FollowupFormBody>forms) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.forms = forms;
    }

    @Override
    public int getCount() {
        return forms == null ? 0 : forms.size();
    }

    @Override
    public Object getItem(int position) {
        return forms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not stay with an entry when the list changes.
        return position;
    }



    public class FormViewHolder {
        public ImageView typeIcon;
        public TextView nameText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FormViewHolder mHolder;
        try {
            // A recycled row carries as its tag the holder that was set when it was first
            // inflated, so no view lookups are repeated.
            if (convertView != null) {
                mHolder = (FormViewHolder) convertView.getTag();
            } else {
                mHolder = new FormViewHolder();
                convertView = inflater.inflate(R.layout.ngr_patient_item_followupform, null);
                mHolder.nameText = (TextView) convertView.findViewById(R.id.tv_followupform);
                mHolder.typeIcon= (ImageView) convertView.findViewById(R.id.iv_type);
                convertView.setTag(mHolder);
            }


            final String assesementName = forms.get(position).getAssessName();
            int assessmentType = forms.get(position).getAssessType();
            // Types 1, 2 and 3 each pick a drawable. Any other value sets nothing, so a recycled
            // row keeps the icon of the entry it showed before.
            if (assessmentType == 2) {
                mHolder.typeIcon.setBackgroundResource(R.drawable.ngr_patient_followup_assessment);
            } else if (assessmentType == 1) {
                mHolder.typeIcon.setBackgroundResource(R.drawable.ngr_patient_followup_test);
            }else if (assessmentType == 3) {
                mHolder.typeIcon.setBackgroundResource(R.drawable.ngr_patient_followup_form);
            }
            mHolder.nameText.setText(assesementName);
        } catch (Exception e) {
            //出错时返回当前视图
        }
        // The row is returned even if binding threw, and may then show partly stale content from
        // its previous entry.
        return convertView;
    }
}
