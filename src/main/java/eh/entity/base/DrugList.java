/*
 * Serializable drug entry that combines catalogue data (names, spec, picture, unit, prices) with
 * dosage fields for one prescription; private fields go through getters and setters, while the
 * extra public fields at the end are used directly and have no accessors.
 */
package eh.entity.base;

import java.io.Serializable;
import java.util.List;

/**
 * 药品目录 (a drug of the catalogue) with the dosage a doctor fills in when he prescribes it.
 */
public class DrugList implements Serializable {

    private static final long serialVersionUID = 2662970722429999371L;

    /**
     * drugId is a primitive int, so an entry that was never given an id reads 0.
     */
    private int drugId;
    private String drugName;
    private String saleName;
    private String drugSpec;
    private String drugPic;
    private String unit;
    private String useDoseUnit;
    /**
     * useDose and useTotalDose are primitive doubles that default to 0.0, so a dose that was not
     * filled in cannot be told apart from a dose of zero.
     */
    private double useDose;
    private double useTotalDose;
    /**
     * usingRate and usePathways each have a matching Text field for display; setting a code does
     * not update its text.
     */
    private String usingRate;
    private String usingRateText;
    private String usePathways;
    private String usePathwaysText;
    /**
     * openingDays is a String, not a number, so a caller must parse it before doing arithmetic
     * with it.
     */
    private String openingDays; // 用药天数
    private String memo;
    /**
     * price1 and price2 are primitive doubles; no rounding or currency handling happens here.
     */
    private double price1;
    private double price2;
    /**
     * The fields from here on are public and have no getter or setter, so code that copies a drug
     * through the accessors alone leaves them out.
     */
    public double defaultUseDose;
    public String drugUnit;
    public String pack;
    public double hospitalPrice;
    /**
     * Nothing here creates this list, so it may be null.
     */
    public List<String> highlightedFieldForIos; // 搜索命中的字段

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

    public String getDrugPic() {
        return drugPic;
    }

    public void setDrugPic(String drugPic) {
        this.drugPic = drugPic;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUseDoseUnit() {
        return useDoseUnit;
    }

    public void setUseDoseUnit(String useDoseUnit) {
        this.useDoseUnit = useDoseUnit;
    }

    public double getUseDose() {
        return useDose;
    }

    public void setUseDose(double useDose) {
        this.useDose = useDose;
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

    public double getPrice1() {
        return price1;
    }

    public void setPrice1(double price1) {
        this.price1 = price1;
    }

    public double getPrice2() {
        return price2;
    }

    public void setPrice2(double price2) {
        this.price2 = price2;
    }
}
