/*
 * Pairs one CommonRecipe with its list of CommonRecipeDrug entries.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.List;

public class GetCommonRecipeDetailsResponse implements Serializable {
    public CommonRecipe commonRecipe;
    public List<CommonRecipeDrug> drugList;
}
