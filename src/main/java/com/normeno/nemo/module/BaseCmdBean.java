/*
 * Serializable base whose topic field is inherited by the command beans extending it.
 */
package com.normeno.nemo.module;

import java.io.Serializable;

public class BaseCmdBean implements Serializable {

    public String topic;

}
