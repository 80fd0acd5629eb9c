/*
 * Binds lab test records into a pinned list with two row kinds: a record without labRecordInfo is
 * a type 0 row that shows only the patient name, and any other record is a type 1 row.
 * getClickableIds fills the recycled row view for a position and returns the clickable child ids:
 * none for type 0 rows, and the shared itemLayoutIds list for type 1 rows. Type 1 rows show
 * status, request and check dates, address, an age and sex badge, a signed marker, the avatar and
 * patient tags.
 */
package com.syteza.ngaridoctor.examine;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.PinnedListAdapter;
import com.android.sys.component.adapter.ViewFinder;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.ViewUtils2;
import com.syteza.ngaridoctor.http.model.ExaminationTestItem;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExaminationTestItemAdapter extends PinnedListAdapter<ExaminationTestItem> {
    /**
     * Clickable ids for type 1 rows. One shared instance is returned for every such row.
     */
    final ArrayList<Integer> itemLayoutIds = new ArrayList<>();
    boolean enabled;


    /**
     * The layout ids go straight to PinnedListAdapter. The constructor itself only records the
     * clickable ids and the flag.
     */
    public ExaminationTestItemAdapter(boolean enabled, List<ExaminationTestItem> list, int... layout_id) {

        super(list
                , layout_id);
        itemLayoutIds.add(R.id.layout_item);
        itemLayoutIds.add(R.id.tv_checkReport);
        itemLayoutIds.add(R.id.iv_photo);
        this.enabled = enabled;
    }

    @Override
    public ArrayList<Integer> getClickableIds(int position, View convertView, ViewGroup parent, int groupId) {
        final ExaminationTestItem item = items.get(position);
        // The case values follow getItemViewType's results, 0 for header rows and 1 for full rows.
        // Other groups return null.
        switch (groupId) {
            case 0:
                // Header row: only the patient name is shown, and no child is clickable.
                TextView mTextView = ((TextView) ViewFinder.findCachedView(convertView, R.id.tv_title));
                mTextView.setText(item.patient.getPatientName());
                return null;
            case 1:
                TextView tvUncheck = ((TextView) ViewFinder.findCachedView(convertView, R.id.tv_checkReport));
                TextView tvChecked = ((TextView) ViewFinder.findCachedView(convertView, R.id.tv_clinicStatus));
                // Status 0 shows the report text and any other status shows the status name, so
                // exactly one of the two is visible.
                tvUncheck.setVisibility(item.labRecordInfo.status == 0 ? View.VISIBLE : View.GONE);
                tvChecked.setVisibility(item.labRecordInfo.status == 0 ? View.GONE : View.VISIBLE);

                TextView tvRequestDate = ((TextView) ViewFinder.findCachedView(convertView, R.id.tv_RequestDate));
                TextView tvStartDate = ((TextView) ViewFinder.findCachedView(convertView, R.id.tv_StartDate));
                TextView tvCheckAddr = ((TextView) ViewFinder.findCachedView(convertView, R.id.tv_CheckAddr));
                TextView tvCheckItemName = ((TextView) ViewFinder.findCachedView(convertView, R.id.tv_CheckItemName));
                TagFlowLayout layoutLabels = ((TagFlowLayout) ViewFinder.findCachedView(convertView, R.id.layout_labels_containner));
                TextView signedText = ((TextView) ViewFinder.findCachedView(convertView, R.id.tv_sign));
                TextView age = ((TextView) ViewFinder.findCachedView(convertView, R.id.tv_sexandage));
                TextView textViewType = ((TextView) ViewFinder.findCachedView(convertView, R.id.tv_patientType));
                TextView patientname = ((TextView) ViewFinder.findCachedView(convertView, R.id.tv_Patientrname));
                ImageView imageView = ((ImageView) ViewFinder.findCachedView(convertView, R.id.iv_photo));
                patientname.setText(item.patient.getPatientName());
                tvCheckItemName.setText(item.labRecordInfo.labItemName);
                // requestDate is formatted directly with a month-day-time pattern, so the year is
                // not shown.
                tvRequestDate.setText(DateUtils.formatDateWithPattern(item.labRecordInfo.requestDate, "MM-dd HH:mm"));
                // The patient type comes from the patient record, not from the lab record.
                textViewType.setText(item.patient.getPatientTypeText());
                // The check date is always written into the start date view with the default
                // formatDate pattern. No branch hides that row here.
                tvStartDate.setText(DateUtils.formatDate(item.labRecordInfo.checkDate));
                tvChecked.setText(item.labRecordInfo.statusName);
                tvCheckAddr.setText(item.labRecordInfo.labAddress);
                Date ageInfo = DateUtils.parseDateWithPattern(item.patient.getBirthday(), "yyyy-MM-dd");
                int status = item.labRecordInfo.status;
                // If the age can't be calculated, the error is logged and the text is cleared.
                try {
                    // A birthday that cannot be parsed or aged makes calculateAge throw. The catch
                    // clears the text so the row still binds.
                    age.setText(DateUtils.calculateAge(ageInfo));
                } catch (Exception o) {
                    o.printStackTrace();
                    age.setText("");
                }
                // Only the string "1" selects the boy icon and background. Any other value or null
                // gets the girl variant.
                if ("1".equals(item.patient.getPatientSex())) {
                    Drawable drawable = ViewUtils2.getDrawableCompat(R.drawable.ngr_examine_genderboy);
                    // setCompoundDrawables uses the drawable's existing bounds, so they are set to
                    // its intrinsic size before attaching it.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    age.setCompoundDrawables(drawable, null, null, null);
                    age.setBackgroundResource(R.drawable.ngr_examine_tagbackgrosex);
                } else {
                    Drawable drawable = ViewUtils2.getDrawableCompat(R.drawable.ngr_examine_gendergirl);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    age.setCompoundDrawables(drawable, null, null, null);
                    age.setBackgroundResource(R.drawable.ngr_examine_tagbackgrofemale);
                }

                // Both branches set the visibility because recycled rows would otherwise keep the
                // previous patient's state.
                if (item.patient.getSignFlag()) {
                    signedText.setVisibility(View.VISIBLE);
                } else {
                    signedText.setVisibility(View.GONE);
                }
                PatientAvatarLoader.loadPatientAvatar(tvCheckAddr.getContext().getApplicationContext(), item.patient, imageView);
                // Full labels win over label names. With neither, the container is emptied so tags
                // from a recycled row do not remain.
                if (CollectionUtils.isNotEmpty(item.patient.getLabels())) {
                    PublicTagView.showLabels(layoutLabels, item.patient.getLabels());
                } else if (CollectionUtils.isNotEmpty(item.patient.getLabelNames())) {
                    PublicTagView.showBlueLineTags(layoutLabels, item.patient.getLabelNames());
                } else {
                    layoutLabels.removeAllViews();
                }
                return itemLayoutIds;
            default:
                break;
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // A null labRecordInfo makes the record a header row.
        return items.get(position).labRecordInfo == null ? 0 : 1;
    }

    @Override
    public boolean isItemViewTypePinned(int position) {
        // Only position 0 is pinned.
        return position == 0;
    }

}
