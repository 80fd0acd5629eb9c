/*
 * Mutable pair of a success flag and a message, both public, defaulting to false and null.
 */
package com.syteza.ngaridoctor.event;

public class ResultStatus {
    public boolean flag;
    public String message;
}
