/*
 * Empty bus event that makes both record fragments reload from offset 0.
 */
package com.syteza.ngaridoctor.examine;

import java.io.Serializable;

public class RefreshEvent implements Serializable {

}
