/*
 * Reuses the fields of GroupChatBean unchanged as the create-group result type.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.GroupChatBean;

public class CreateGroupChatResponse extends GroupChatBean {

}
