/*
 * Bundles a card flag, a gift name, a nested mind-gift record and a Patient as public serializable
 * fields, with no behaviour.
 */
package com.syteza.ngaridoctor.http.model;

import eh.entity.mpi.Patient;

import java.io.Serializable;

public class BlessCard implements Serializable {
    public boolean isCard;
    public String  giftName;
    public MindEntity mind;
    /**
     * Serializing a BlessCard with a non-null patient also writes the Patient. That fails with
     * NotSerializableException unless the Patient class is serializable.
     */
    public Patient patient;

    /**
     * Static and Serializable, so it is written along with the card and can be created without an
     * outer BlessCard instance.
     */
    public static class MindEntity implements Serializable{
        public int mindGiftId;
        public String organText;
        public String readFlagText;
        public String giftTypeText;
        public int subBusType;
        public String subBusTypeText;
        public String mindGiftStatusText;
        public String departmentText;
        public String doctorIdText;
        public String filtText;
        public String busTypeText;
        public String payFlagText;
        public int giftIcon;
        public String showDate;
    }
}
