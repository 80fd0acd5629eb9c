/*
 * Serializable bean for a banner's id, name, picture, link, content and start and end dates, with
 * plain getters and setters.
 */
package eh.entity.msg;

import java.io.Serializable;
import java.util.Date;

/**
 * 首页横幅 (a banner with its picture, link and display period).
 */
public class Banner implements Serializable {

    private static final long serialVersionUID = 869148686132417049L;

    private Integer bannerId;
    private String bannerName;
    private String photo;
    private String link;
    private String content;
    /**
     * The getters and setters pass the same Date objects through, so a caller that changes a
     * returned Date changes this banner as well.
     */
    private Date startDate;
    /**
     * Nothing here checks that endDate falls after startDate, and either may be null.
     */
    private Date endDate;

    public Integer getBannerId() {
        return bannerId;
    }

    public void setBannerId(Integer bannerId) {
        this.bannerId = bannerId;
    }

    public String getBannerName() {
        return bannerName;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
