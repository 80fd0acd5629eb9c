/*
 * Enum pairing each business kind with an int code: value() returns 1 for APPOINTMENT and 2 for
 * ONLINE.
 */
package com.normeno.nemo.module;

public enum  BussnissType {

    APPOINTMENT(1), ONLINE(2);

    private int type;

    BussnissType(int type){
        this.type=type;
    }

    public int value(){
        return this.type;
    }

}
