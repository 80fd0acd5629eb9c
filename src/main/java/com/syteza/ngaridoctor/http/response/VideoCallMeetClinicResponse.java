/*
 * Wraps a success flag, a msg string and a Body that describes one meeting room: ids, pins,
 * status, start and end times held as strings, and a list of Terminal entries.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.List;

public class VideoCallMeetClinicResponse implements Serializable {

    public Body data;
    public boolean success;
    public String msg;

    public static class Body implements Serializable {

        /**
         * Only Body fixes its serialVersionUID, so its serialized form stays compatible across
         * builds for as long as this value is unchanged; the other classes here fall back to the
         * value Java computes from the class.
         */
        private static final long serialVersionUID = -5096379031503666672L;
        public String status;
        public String title;
        public String pin;
        public String vmrNumber;
        public boolean guestEnabled;
        public String endWay;
        public String duration;
        public String id;
        public String endTime;
        public String startTime;
        public String terminalLimit;
        public String guestPin;
        public List<Terminal> terminals;
        public String statusFeedback;

    }

    public static class Terminal implements Serializable {
        public String address;
        public String guest;
        public String name;
    }



}
