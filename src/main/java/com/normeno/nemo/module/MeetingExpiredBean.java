package com.normeno.nemo.module;

import java.io.Serializable;

/**
 * Serializable meeting-expired notice with just a message; it does not extend BaseCmdBean, so it
 * has no topic.
 */
public class MeetingExpiredBean implements Serializable {

    public Payload payload;

    public static class Payload {
        public String message;
    }

}
