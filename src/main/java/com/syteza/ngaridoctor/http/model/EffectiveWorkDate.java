/*
 * Holds one work date and its weekday text, plus an isSelected flag.
 */
package com.syteza.ngaridoctor.http.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class EffectiveWorkDate {

    //星期一 周二.....
    public String week;
    public String date;

    /**
     * Jackson ignores isSelected, so it is never written to or read from JSON.
     */
    @JsonIgnore
    public boolean isSelected;

}
