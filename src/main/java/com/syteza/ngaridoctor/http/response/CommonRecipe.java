/*
 * Plain record and the element type of AddcommonRecipeResponse: recipe, organ and doctor ids, a
 * type code, and dates kept as strings. It is not Serializable.
 */
package com.syteza.ngaridoctor.http.response;

public class CommonRecipe {
    public int commonRecipeId;
    public String commonRecipeName;
    public int organId;
    public int doctorId;
    public int recipeType;
    public String createDt;
    public String lastModify;
}
