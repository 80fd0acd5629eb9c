package com.syteza.ngaridoctor.message;

import java.io.Serializable;

/**
 * Posted after the server accepts added or removed members; carries no data, so subscribers
 * reload the member list.
 */
public class ChangeGroupMembersEvent implements Serializable {

}
