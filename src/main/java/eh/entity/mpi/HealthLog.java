/*
 * Flat serializable record of one patient's health history, keyed by healthLogId and mpiId, with
 * only public fields and no logic. Several topics pair a raw value with a Text field and a Detail
 * field, for example hasAllergy, hasAllergyText and allergyDetail. Operation, hereditary illness
 * and major sickness use booleans instead. Blood pressure, waist and hip are strings, so nothing
 * here checks that they are numeric.
 */
package eh.entity.mpi;

import java.io.Serializable;

public class HealthLog implements Serializable {

    public int     healthLogId;
    public String  mpiId;

    public boolean hasOperation;
    public String  operationDetail;
    public boolean hasHeredopathia;
    public String  heredopathiaDetail;
    public boolean majorSick;
    public String  majorSickDetail;
    public String  systolic;
    public String  diastolic;

    public String  waist;
    public String  hip;
    public String  expose;
    public String  exposeText;
    public String  rhBlood;
    public String  rhBloodText;
    public String  hasDisability;
    public String  hasDisabilityText;
    public String  disabilityDetail;

    public String  hasFamilySickFather;
    public String  familySickFatherDetail;
    public String  hasFamilySickFatherText;

    public String  hasFamilySickMother;
    public String  familySickMotherDetail;
    public String  hasFamilySickMotherText;
    public String  hasFamilySickSiblings;
    public String  familySickSiblingsDetail;
    public String  hasFamilySickSiblingsText;
    public String  hasFamilySickChildren;
    public String  familySickChildrenDetail;
    public String  hasFamilySickChildrenText;
    public String  hasAllergy;
    public String  allergyDetail;
    public String  hasAllergyText;


    /**
     * Int companion to the String hasDisability; nothing in this class keeps the two in agreement.
     */
    public int     hasDisabilityFlag;
}
