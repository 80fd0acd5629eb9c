/*
 * Holds a count, a double account total and a list of MindGift entries.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.bus.MindGift;

import java.io.Serializable;
import java.util.List;

public class MindGiftService_findMyMindGiftByDoctorIdResponse implements Serializable {

    public int mindNum;

    public double mindAccount;

    public List<MindGift> mindList;
}
