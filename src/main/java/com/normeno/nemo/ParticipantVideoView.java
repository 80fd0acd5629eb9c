/*
 * Extends the SDK's OpenGL texture view so a rendered video surface also stores an int participant
 * id, which reads 0 until setParticipantId is called.
 */
package com.normeno.nemo;

import android.content.Context;

import com.valvirex.sdk.otf.OpenGLTextureView;

public class ParticipantVideoView extends OpenGLTextureView {

    private int participantId ;

    public ParticipantVideoView(Context context) {
        super(context);
    }

    public void setParticipantId(int participantId) {
        this.participantId = participantId;
    }

    public int getParticipantId() {
        return participantId;
    }
}
