/*
 * Serializable bean for one drug line of a prescription. It holds the drug's identity and names,
 * the dose and its unit, the total dose, the rate and route each as a code plus a display text,
 * the days, a memo and the sale price. Every private field has a plain getter and setter with no
 * checks, while defaultUseDose and pack are public fields with no accessors.
 */
package eh.entity.cdr;

import java.io.Serializable;

/**
 * 处方明细 (one drug of a prescription).
 */
public class Recipedetail implements Serializable {

    /**
     * Java serialization compares this value when an instance is read back, and changing it makes
     * copies written under the old value fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 1408243600738324410L;

    /**
     * drugId is a primitive int, so an unset id reads as 0, not null.
     */
    private int drugId;
    private String drugName;
    private String saleName;
    private String drugSpec;
    private String drugUnit;
    /**
     * useDose, useTotalDose and salePrice are primitive doubles, so unset they read as 0.0 and a
     * real zero cannot be told apart from a missing value.
     */
    private double useDose;
    private String useDoseUnit;
    private double useTotalDose;
    private String usingRate;
    private String usingRateText;
    private String usePathways;
    private String usePathwaysText;
    /**
     * useDays is the only boxed number here: it stays null when unset, and unboxing it into an int
     * then throws NullPointerException.
     */
    private Integer useDays;
    private String openingDays;
    private String memo;
    private double salePrice;
    /**
     * defaultUseDose and pack are read and written directly, with no getter or setter like the
     * other fields have.
     */
    public double defaultUseDose;
    public String pack;

    public int getDrugId() {
        return drugId;
    }

    public void setDrugId(int drugId) {
        this.drugId = drugId;
    }

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getSaleName() {
        return saleName;
    }

    public void setSaleName(String saleName) {
        this.saleName = saleName;
    }

    public String getDrugSpec() {
        return drugSpec;
    }

    public void setDrugSpec(String drugSpec) {
        this.drugSpec = drugSpec;
    }

    public String getDrugUnit() {
        return drugUnit;
    }

    public void setDrugUnit(String drugUnit) {
        this.drugUnit = drugUnit;
    }

    public double getUseDose() {
        return useDose;
    }

    public void setUseDose(double useDose) {
        this.useDose = useDose;
    }

    public String getUseDoseUnit() {
        return useDoseUnit;
    }

    public void setUseDoseUnit(String useDoseUnit) {
        this.useDoseUnit = useDoseUnit;
    }

    public double getUseTotalDose() {
        return useTotalDose;
    }

    public void setUseTotalDose(double useTotalDose) {
        this.useTotalDose = useTotalDose;
    }

    public String getUsingRate() {
        return usingRate;
    }

    public void setUsingRate(String usingRate) {
        this.usingRate = usingRate;
    }

    public String getUsingRateText() {
        return usingRateText;
    }

    public void setUsingRateText(String usingRateText) {
        this.usingRateText = usingRateText;
    }

    public String getUsePathways() {
        return usePathways;
    }

    public void setUsePathways(String usePathways) {
        this.usePathways = usePathways;
    }

    public String getUsePathwaysText() {
        return usePathwaysText;
    }

    public void setUsePathwaysText(String usePathwaysText) {
        this.usePathwaysText = usePathwaysText;
    }

    public Integer getUseDays() {
        return useDays;
    }

    public void setUseDays(Integer useDays) {
        this.useDays = useDays;
    }

    public String getOpeningDays() {
        return openingDays;
    }

    public void setOpeningDays(String openingDays) {
        this.openingDays = openingDays;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }
}
