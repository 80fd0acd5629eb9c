/*
 * Binds rows of FindConcernPatientItem records, one per patient. Each row shows the name, a
 * circular avatar, a note on how the patient is linked to the doctor, and a follow button. Tapping
 * the button sets its text to the followed wording at once. Only for a patient whose relation flag
 * is false does the tap also post a LableTag carrying that patient on the default EventBus, for
 * whatever subscriber acts on it.
 */
package com.syteza.ngaridoctor.patientnew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.EventStatistics;
import com.syteza.ngaridoctor.http.model.FindConcernPatientItem;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.ypy.eventbus.EventBus;

import eh.entity.base.LableTag;

import java.util.ArrayList;

public class MyPatientAddPatientFirstAdapter extends BaseRecyclerViewAdapter {


    private Context context;

    private LayoutInflater inflater;

    public MyPatientAddPatientFirstAdapter(Context context, ArrayList<FindConcernPatientItem> recordList, int layoutId) {
        super(recordList, layoutId);

        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ArrayList bindDataToView(VH holder, int position, Object item) {
        return fillPatientItem(holder, position, (FindConcernPatientItem) item);
    }

    public ArrayList<Integer> fillPatientItem(VH holder, int position, final FindConcernPatientItem item) {
        final ArrayList<Integer> clickRes = new ArrayList<Integer>();
        TextView tv_note = (TextView) holder.getView(R.id.tv_note);
        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
        final TextView tv_follow = (TextView) holder.getView(R.id.tv_follow);
        // The layout's own button text is stored in the view tag on the first bind. A recycled
        // holder that last showed the followed text can then restore the original wording for a
        // patient not yet followed.
        if (tv_follow.getTag() == null) {
            tv_follow.setTag(tv_follow.getText());
        }
        tv_follow.setText(item.patientInfo.getRelationFlag() ? "已关注" : (CharSequence) tv_follow.getTag());
        ImageView iv_photo = (ImageView) holder.getView(R.id.iv_photo);
        // A non-null relationDate picks the note saying the patient follows the doctor; otherwise
        // the note says the two have had business contact.
        if (item.patientInfo.relationDate != null) {
            tv_note.setText("ta已关注您");
        } else {
            tv_note.setText("ta与您有业务往来");
        }
        tv_name.setText(item.patientInfo.getPatientName());
        PatientAvatarLoader.loadPatientAvatarCircle(context, item.patientInfo, iv_photo);
        tv_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventStatistics.onEvent(context, "NRD_Patient_ClickFocusOnKnowPatients");
                // The text changes before the flag check, so a patient who is already related
                // keeps the followed text and no event is posted.
                tv_follow.setText("已关注");
                if (!item.patientInfo.getRelationFlag()) {
                    LableTag lableTag = new LableTag();
                    lableTag.patient = item.patientInfo;
                    EventBus.getDefault().post(lableTag);
                }


            }
        });
        // Returns an empty list, because the follow button gets its own listener in this method.
        return clickRes;
    }
}
