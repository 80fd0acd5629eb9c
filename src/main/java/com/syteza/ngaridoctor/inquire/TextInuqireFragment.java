/*
 * Shows the details of a finished text consultation: start and end dates as weekday names, the
 * doctor's reply and a feedback icon. The ConsultModel is taken from the host
 * InquireDetailActivity when the view is created. initViews must run before bindData, because
 * bindData writes into the views it looks up.
 */
package com.syteza.ngaridoctor.inquire;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.utils.DateUtils;

import eh.entity.bus.ConsultModel;

public class TextInuqireFragment extends SysFragment {

    private ImageView feedbackIcon;//有评价图标
    private TextView startDateView;//开始日期
    private TextView endDateView;//结束日期
    private TextView replyOpinionView;//医生回复意见
    /**
     * Label that goes with the reply; it is hidden when there is no reply.
     */
    private TextView replyStatusView;
    private ConsultModel consultModel;//咨询对象

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ngr_inquire_fragment_text_finish, null);
        InquireDetailActivity activity = (InquireDetailActivity) getActivity();
        this.consultModel = activity.getConsultModel();
        initViews(root);
        bindData();
        return root;
    }

    private void bindData() {
        // With no model, nothing is bound and every view keeps its layout state.
        if (consultModel != null) {
            // A null date leaves that view's layout text in place.
            if (consultModel.getConsult().getStartDate() != null) {
                String time = DateUtils.getWeekdayName(consultModel.getConsult().getStartDate());
                startDateView.setText(time);
            }

            if (consultModel.getConsult().getEndDate() != null) {
                String time = DateUtils.getWeekdayName(consultModel.getConsult().getEndDate());
                endDateView.setText(time);
            }

            String reply = consultModel.getConsult().getReplyOpinion();
            if (!TextUtils.isEmpty(reply)) {
                replyOpinionView.setText(reply);
            } else {
                // GONE removes the reply text from the layout, while INVISIBLE keeps the label's
                // space.
                replyOpinionView.setVisibility(View.GONE);
                replyStatusView.setVisibility(View.INVISIBLE);
            }

            // This only turns the icon on; without feedback the icon keeps its layout visibility.
            if (consultModel.getConsult().getFeedBack())
                feedbackIcon.setVisibility(View.VISIBLE);
        }
    }

    private void initViews(View v) {
        startDateView = (TextView) v.findViewById(R.id.tv_startDate);
        endDateView = (TextView) v.findViewById(R.id.tv_endDate);
        feedbackIcon = (ImageView) v.findViewById(R.id.is_zan);
        replyOpinionView = (TextView) v.findViewById(R.id.tv_huifu);
        replyStatusView = (TextView) v.findViewById(R.id.tvYSHF);
    }

    @Override
    protected void init(Object obj) {
    }

}
