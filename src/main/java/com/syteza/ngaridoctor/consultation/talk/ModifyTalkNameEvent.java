/*
 * Event carrying a group chat's new name, posted after a successful server rename.
 */
package com.syteza.ngaridoctor.consultation.talk;

import java.io.Serializable;

public class ModifyTalkNameEvent implements Serializable {
    public String groupName;
    public ModifyTalkNameEvent(String groupName){
        this.groupName=groupName;
    }
}
