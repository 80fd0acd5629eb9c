/*
 * Reuses CompletedFragment unchanged, adding no fields or overrides.
 */
package com.syteza.ngaridoctor.examine;

public class UnfinisedFragment extends CompletedFragment {
}
