/*
 * Row type for a local xUtils table and the element of
 * AppointSource_QueryDescriptionResponse.body. Each instance holds an organ's advertisement text
 * with its business type, creator, updater and timestamps. The same public fields are mapped to
 * database columns by annotation and can also be reached through getter and setter pairs, so code
 * may read them either directly or through the accessors.
 */
package com.syteza.ngaridoctor.http.response;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Instances are stored in the table named here. Changing the name points the class at a different
 * table, and rows already written stay in the old one.
 */
@Table(name = "hospital_per_description_table")
public class BodyBean {

    /**
     * id is the primary key, stored in a column named key rather than id, so two rows with the
     * same id clash on that key.
     */
    @Id(column = "key")
    public int id;
    /**
     * Each column declares a default in the table definition: the String columns take empty text
     * and the int columns take 0.
     */
    @Column(column = "advertisement",defaultValue = "")
    public String advertisement;
    @Column(column = "organId",defaultValue = "0")
    public int organId;
    @Column(column = "organName",defaultValue = "")
    public String organName;
    @Column(column = "busType",defaultValue = "0")
    public int busType;
    @Column(column = "creator",defaultValue = "0")
    public int creator;
    @Column(column = "createName",defaultValue = "")
    public String createName;
    /**
     * Dates are kept as strings, so ordering by them compares text rather than time.
     */
    @Column(column = "createDate",defaultValue = "")
    public String createDate;
    @Column(column = "updater",defaultValue = "0")
    public int updater;
    @Column(column = "updaterName",defaultValue = "")
    public String updaterName;
    @Column(column = "lastModify",defaultValue = "")
    public String lastModify;
    @Column(column = "busTypeText",defaultValue = "")
    public String busTypeText;

    /**
     * Accessors read and write the public fields directly with no checks, so a change made either
     * way touches the same state.
     */
    public String getAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(String advertisement) {
        this.advertisement = advertisement;
    }

    public int getBusType() {
        return busType;
    }

    public void setBusType(int busType) {
        this.busType = busType;
    }

    public String getBusTypeText() {
        return busTypeText;
    }

    public void setBusTypeText(String busTypeText) {
        this.busTypeText = busTypeText;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public int getCreator() {
        return creator;
    }

    public void setCreator(int creator) {
        this.creator = creator;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLastModify() {
        return lastModify;
    }

    public void setLastModify(String lastModify) {
        this.lastModify = lastModify;
    }

    public int getOrganId() {
        return organId;
    }

    public void setOrganId(int organId) {
        this.organId = organId;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public int getUpdater() {
        return updater;
    }

    public void setUpdater(int updater) {
        this.updater = updater;
    }

    public String getUpdaterName() {
        return updaterName;
    }

    public void setUpdaterName(String updaterName) {
        this.updaterName = updaterName;
    }

    /**
     * Lists every field and wraps each string in single quotes. A null string prints as 'null';
     * for example, a null organName gives organName='null', which looks the same as the text
     * "null".
     */
    @Override
    public String toString() {
        return "BodyBean{" +
                "advertisement='" + advertisement + '\'' +
                ", id=" + id +
                ", organId=" + organId +
                ", organName='" + organName + '\'' +
                ", busType=" + busType +
                ", creator=" + creator +
                ", createName='" + createName + '\'' +
                ", createDate='" + createDate + '\'' +
                ", updater=" + updater +
                ", updaterName='" + updaterName + '\'' +
                ", lastModify='" + lastModify + '\'' +
                ", busTypeText='" + busTypeText + '\'' +
                '}';
    }
}
