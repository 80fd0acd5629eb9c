/*
 * Command with a user id and an apptype that stays 2 unless changed.
 */
package com.normeno.nemo.module;

public class DutyStatusBean extends BaseCmdBean{

    public String userId;
    public int apptype = 2;
}
