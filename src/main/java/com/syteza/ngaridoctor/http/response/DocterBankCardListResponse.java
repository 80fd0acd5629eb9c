/*
 * Serializable list of DoctorBankCard entities. FindBankCards names it as its response class.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.base.DoctorBankCard;

import java.io.Serializable;
import java.util.ArrayList;

public class DocterBankCardListResponse extends ArrayList<DoctorBankCard> implements Serializable {
}
