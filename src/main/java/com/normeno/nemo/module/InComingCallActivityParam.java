/*
 * Serializable holder bundling the three incoming-call bean kinds; any field left unset stays
 * null.
 */
package com.normeno.nemo.module;

import java.io.Serializable;

public class InComingCallActivityParam implements Serializable {

    public InComingCallBean p2pCallBean;
    public InComingConferenceCallBean conferenceCallBean;
    public InComingTalkCallBean talkCallBean;

}
