/*
 * Serializable reply to a conference join; it does not extend BaseCmdBean, so it has no topic, and
 * its payload gives an int status and a message.
 */
package com.normeno.nemo.module;

import java.io.Serializable;

public class ConferenceJoinBackBean implements Serializable {

    public Payload payload;

    public static class Payload {
        public int status;
        public String message;

    }

}
