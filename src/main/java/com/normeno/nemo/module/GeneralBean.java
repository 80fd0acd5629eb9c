/*
 * Command sent to a destination topic with only common data and no endpoint.
 */
package com.normeno.nemo.module;

public class GeneralBean extends BaseCmdBean {

    public String destTopic;
    public CommonDataBean data;

}
