/*
 * Describes one check item as offered by one organ: ids linking the organ, the check item and a
 * check appointment, the item's name and organ code, its price, address and a memo. Every field is
 * private, with a setter and getter that only store and return it, so nothing is validated. Int
 * ids start at zero and strings at null, and callers cannot tell an unset id from a real zero.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

public class OrganCheckItem implements Serializable {

    private int organItemId;
    private int organId;
    private int checkItemId;
    private int checkAppointId;
    private String checkItemName;
    private String organItemCode;
    /**
     * Stored as a double, so prices are binary floating-point values, not exact decimals.
     */
    private double checkPrice;
    private String checkAddr;
    private String memo;

    public void setOrganItemId(int organItemId) {
        this.organItemId = organItemId;
    }

    public void setOrganId(int organId) {
        this.organId = organId;
    }

    public void setCheckItemId(int checkItemId) {
        this.checkItemId = checkItemId;
    }

    public void setCheckAppointId(int checkAppointId) {
        this.checkAppointId = checkAppointId;
    }

    public void setCheckItemName(String checkItemName) {
        this.checkItemName = checkItemName;
    }

    public void setOrganItemCode(String organItemCode) {
        this.organItemCode = organItemCode;
    }

    public void setCheckPrice(double checkPrice) {
        this.checkPrice = checkPrice;
    }

    public void setCheckAddr(String checkAddr) {
        this.checkAddr = checkAddr;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getOrganItemId() {
        return organItemId;
    }

    public int getOrganId() {
        return organId;
    }

    public int getCheckItemId() {
        return checkItemId;
    }

    public int getCheckAppointId() {
        return checkAppointId;
    }

    public String getCheckItemName() {
        return checkItemName;
    }

    public String getOrganItemCode() {
        return organItemCode;
    }

    public double getCheckPrice() {
        return checkPrice;
    }

    public String getCheckAddr() {
        return checkAddr;
    }

    public String getMemo() {
        return memo;
    }

}
