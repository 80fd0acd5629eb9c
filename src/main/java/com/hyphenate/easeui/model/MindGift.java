package com.hyphenate.easeui.model;

import java.io.Serializable;

/**
 * Serializable holder for a mind gift's id, title, name, icon, patient name and filtText.
 */
public class MindGift implements Serializable {
    public String mindGiftId;
    public String mindGiftTitle;
    public String giftName;
    public String giftIcon;
    public String patientName;
    public String filtText;
}
