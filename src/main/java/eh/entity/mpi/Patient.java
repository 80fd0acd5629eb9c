/*
 * Serializable bean for one patient record: identity, contact data, coded fields with their texts,
 * follow and sign state, labels, health cards, and nested health log, action habit and life habit
 * objects. Private fields go through plain getters and setters with no checks. The fields from
 * patientSexText on are public with no accessors, so code reads and writes them directly.
 */
package eh.entity.mpi;

import com.fasterxml.jackson.annotation.JsonIgnore;
import eh.entity.base.LifeHabit;
import eh.entity.base.RelationLabel;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 患者信息 (mpi patient index), as the server sends it. The *Text fields hold the dictionary texts
 * the server adds for coded fields (patientSex -> patientSexText, patientType -> patientTypeText).
 * ischecked, check and isSelectedByUser are list selection state of the screens: Jackson never
 * reads or writes them, Java serialization (Intent extras) carries them.
 */
public class Patient implements Serializable {

    /**
     * Java serialization compares this value when a Patient is read back, for example from an
     * Intent extra, so changing it stops older serialized copies from loading.
     */
    private static final long serialVersionUID = 2842143193250522319L;

    private String mpiId; // 患者主索引
    private String patientName;
    /**
     * patientSex stays a raw code string and nothing here maps it to text; the display text is
     * held on its own in patientSexText.
     */
    private String patientSex; // 1 男 2 女
    private String birthday; // yyyy-MM-dd (HH:mm:ss)
    /**
     * age, status and obtainType are primitive ints and read as 0 when unset.
     */
    private int age;
    private String patientType; // 患者类型代码
    private String patientTypeText;
    private String idcard;
    private String cardId;
    private String mobile;
    private String linkTel;
    private String address;
    private String country;
    private String photo;
    private String loginId;
    private String note;
    private int status;
    private int obtainType; // 关注方式, 2 扫二维码关注
    /**
     * signFlag and relationFlag use get-prefixed boolean getters, which bean tools such as Jackson
     * accept just like is-prefixed ones, under the names signFlag and relationFlag.
     */
    private boolean signFlag; // 是否签约
    private String remainDates; // 签约剩余时间
    private boolean relationFlag; // 是否已关注
    private Integer relationPatientId;
    /**
     * labelNames and labels are two separate lists, each set on its own; nothing here keeps them
     * in step, and the setters keep the very list object the caller passes in.
     */
    private List<String> labelNames;
    private List<RelationLabel> labels;
    /**
     * healthCard and healthCards are likewise independent: the single card is neither taken from
     * nor added to the list.
     */
    private HealthCard healthCard;
    private List<HealthCard> healthCards;
    /**
     * In Jackson an annotation on the field covers the whole property, so isIschecked and
     * setIschecked are ignored along with it; the same holds for check and its accessors.
     */
    @JsonIgnore
    private boolean ischecked;
    @JsonIgnore
    private boolean check;
    /**
     * Under Jackson's default visibility, public fields become properties under their own names,
     * so renaming any of these also changes its JSON name.
     */
    public String patientSexText;
    public String bloodText;
    public String countryItem;
    public String countryText;
    public String docPayTypeText;
    public String educationText;
    public String houseHoldText;
    public String jobText;
    public String marryText;
    public String nationText;
    public String residentText;
    public String birthPlaceText;
    public String birthPlaceDetail;
    public String fullBirthPlace;
    public String height; // cm
    public String weight; // kg
    public boolean guardianFlag; // 是否监护人
    public boolean haveUnfinishedFollow;
    /**
     * With no getter beside it, this field's property name is isOwn as written, not own.
     */
    public boolean isOwn; // 是否本人
    public Date relationDate; // 关注时间
    public boolean synHealthRecordFlag;
    public HealthLog healthLog;
    public ActionHabit actionHabit;
    public LifeHabit lifeHabit;
    @JsonIgnore
    public boolean isSelectedByUser;

    public String getMpiId() {
        return mpiId;
    }

    public void setMpiId(String mpiId) {
        this.mpiId = mpiId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientSex() {
        return patientSex;
    }

    public void setPatientSex(String patientSex) {
        this.patientSex = patientSex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getPatientType() {
        return patientType;
    }

    public void setPatientType(String patientType) {
        this.patientType = patientType;
    }

    public String getPatientTypeText() {
        return patientTypeText;
    }

    public void setPatientTypeText(String patientTypeText) {
        this.patientTypeText = patientTypeText;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getLinkTel() {
        return linkTel;
    }

    public void setLinkTel(String linkTel) {
        this.linkTel = linkTel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getObtainType() {
        return obtainType;
    }

    public void setObtainType(int obtainType) {
        this.obtainType = obtainType;
    }

    public boolean getSignFlag() {
        return signFlag;
    }

    public void setSignFlag(boolean signFlag) {
        this.signFlag = signFlag;
    }

    public String getRemainDates() {
        return remainDates;
    }

    public void setRemainDates(String remainDates) {
        this.remainDates = remainDates;
    }

    public boolean getRelationFlag() {
        return relationFlag;
    }

    public void setRelationFlag(boolean relationFlag) {
        this.relationFlag = relationFlag;
    }

    public Integer getRelationPatientId() {
        return relationPatientId;
    }

    public void setRelationPatientId(Integer relationPatientId) {
        this.relationPatientId = relationPatientId;
    }

    public List<String> getLabelNames() {
        return labelNames;
    }

    public void setLabelNames(List<String> labelNames) {
        this.labelNames = labelNames;
    }

    public List<RelationLabel> getLabels() {
        return labels;
    }

    public void setLabels(List<RelationLabel> labels) {
        this.labels = labels;
    }

    public HealthCard getHealthCard() {
        return healthCard;
    }

    public void setHealthCard(HealthCard healthCard) {
        this.healthCard = healthCard;
    }

    public List<HealthCard> getHealthCards() {
        return healthCards;
    }

    public void setHealthCards(List<HealthCard> healthCards) {
        this.healthCards = healthCards;
    }

    /**
     * Formed from the field name ischecked with an is prefix, so bean introspection sees a
     * property called ischecked.
     */
    public boolean isIschecked() {
        return ischecked;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
