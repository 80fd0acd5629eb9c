/*
 * Public-field record of one gift and its sender; giftIcon is an int, while patientPhoto is a
 * string.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * 祝福
 */
public class WishCard implements Serializable {
    public int mindGiftId;
    public String patientPhoto;
    public int giftIcon;
    public String giftName;
    public String patientName;
    public String sendDate;
    public String giftDesc;

}
