/*
 * Bottom bar with reply and finish buttons for a team consultation that has been accepted, hosted
 * inside InquireDetailActivity, whose methods do the work. Reply opens the chat, or closes the
 * page when closeOnReply is set; finish calls prepareReply.
 */
package com.syteza.ngaridoctor.inquire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.sys.component.SysFragment;
import com.syteza.ngaridoctor.AppSession;

/**
 * @类名: TeamHandFragment
 * @类描述: 点击分组(多个医生一起接诊)中，接诊之后，底部回复和完成按钮所在的Cell
 */
public class TeamHandFragment extends SysFragment {
    private InquireDetailActivity activity;
    private Button replyButton;
    private Button finishButton;
    private View dividerView;
    /**
     * Public so the host can set it; it is read on each reply tap.
     */
    public boolean closeOnReply = false;//为true时点击回复直接关闭当前页面

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ngr_inquire_fragment_team_handing, null);
        // Must be set before initViews, which reads the host's team fields. A host of any other
        // activity class makes this cast throw ClassCastException.
        this.activity = (InquireDetailActivity) getActivity();

        initViews(root);

        return root;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int vid = v.getId();
        if (vid == R.id.btn_reply) {
            if (closeOnReply) {
                activity.finish();
            } else {
                activity.openChat();
            }
        } else if (vid == R.id.btn_finish) {
            activity.prepareReply();
        }
    }


    private void initViews(View root) {
        replyButton = (Button) root.findViewById(R.id.btn_reply);
        finishButton = (Button) root.findViewById(R.id.btn_finish);
        dividerView = root.findViewById(R.id.v_divider);
        //团队问诊中，执行医生之外的医生看不到完成按钮
        if (activity.isTeam && 1 == activity.consult.getGroupMode()) {
            // Ids are compared as strings: a session id "123" and exeDoctor.doctorId 123 give
            // "123" on both sides, so the button stays. With no executing doctor, the finish
            // button and divider are hidden for every doctor.
            if (activity.exeDoctor == null || (activity.exeDoctor != null && !AppSession.doctorId.equals(activity.exeDoctor.doctorId + ""))) {
                finishButton.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            }

        }

        setRootView(root);
        setClickableItems(new int[]{R.id.btn_finish, R.id.btn_reply});
    }

    @Override
    protected void init(Object obj) {
    }
}
