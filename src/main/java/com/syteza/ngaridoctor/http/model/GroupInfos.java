/*
 * Public-field holder for a group's id and title.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

public class GroupInfos implements Serializable {
    public String groupId;	//群组id
    public String title;	//群组名
}
