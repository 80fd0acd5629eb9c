package eh.entity.mpi;

import java.io.Serializable;

/**
 * Follow-up form record with plain get/set pairs. Several names come in two spellings that are
 * separate fields: keyWords and keywords, modifiyDate and modifyDate, rescalType and resCalType,
 * rescalMul and resCalMul. Writing one never updates its twin, so code must read the same member
 * it wrote.
 */
public class FollowupFormBody implements Serializable {
    /**
     * Kept fixed so serialized instances still load after compatible edits. Changing it makes
     * previously serialized forms fail with InvalidClassException.
     */
    private static final long serialVersionUID = 3452876538341437339L;
    private String            assessId;
    private String            assessName;

    private String            assessPostersImage;
    private String            assessHistoryImage;
    /**
     * An int field like this reads 0 when never set, so 0 cannot be told apart from a value that
     * was never provided.
     */
    private int               assessType;
    private String            keyWords;
    private String            assessBrief;
    private String            assessIntroduction;
    private String            assessFeedback;
    private int               assessNum;
    private String            creater;
    private String            createDate;
    private String            modifiyDate;
    private String            modifier;
    private int               questionsNum;
    /**
     * String code, whereas resCalType below is an int. The two are independent fields.
     */
    private String            rescalType;
    /**
     * Whole-number multiplier. resCalMul below is a double and can hold values such as 1.5 that
     * this field cannot.
     */
    private int               rescalMul;
    private String            assessTable;
    /**
     * Stored as an int, not a boolean. The shown code puts no range on it.
     */
    private int               isPublished;
    private String            publishedDate;
    private int               status;
    private String            publicer;
    private String            publishAddress;
    /**
     * Distinct from keyWords above, which has a capital W. getKeywords and getKeyWords return
     * different fields.
     */
    private String            keywords;

    private int               todayNum;

    private String            todayDate;

    //二维码
    private String            qrcode;
    private int               browseNum;
    private int               isEditRef;

    //量表结算方式
    private int               resCalType;
    private double            resCalMul;//计算系数，倍数


    /**
     * @return the publishAddress
     */
    public String getPublishAddress() {
        return publishAddress;
    }

    /**
     * @param publishAddress the publishAddress to set
     */
    public void setPublishAddress(String publishAddress) {
        this.publishAddress = publishAddress;
    }

    /**
     * @return the assessPostersImage
     */
    public String getAssessPostersImage() {
        return assessPostersImage;
    }

    /**
     * @param assessPostersImage the assessPostersImage to set
     */
    public void setAssessPostersImage(String assessPostersImage) {
        this.assessPostersImage = assessPostersImage;
    }

    /**
     * @return the assessHistoryImage
     */
    public String getAssessHistoryImage() {
        return assessHistoryImage;
    }

    /**
     * @param assessHistoryImage the assessHistoryImage to set
     */
    public void setAssessHistoryImage(String assessHistoryImage) {
        this.assessHistoryImage = assessHistoryImage;
    }

    /**
     * @return the assessType
     */
    public int getAssessType() {
        return assessType;
    }

    /**
     * @param assessType the assessType to set
     */
    public void setAssessType(int assessType) {
        this.assessType = assessType;
    }

    /**
     * @return the keyWords
     */
    public String getKeyWords() {
        return keyWords;
    }

    /**
     * @param keyWords the keyWords to set
     */
    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    /**
     * @return the assessBrief
     */
    public String getAssessBrief() {
        return assessBrief;
    }

    /**
     * @param assessBrief the assessBrief to set
     */
    public void setAssessBrief(String assessBrief) {
        this.assessBrief = assessBrief;
    }

    /**
     * @return the assessIntroduction
     */
    public String getAssessIntroduction() {
        return assessIntroduction;
    }

    /**
     * @param assessIntroduction the assessIntroduction to set
     */
    public void setAssessIntroduction(String assessIntroduction) {
        this.assessIntroduction = assessIntroduction;
    }

    /**
     * @return the assessFeedback
     */
    public String getAssessFeedback() {
        return assessFeedback;
    }

    /**
     * @param assessFeedback the assessFeedback to set
     */
    public void setAssessFeedback(String assessFeedback) {
        this.assessFeedback = assessFeedback;
    }

    /**
     * @return the assessNum
     */
    public int getAssessNum() {
        return assessNum;
    }

    /**
     * @param assessNum the assessNum to set
     */
    public void setAssessNum(int assessNum) {
        this.assessNum = assessNum;
    }

