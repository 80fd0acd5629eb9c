/*
 * Data block holding a business id, a String type and BusData, shared by several commands.
 */
package com.normeno.nemo.module;

public class CommonDataBean {

    public String busId;

    public String type;


    public BusData busData;
}
