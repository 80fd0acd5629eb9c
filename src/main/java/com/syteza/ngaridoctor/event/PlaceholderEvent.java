/*
 * Empty class with no fields; unlike the others in this package, it does not implement
 * Serializable.
 */
package com.syteza.ngaridoctor.event;

public class PlaceholderEvent {
}
