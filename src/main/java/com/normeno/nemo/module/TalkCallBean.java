/*
 * Talk call sent to a destination topic, addressing a list of endpoints with common data.
 */
package com.normeno.nemo.module;

import java.util.ArrayList;

public class TalkCallBean extends BaseCmdBean {

    public String destTopic;
    public ArrayList<EndPoint> endPoint;
    public CommonDataBean data;

}
