/*
 * Empty marker event posted after the group-chat doctor selection changes.
 */
package com.syteza.ngaridoctor.message;

import java.io.Serializable;

public class SelectedGroupchatDocChangeEvent implements Serializable {

}
