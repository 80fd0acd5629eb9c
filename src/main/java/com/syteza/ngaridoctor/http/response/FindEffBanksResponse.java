/*
 * Serializable list of Bank entities with no added members.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Bank;

import java.io.Serializable;
import java.util.ArrayList;

public class FindEffBanksResponse extends ArrayList<Bank> implements Serializable {
}
