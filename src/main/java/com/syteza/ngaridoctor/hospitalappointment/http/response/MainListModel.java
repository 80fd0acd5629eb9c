/*
 * Holds the two TransferPatient lists, completed and unfinished, that both InhospTransferApi
 * queries return.
 */
package com.syteza.ngaridoctor.hospitalappointment.http.response;

import eh.entity.mpi.TransferPatient;

import java.io.Serializable;
import java.util.ArrayList;

public class MainListModel implements Serializable {
    public ArrayList<TransferPatient> completed;
    public ArrayList<TransferPatient> unfinished;
}
