/*
 * Empty serializable event type with no fields; subscribers can only match on its type.
 */
package com.syteza.ngaridoctor.consultation.talk;

import java.io.Serializable;

public class ChangeTalkMembersEvent implements Serializable {
}
