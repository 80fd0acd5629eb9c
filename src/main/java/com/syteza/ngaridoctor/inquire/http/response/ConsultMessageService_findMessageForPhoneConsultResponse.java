/*
 * A named list type, so that a plain Class describes a list of ConsultMessage.
 */
package com.syteza.ngaridoctor.inquire.http.response;

import java.io.Serializable;
import java.util.ArrayList;

public class ConsultMessageService_findMessageForPhoneConsultResponse extends ArrayList<ConsultMessage> implements Serializable{

}
