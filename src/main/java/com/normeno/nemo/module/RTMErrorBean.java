/*
 * Error notice whose payload names the failing action and its message.
 */
package com.normeno.nemo.module;

public class RTMErrorBean extends BaseCmdBean{

    public Payload payload;

    public static class Payload{
        public String action;
        public String message;
    }
}
