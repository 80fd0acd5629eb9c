// Stand-in for the Easemob IM SDK (com.hyphenate.chat): the body of a voice message (a local file and its length).
package com.hyphenate.chat;

import java.io.File;

public class EMVoiceMessageBody extends EMMessageBody {
    private final String localUrl;
    private final int length;
    private String remoteUrl;
    private String secret;

    public EMVoiceMessageBody(File voiceFile, int length) {
        this.localUrl = voiceFile == null ? null : voiceFile.getAbsolutePath();
        this.length = length;
    }

    /** Length in seconds. */
    public int getLength() {
        return length;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    /** The access secret of the uploaded file; there is no file server behind the stand-in. */
    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
