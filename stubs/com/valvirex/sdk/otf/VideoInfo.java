// Stand-in for the video-call SDK (com.valvirex.sdk.otf): one remote video source of a call layout.
package com.valvirex.sdk.otf;

public class VideoInfo {
    private int participantId;
    private String remoteName;
    private boolean videoMute;

    public VideoInfo() {
    }

    public VideoInfo(int participantId, String remoteName) {
        this.participantId = participantId;
        this.remoteName = remoteName;
    }

    public int getParticipantId() {
        return participantId;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public boolean isVideoMute() {
        return videoMute;
    }

    public void setVideoMute(boolean videoMute) {
        this.videoMute = videoMute;
    }
}
