/*
 * Bottom bar of an accepted picture-and-text consult: it forwards its two button taps to the
 * hosting InquireDetailActivity. Reply either opens the chat or closes the host, depending on
 * replyFlag at the moment of the tap, and the finish button calls prepareReply on the host.
 */
package com.syteza.ngaridoctor.inquire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.SysFragment;

/**
 * @类名: PerformingOptionsFragment
 * @类描述: 图文咨询接诊之后,底部回复和完成按钮所在的Cell
 */
public class PerformingOptionsFragment extends SysFragment {
    private InquireDetailActivity activity;
    /**
     * Set by the host before a reply tap. When true, reply closes the page instead of opening the
     * chat.
     */
    public boolean replyFlag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ngr_inquire_fragment_options_performing, null);
        // The cast requires the host to be an InquireDetailActivity; any other host throws
        // ClassCastException here.
        this.activity = (InquireDetailActivity) getActivity();
        setRootView(root);
        setClickableItems(new int[]{R.id.btn_reply, R.id.btn_finish});
        return root;
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, then the id decides which host method is called.
        super.onClick(v);
        int vid = v.getId();
        if (vid == R.id.btn_reply) {
            // Read at tap time, so the host may change replyFlag at any point before the tap.
            if (replyFlag) {
                activity.finish();
            } else {
                activity.openChat();
            }
        } else if (vid == R.id.btn_finish) {
            // The finish button calls prepareReply on the host; that method's code decides what
            // finishing involves.
            activity.prepareReply();
        }
    }

    @Override
    protected void init(Object obj) {
    }
}
