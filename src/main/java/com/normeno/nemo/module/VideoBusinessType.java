/*
 * Enum mapping business kinds to String codes; getType() returns "1" for TALK.
 */
package com.normeno.nemo.module;

public enum VideoBusinessType {

    TALK("1");

    private String type;

    public String getType() {
        return type;
    }

    VideoBusinessType(String type) {

        this.type = type;
    }
}
