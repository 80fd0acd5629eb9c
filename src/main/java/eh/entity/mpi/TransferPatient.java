/*
 * Bundles a Patient and a Transfer with a tag text and a teams flag.
 */
package eh.entity.mpi;

import eh.entity.bus.Transfer;

import java.io.Serializable;

public class TransferPatient implements Serializable {
    private static final long serialVersionUID = -6446509101658801171L;
    public Patient            patient;
    public Transfer           transfer;
    /**
     * Starts as an empty string, so getTagtext returns non-null unless setTagtext was passed null.
     */
    private String            tagtext          = "";
    public boolean            teams;

    public String getTagtext() {
        return tagtext;
    }

    public void setTagtext(String tagtext) {
        this.tagtext = tagtext;
    }

}
