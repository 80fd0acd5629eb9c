/*
 * Serializable holder pairing one Recipe with one Patient; @Keep stops code shrinking from
 * removing or renaming the class or its fields.
 */
package com.syteza.ngaridoctor.recipe.response;

import android.support.annotation.Keep;

import eh.entity.cdr.Recipe;
import eh.entity.mpi.Patient;

import java.io.Serializable;

@Keep
public class RecipeAndPatient implements Serializable{
	public Recipe recipe;
	public Patient patient;
}
