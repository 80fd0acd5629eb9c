/*
 * Shows a consultation status line in a header fragment. bind stores a response and an integer
 * status code, then updateStatusText maps the code to a string resource. buildStatusText puts a
 * fixed label in front of that string and colors the two parts differently. The status TextView is
 * looked up in onCreateView, so bind must run after the view exists for the text to be set.
 */
package com.syteza.ngaridoctor.consultation;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;

public class ConsultationHeadFragment extends SysFragment {
    private View rootView;
    private TextView statusView;
    private MeetClinicDetailResponse detail;
    private int status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The base class inflates the layout given by getLayoutResource. When the session is not
        // enabled, the view is returned without looking up the status TextView, so statusView
        // stays null.
        rootView = super.onCreateView(inflater, container, bundle);
        if (!AppSession.getInstance().isEnabled()) {
            return rootView;
        }
        statusView = (TextView) findViewById(R.id.status);
        return rootView;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_consult_fragment_consultation_detail_head;
    }

    /**
     * Stores both values and redraws the text right away; only the status code decides what is
     * shown.
     */
    public void bind(MeetClinicDetailResponse o, int status) {
        this.detail = o;
        this.status = status;
        updateStatusText();
    }

    /**
     * Several codes share a string: 1 and 6, 2 and 9, 3 and 11, 4 and 10, and 5 and 7 each give
     * the same text, and 8 has its own. Any other code falls to default, which leaves the view's
     * current text unchanged.
     */
    private void updateStatusText() {
        switch (status) {
            case 1:
                statusView.setText(buildStatusText(getResources().getString(R.string.ngr_consult_consultation_chulizhong)));
                break;
            case 2:
                statusView.setText(buildStatusText(getResources().getString(R.string.ngr_consult_consultation_status_complete)));
                break;
            case 3:
                statusView.setText(buildStatusText(getResources().getString(R.string.ngr_consult_consultation_status_reject)));
                break;
            case 4:
                statusView.setText(buildStatusText(getResources().getString(R.string.ngr_consult_consultation_status_cancel)));
                break;
            case 5:
                statusView.setText(buildStatusText(getResources().getString(R.string.ngr_consult_consultation_status_notsolve)));
                break;
            case 6:
                statusView.setText(buildStatusText(getResources().getString(R.string.ngr_consult_consultation_chulizhong)));
                break;
            case 7:
                statusView.setText(buildStatusText(getResources().getString(R.string.ngr_consult_consultation_status_notsolve)));
                break;
            case 8:
                statusView.setText(buildStatusText(getResources().getString(R.string.ngr_consult_consultation_huizhenzhong)));
                break;
            case 9:
                statusView.setText(buildStatusText(getResources().getString(R.string.ngr_consult_consultation_status_complete)));
                break;
            case 10:
                statusView.setText(buildStatusText(getResources().getString(R.string.ngr_consult_consultation_status_cancel)));
                break;
            case 11:
                statusView.setText(buildStatusText(getResources().getString(R.string.ngr_consult_consultation_status_reject)));
                break;
            default:
                break;
        }
    }

    /**
     * Joins the label resource and the status string, then splits two ARGB color spans at the
     * fixed index 3. A label of length 3 plus a status of length 4 gives spans [0,3) and [3,7).
     * EXCLUSIVE_INCLUSIVE lets text added at a span's end take its color.
     */
    private SpannableStringBuilder buildStatusText(String statusStr) {
        String tatusSourceStr = getResources().getString(R.string.ngr_consult_consultation_status);
        SpannableStringBuilder ssb = new SpannableStringBuilder(tatusSourceStr + statusStr);
        ForegroundColorSpan grayColorSpan = new ForegroundColorSpan(0xffa1a2a3);
        ssb.setSpan(grayColorSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(0xffffa019), 3, ssb.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return ssb;
    }
}
