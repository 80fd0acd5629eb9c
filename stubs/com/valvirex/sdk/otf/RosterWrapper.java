// Stand-in for the video-call SDK (com.valvirex.sdk.otf): the participant roster of a call.
package com.valvirex.sdk.otf;

public class RosterWrapper {
    private final int participantsNum;

    public RosterWrapper(int participantsNum) {
        this.participantsNum = participantsNum;
    }

    public int getParticipantsNum() {
        return participantsNum;
    }
}
