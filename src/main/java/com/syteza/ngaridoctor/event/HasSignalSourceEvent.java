/*
 * Serializable holder of one integer, hasSource, set by its constructor.
 */
package com.syteza.ngaridoctor.event;

import java.io.Serializable;

public class HasSignalSourceEvent implements Serializable {
    public int hasSource;
    public HasSignalSourceEvent(int hasSource){
        this.hasSource=hasSource;
    }
}
