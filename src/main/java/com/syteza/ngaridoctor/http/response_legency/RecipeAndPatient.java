/*
 * Pairs one Recipe with one Patient as two separate references set through setters; nothing here
 * links them, so the caller keeps them matched, and either may be null until set.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.cdr.Recipe;
import eh.entity.mpi.Patient;

import java.io.Serializable;

/**
 * A prescription with its patient (an item of the prescription history).
 */
public class RecipeAndPatient implements Serializable {

    private static final long serialVersionUID = 1557496606842043141L;

    private Recipe recipe;
    private Patient patient;

    public Recipe getRecipe() {
        return recipe;
    }

    public void setRecipe(Recipe recipe) {
        this.recipe = recipe;
    }

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }
}
