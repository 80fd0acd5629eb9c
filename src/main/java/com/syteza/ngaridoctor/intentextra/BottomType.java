/*
 * Lists three Serializable constants: Share, SendInChat and None.
 */
package com.syteza.ngaridoctor.intentextra;

import java.io.Serializable;

public enum BottomType implements Serializable {
    Share, SendInChat, None
}
