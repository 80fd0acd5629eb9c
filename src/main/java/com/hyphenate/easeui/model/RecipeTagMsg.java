package com.hyphenate.easeui.model;

import java.io.Serializable;

/**
 * Parameters of a prescription message in a chat (text://recipe?...): the prescription it points at.
 */
public class RecipeTagMsg implements Serializable {
    public int recipeId;

    public int getRecipeId() {
        return recipeId;
    }
}
