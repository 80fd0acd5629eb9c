package com.hyphenate.easeui.http;

import java.io.Serializable;

/**
 * Serializable holder for a voice file URL, its ossid and its seconds as text.
 */
public class VoiceRecieverBean  implements Serializable {
    public String fileUrl;
    public int ossid;
    public String voiceSeconds;
}
