/*
 * Wraps one FollowupFormBody with an int code returned alongside it.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.mpi.FollowupFormBody;

import java.io.Serializable;

public class FollowupFormBodyResponse implements Serializable {

    public int code;

    public FollowupFormBody body;

}
