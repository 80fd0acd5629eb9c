/*
 * Drug line of a common recipe, linked by commonRecipeId. It holds the dose and unit, pathway and
 * rate codes with their display texts, the days of use, and several double-valued price, cost and
 * dose totals.
 */
package com.syteza.ngaridoctor.http.response;

public class CommonRecipeDrug {
    public int drugId;
    public int commonRecipeId;
    public String createDt;
    public String memo;
    public String drugName;
    public String drugSpec;
    public String drugUnit;
    public double useDose;
    public String useDoseUnit;
    public String usePathways;
    public String usingRate;
    public int useDays;
    public double price1;
    public String usePathwaysText;
    public String usingRateText;
    public double salePrice;
    public double drugCost;
    public double defaultUseDose;
    public double useTotalDose;
}
