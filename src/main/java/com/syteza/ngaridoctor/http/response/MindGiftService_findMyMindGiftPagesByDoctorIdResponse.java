/*
 * A bare list of MindGift entries; it adds no fields or methods.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.bus.MindGift;

import java.io.Serializable;
import java.util.ArrayList;

public class MindGiftService_findMyMindGiftPagesByDoctorIdResponse extends ArrayList<MindGift> implements Serializable {
}
