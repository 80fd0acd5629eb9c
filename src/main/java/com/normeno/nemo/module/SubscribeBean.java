/*
 * Subscription command; its only constructor sets the inherited topic together with a value.
 */
package com.normeno.nemo.module;

public class SubscribeBean extends BaseCmdBean{

    public String value;

    public SubscribeBean(String topic, String value) {
        this.topic = topic;
        this.value = value;
    }

}
