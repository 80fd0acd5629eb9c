/*
 * Reuses IndustryArticleFragment unchanged under its own class name.
 */
package com.syteza.ngaridoctor.information;

public class HealthInformationFragment extends IndustryArticleFragment { }
