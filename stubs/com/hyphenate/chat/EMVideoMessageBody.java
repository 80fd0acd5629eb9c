// Stand-in for the Easemob IM SDK (com.hyphenate.chat): the body of a video message (its file on the server).
package com.hyphenate.chat;

public class EMVideoMessageBody extends EMMessageBody {
    private String remoteUrl;
    private String localUrl;
    private int duration;
    private String thumbnailLocalPath;

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    /** Length in seconds. */
    public int getDuration() {
        return duration;
    }

    public void setVideoLength(int duration) {
        this.duration = duration;
    }

    public String getThumbnailLocalPath() {
        return thumbnailLocalPath;
    }

    public void setThumbnailLocalPath(String thumbnailLocalPath) {
        this.thumbnailLocalPath = thumbnailLocalPath;
    }
}
