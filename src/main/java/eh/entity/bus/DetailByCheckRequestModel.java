/*
 * Bundles a check request, its organ check item and the patient as public fields.
 */
package eh.entity.bus;

import com.syteza.ngaridoctor.http.model.OrganCheckItem;

import eh.entity.mpi.Patient;

public class DetailByCheckRequestModel {
   public com.syteza.ngaridoctor.http.model.CheckRequest checkRequest;
   public OrganCheckItem organCheckItem;
   public Patient patient;
}
