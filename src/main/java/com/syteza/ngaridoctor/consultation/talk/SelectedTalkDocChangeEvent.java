/*
 * Empty marker event; posting it makes the doctor picker re-mark its selection.
 */
package com.syteza.ngaridoctor.consultation.talk;

import java.io.Serializable;

public class SelectedTalkDocChangeEvent implements Serializable {
}
