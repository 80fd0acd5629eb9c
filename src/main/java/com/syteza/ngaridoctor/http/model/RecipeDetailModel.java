/*
 * Bundles a recipe with its extension, details, medicines, reasons and patient, plus flags and
 * text for cancelling and second signing, in public fields; booleans start false and references
 * null.
 */
package com.syteza.ngaridoctor.http.model;

import eh.entity.cdr.ReasonAndDetail;
import eh.entity.cdr.Recipe;
import eh.entity.cdr.Recipedetail;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.List;

public class RecipeDetailModel implements Serializable {
    public Recipe recipe;
    public List<Medicines> medicines;
    public Patient patient;
    public String tips;
    public Recipe.RecipeExtend recipeExtend;
    public List<ReasonAndDetail> reasonAndDetails;
    public List<Recipedetail> recipedetails;
    public boolean cancelFlag;
    public String cancelReason;
    public boolean medicalFlag;

    public boolean secondSignFlag;
    public String msg;
}
