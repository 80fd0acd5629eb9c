/*
 * Missed-call notice whose payload names the user id and doctor name.
 */
package com.normeno.nemo.module;

public class MissedCallsBean extends BaseCmdBean{

    public  Payload payload;

    public static class Payload {

        public String userId;
        public String doctorName;
    }

}
