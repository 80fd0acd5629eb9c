/*
 * Empty Serializable marker with no fields; only its type carries meaning.
 */
package com.syteza.ngaridoctor.event;

import java.io.Serializable;

public class InquireGuideDocStauts implements Serializable {
}
