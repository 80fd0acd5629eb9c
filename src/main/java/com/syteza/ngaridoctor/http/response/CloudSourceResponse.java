/*
 * Serializable list of entries, each pairing a doctor with two AppointSource values and a self
 * flag.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointSource;

import java.io.Serializable;
import java.util.ArrayList;

public class CloudSourceResponse extends ArrayList<CloudSourceResponse.CloundEntry> implements Serializable {

    public static class CloundEntry implements Serializable {
        public Doctor doctor;
        public AppointSource inSource; //医院门诊数据
        public AppointSource outSource; //家里门诊
        /**
         * This field is primitive, so an absent value reads as false.
         */
        public boolean isMyself; //true表示是本人
    }
}
