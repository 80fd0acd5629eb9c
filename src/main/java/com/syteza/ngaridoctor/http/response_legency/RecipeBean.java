package com.syteza.ngaridoctor.http.response_legency;

/**
 * Result of submitting a recipe. The sample shows errorFlag true alongside msg and errorMsg, so
 * check errorFlag before reading recipeId. recipeId and consultId read as 0 when unset.
 */
public class RecipeBean {
    /**
     * code : 200
     * body : {"signResult":false,"errorFlag":true,"errorMsg":": Map is null, failed checking recipeList。\n: Map is null, failed checking recipeList。","msg":"提交处方单异常","recipeId":""}
     */

    public int code;
    public BodyBean body;

    public static class BodyBean {
        /**
         * signResult : false
         * errorFlag : true
         * errorMsg : : Map is null, failed checking recipeList。
         : Map is null, failed checking recipeList。
         * msg : 提交处方单异常
         * recipeId :
         */

        public boolean signResult;
        public int consultId;
        public boolean errorFlag;
        public String errorMsg;
        public String msg;
        public int recipeId;

        public boolean scanDrugStock;

    }
}
