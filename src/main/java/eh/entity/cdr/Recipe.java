/*
 * Holds one prescription as a serializable bean, with the nested RecipeExtend holding its
 * free-text illness notes. Most fields go through getters and setters, while others are public and
 * set directly. The *Text fields sit beside the ids they describe, and nothing here keeps them in
 * step. Dates appear both as a String and as java.util.Date, so parsing createDate is left to its
 * readers.
 */
package eh.entity.cdr;

import java.io.Serializable;
import java.util.Date;

/**
 * 处方 (a prescription). The *Text fields are dictionary texts.
 */
public class Recipe implements Serializable {

    private static final long serialVersionUID = 1968586269723210349L;

    /**
     * recipeId, recipeType and the other Integer ids may be null, unlike price1 and price2, which
     * are primitive doubles that default to 0.0.
     */
    private Integer recipeId;
    private String mpiid;
    private Integer recipeType; // 3 中药 (with copyNum and the tcm* fields); the others 西药 and 中成药
    private String recipeTypeText;
    private Integer clinicOrgan;
    private String clinicOrganText;
    private Integer depart;
    private String departText;
    private Integer doctor;
    private String doctorText;
    private String checkerText;
    private String organDiseaseId;
    private String organDiseaseName;
    private String memo;
    private Integer copyNum; // 剂数
    /**
     * status is public and has only a getter, so writers assign the field directly. It is an
     * Integer and may be null.
     */
    public Integer status;
    private Integer fromflag;
    private String createDate;
    /**
     * signDate and recipeShowTime are mutable Date objects held by reference. The setter keeps the
     * caller's Date and the getter hands out that same object, so calling setTime on either one
     * changes this recipe.
     */
    private Date signDate;
    private Date recipeShowTime;
    /**
     * totalMoney is a boxed Double, so a missing total is null, while the primitive price1 and
     * price2 read 0.0 when unset.
     */
    private Double totalMoney;
    private String recipeDrugName;
    private String checkFailMemo;
    /**
     * recipeExtend is null until it is set, so readers of the illness notes must check it before
     * calling its getters.
     */
    private RecipeExtend recipeExtend;
    public double price1;
    public double price2;
    public String recipeMemo;
    public String supplementaryMemo;
    /**
     * tcmUsingRate and tcmUsePathways are public and have no accessors. Mapping that goes only
     * through getters and setters leaves them out unless it also reads public fields.
     */
    public String tcmUsingRate;
    public String tcmUsePathways;
    public String checkDateYs;
    public String checkerTel;
    /**
     * medicalPayFlag and oldRecipeId are boxed, so unset values are null. oldRecipeId is a plain
     * Integer, and nothing here links it to another Recipe object.
     */
    public Integer medicalPayFlag;
    public Integer oldRecipeId;
    /**
     * showTip is a public String kept apart from status, and nothing in this class sets it from
     * status.
     */
    public String showTip;

    public Integer getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(Integer recipeId) {
        this.recipeId = recipeId;
    }

    public String getMpiid() {
        return mpiid;
    }

    public void setMpiid(String mpiid) {
        this.mpiid = mpiid;
    }

    public Integer getRecipeType() {
        return recipeType;
    }

    public void setRecipeType(Integer recipeType) {
        this.recipeType = recipeType;
    }

    public String getRecipeTypeText() {
        return recipeTypeText;
    }

    public void setRecipeTypeText(String recipeTypeText) {
        this.recipeTypeText = recipeTypeText;
    }

    public Integer getClinicOrgan() {
        return clinicOrgan;
    }

    public void setClinicOrgan(Integer clinicOrgan) {
        this.clinicOrgan = clinicOrgan;
    }

    public String getClinicOrganText() {
        return clinicOrganText;
    }

    public void setClinicOrganText(String clinicOrganText) {
        this.clinicOrganText = clinicOrganText;
    }

    public Integer getDepart() {
        return depart;
    }

    public void setDepart(Integer depart) {
        this.depart = depart;
    }

    public String getDepartText() {
        return departText;
    }

    public void setDepartText(String departText) {
        this.departText = departText;
    }

    public Integer getDoctor() {
        return doctor;
    }

    public void setDoctor(Integer doctor) {
        this.doctor = doctor;
    }

    public String getDoctorText() {
        return doctorText;
    }

    public void setDoctorText(String doctorText) {
        this.doctorText = doctorText;
    }

    public String getCheckerText() {
        return checkerText;
    }

    public void setCheckerText(String checkerText) {
        this.checkerText = checkerText;
    }

    public String getOrganDiseaseId() {
        return organDiseaseId;
    }

    public void setOrganDiseaseId(String organDiseaseId) {
        this.organDiseaseId = organDiseaseId;
    }

    public String getOrganDiseaseName() {
        return organDiseaseName;
    }

    public void setOrganDiseaseName(String organDiseaseName) {
        this.organDiseaseName = organDiseaseName;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Integer getCopyNum() {
        return copyNum;
    }

    public void setCopyNum(Integer copyNum) {
        this.copyNum = copyNum;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getFromflag() {
        return fromflag;
    }

    public void setFromflag(Integer fromflag) {
        this.fromflag = fromflag;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public Date getSignDate() {
        return signDate;
    }

    public void setSignDate(Date signDate) {
        this.signDate = signDate;
    }

    public Date getRecipeShowTime() {
        return recipeShowTime;
    }

    public void setRecipeShowTime(Date recipeShowTime) {
        this.recipeShowTime = recipeShowTime;
    }

    public Double getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(Double totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getRecipeDrugName() {
        return recipeDrugName;
    }

    public void setRecipeDrugName(String recipeDrugName) {
        this.recipeDrugName = recipeDrugName;
    }

    public String getCheckFailMemo() {
        return checkFailMemo;
    }

    public void setCheckFailMemo(String checkFailMemo) {
        this.checkFailMemo = checkFailMemo;
    }

    public RecipeExtend getRecipeExtend() {
        return recipeExtend;
    }

    public void setRecipeExtend(RecipeExtend recipeExtend) {
        this.recipeExtend = recipeExtend;
    }

    /**
     * 处方扩展信息 (the illness part of a Chinese medicine prescription).
     */
    public static class RecipeExtend implements Serializable {
        /**
         * RecipeExtend is a static nested class, so it needs no enclosing Recipe and serializes on
         * its own. Its fixed serialVersionUID keeps its serialized form readable only while its
         * fields stay compatible.
         */
        private static final long serialVersionUID = 1L;
        private String mainDieaseDescribe; // 主诉
        private String historyOfPresentIllness; // 现病史
        private String handleMethod; // 处理方法

        public String getMainDieaseDescribe() {
            return mainDieaseDescribe;
        }

        public void setMainDieaseDescribe(String mainDieaseDescribe) {
            this.mainDieaseDescribe = mainDieaseDescribe;
        }

        public String getHistoryOfPresentIllness() {
            return historyOfPresentIllness;
        }

        public void setHistoryOfPresentIllness(String historyOfPresentIllness) {
            this.historyOfPresentIllness = historyOfPresentIllness;
        }

        public String getHandleMethod() {
            return handleMethod;
        }

        public void setHandleMethod(String handleMethod) {
            this.handleMethod = handleMethod;
        }
    }
}
