/*
 * Response type that is a plain list of strings and adds no members of its own.
 */
package com.syteza.ngaridoctor.recipe.response;

import java.util.ArrayList;

public class RecipeOnLineConsultServiceResponse extends ArrayList<String> {
}
