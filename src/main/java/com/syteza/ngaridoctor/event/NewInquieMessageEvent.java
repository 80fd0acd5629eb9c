/*
 * Pairs a chat Detail record with a recipient user name, both kept by reference in public fields.
 */
package com.syteza.ngaridoctor.event;

import eh.entity.cdr.Detail;

import java.io.Serializable;

public class NewInquieMessageEvent implements Serializable {
    public String toChatuserName;//患者环信Id
    public Detail mDetail;

    public NewInquieMessageEvent(Detail detail, String toChatuserName) {
        this.toChatuserName = toChatuserName;
        this.mDetail = detail;
    }
}
