/*
 * Registration command listing the topics to register for, with the sender's endpoint.
 */
package com.normeno.nemo.module;

import java.util.List;

public class RegisterBean extends BaseCmdBean{

    public List<String> topics;

    public EndPoint endPoint;

}