    /**
     * @return the creater
     */
    public String getCreater() {
        return creater;
    }

    /**
     * @param creater the creater to set
     */
    public void setCreater(String creater) {
        this.creater = creater;
    }

    /**
     * @return the createDate
     */
    public String getCreateDate() {
        return createDate;
    }

    /**
     * @param createDate the createDate to set
     */
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * @return the modifiyDate
     */
    public String getModifiyDate() {
        return modifiyDate;
    }

    /**
     * @param modifiyDate the modifiyDate to set
     */
    public void setModifiyDate(String modifiyDate) {
        this.modifiyDate = modifiyDate;
    }

    /**
     * @return the modifier
     */
    public String getModifier() {
        return modifier;
    }

    /**
     * @param modifier the modifier to set
     */
    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    /**
     * @return the questionsNum
     */
    public int getQuestionsNum() {
        return questionsNum;
    }

    /**
     * @param questionsNum the questionsNum to set
     */
    public void setQuestionsNum(int questionsNum) {
        this.questionsNum = questionsNum;
    }

    /**
     * @return the rescalType
     */
    public String getRescalType() {
        return rescalType;
    }

    /**
     * @param rescalType the rescalType to set
     */
    public void setRescalType(String rescalType) {
        this.rescalType = rescalType;
    }

    /**
     * @return the rescalMul
     */
    public int getRescalMul() {
        return rescalMul;
    }

    /**
     * @param rescalMul the rescalMul to set
     */
    public void setRescalMul(int rescalMul) {
        this.rescalMul = rescalMul;
    }

    /**
     * @return the assessTable
     */
    public String getAssessTable() {
        return assessTable;
    }

    /**
     * @param assessTable the assessTable to set
     */
    public void setAssessTable(String assessTable) {
        this.assessTable = assessTable;
    }

    /**
     * @return the isPublished
     */
    public int getIsPublished() {
        return isPublished;
    }

    /**
     * @param isPublished the isPublished to set
     */
    public void setIsPublished(int isPublished) {
        this.isPublished = isPublished;
    }

    /**
     * @return the publishedDate
     */
    public String getPublishedDate() {
        return publishedDate;
    }

    /**
     * @param publishedDate the publishedDate to set
     */
    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }

    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @return the publicer
     */
    public String getPublicer() {
        return publicer;
    }

    /**
     * @param publicer the publicer to set
     */
    public void setPublicer(String publicer) {
        this.publicer = publicer;
    }

    /**
     * @return the assessName
     */
    public String getAssessName() {
        return assessName;
    }

    /**
     * @param assessName the assessName to set
     */
    public void setAssessName(String assessName) {
        this.assessName = assessName;
    }

    /**
     * @return the assessId
     */
    public String getAssessId() {
        return assessId;
    }

    /**
     * @param assessId the assessId to set
     */
    public void setAssessId(String assessId) {
        this.assessId = assessId;
    }


    /**
     * Writes only keywords; keyWords keeps its own value.
     */
    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }


    /**
     * Writes modifyDate only; getModifiyDate still returns modifiyDate.
     */
    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    /**
     * Declared after its setter. Java fields are class-wide, so this placement does not change
     * initialization or access.
     */
    private String modifyDate;


    /**
     * int type code; the String rescalType is not touched.
     */
    public void setResCalType(int resCalType) {
        this.resCalType = resCalType;
    }


    /**
     * Stores the double coefficient; the int rescalMul is not updated.
     */
    public void setResCalMul(double resCalMul) {
        this.resCalMul = resCalMul;
    }


    public void setBrowseNum(int browseNum) {
        this.browseNum = browseNum;
    }


    public void setTodayNum(int todayNum) {
        this.todayNum = todayNum;
    }


    public void setTodayDate(String todayDate) {
        this.todayDate = todayDate;
    }


    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }


    public void setIsEditRef(int isEditRef) {
        this.isEditRef = isEditRef;
    }


    public String getKeywords() {
        return keywords;
    }


    public String getModifyDate() {
        return modifyDate;
    }


    public int getResCalType() {
        return resCalType;
    }


    public double getResCalMul() {
        return resCalMul;
    }


    public int getBrowseNum() {
        return browseNum;
    }


    public int getTodayNum() {
        return todayNum;
    }


    public String getTodayDate() {
        return todayDate;
    }


    public String getQrcode() {
        return qrcode;
    }


    public int getIsEditRef() {
        return isEditRef;
    }


    /**
     * Static, so it reports the class constant rather than any per-instance state.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
