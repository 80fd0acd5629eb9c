/*
 * Holds an optional class name. The no-argument constructor leaves it null, which getClassName
 * then returns.
 */
package com.syteza.ngaridoctor.event;

import java.io.Serializable;

public class InformFinishPageEvent implements Serializable {
    private String className;

    public InformFinishPageEvent() {
    }

    public InformFinishPageEvent(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }
}
