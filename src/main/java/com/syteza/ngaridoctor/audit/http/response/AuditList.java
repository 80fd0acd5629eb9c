/*
 * Response row type: a serializable TransferPatient that adds no members.
 */
package com.syteza.ngaridoctor.audit.http.response;

import eh.entity.mpi.TransferPatient;

import java.io.Serializable;

public class AuditList extends TransferPatient implements Serializable {


}
