/*
 * Serializable session identified by a single String id, shared by several payloads.
 */
package com.normeno.nemo.module;

import java.io.Serializable;

public class Session implements Serializable {

    public String id;


}
