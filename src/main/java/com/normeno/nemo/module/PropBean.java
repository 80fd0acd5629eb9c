/*
 * Property update whose props object is created on construction, so rtcStatus reads 0 until set.
 */
package com.normeno.nemo.module;

public class PropBean extends BaseCmdBean {

    public Param props = new Param();

    public static class Param{
        public int rtcStatus;

    }

}
