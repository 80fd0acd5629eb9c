/*
 * Plain holder of one String id, outside the BaseCmdBean hierarchy and not Serializable.
 */
package com.normeno.nemo.module;

public class UrToken {

    public String id;

}
