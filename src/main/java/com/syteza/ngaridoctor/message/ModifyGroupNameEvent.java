/*
 * Holds the new group name, posted on EventBus after a successful rename request.
 */
package com.syteza.ngaridoctor.message;

import java.io.Serializable;

public class ModifyGroupNameEvent implements Serializable {
    public String groupName;

    public ModifyGroupNameEvent(String groupName) {
        this.groupName = groupName;
    }
}
