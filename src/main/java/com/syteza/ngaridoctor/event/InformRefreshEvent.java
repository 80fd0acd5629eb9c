/*
 * Holds an optional class name that stays null when built with the no-argument constructor.
 */
package com.syteza.ngaridoctor.event;

import java.io.Serializable;

public class InformRefreshEvent implements Serializable {
    private String className;
    public InformRefreshEvent() {
    }

    public InformRefreshEvent(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

}
