/*
 * Process-wide static holder for the selected drug list and a count.
 */
package com.syteza.ngaridoctor.recipe.common;

import eh.entity.base.DrugList;

import java.util.ArrayList;

public class RecipeDrugHolder {
    public static ArrayList<DrugList> selectedDrugs = new ArrayList<>();
    public static int count;
}
