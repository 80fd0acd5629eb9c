/*
 * Serializable holder of four public fields; voiceSeconds is a primitive long, so it defaults to
 * 0.
 */
package eh.entity.base;

import java.io.Serializable;

public class VoiceBean implements Serializable {
    public String hasTranslated;
    public long voiceSeconds;
    public String fileUrl;
    public String shareSecret;
}
