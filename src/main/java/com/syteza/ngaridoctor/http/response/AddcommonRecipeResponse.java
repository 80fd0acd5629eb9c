/*
 * The response body is itself a list, and each element is a CommonRecipe record.
 */
package com.syteza.ngaridoctor.http.response;

import java.util.ArrayList;

public class AddcommonRecipeResponse extends ArrayList<CommonRecipe> {
}
