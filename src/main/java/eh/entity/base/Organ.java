/*
 * Serializable record of one medical organ; some fields are public and read directly, others are
 * private behind getters and setters, and a few public fields have accessors as well.
 */
package eh.entity.base;

import java.io.Serializable;

/**
 * 医疗机构 (a hospital or other organ). gradeText is the dictionary text of its grade.
 */
public class Organ implements Serializable {

    private static final long serialVersionUID = 146551035047862264L;

    /**
     * organId is public and also has a getter and setter, so it can be changed either way; an
     * unset id reads 0.
     */
    public int organId;
    public String name;
    public String shortName;
    private String gradeText;
    /**
     * address is public with a getter but no setter, so it can only be assigned through the field
     * itself.
     */
    public String address;
    private String phoneNumber;
    private String photo;
    private String cloudName; // 平台上的机构名称, shown in the home title
    /**
     * busLine, special and memo have no accessors and are read and written only as fields.
     */
    public String busLine; // 公交线路
    public String special; // 特色专科
    public String memo;

    public int getOrganId() {
        return organId;
    }

    public void setOrganId(int organId) {
        this.organId = organId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGradeText() {
        return gradeText;
    }

    public void setGradeText(String gradeText) {
        this.gradeText = gradeText;
    }

    public String getAddress() {
        return address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getCloudName() {
        return cloudName;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }
}
