/*
 * Wraps a list of BlessCard objects under the single blessCard field for serialization.
 */
package com.syteza.ngaridoctor.patient.http.response;

import com.syteza.ngaridoctor.http.model.BlessCard;

import java.io.Serializable;
import java.util.ArrayList;

public class BlessCardList implements Serializable {
    public ArrayList<BlessCard> blessCard;
}
