/*
 * Serializable generic list whose element type is set wherever the class is parameterized.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.ArrayList;

public class FindDocByRequestDocIdRespons<Doctor> extends ArrayList<Doctor> implements Serializable {
}
