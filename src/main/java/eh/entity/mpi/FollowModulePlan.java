/*
 * Holds one follow-up step of a plan module. Its interval and reminder settings are private fields
 * with accessors, and public fields carry the attached form, article and extras. ExtraMap groups
 * those attachments into form and article lists of ExtraEntity, each tagged with an ExtraType,
 * next to presence flags and a FollowupFormChangedBody. toString prints only the private settings,
 * so formId, extraMap and the other public fields are left out of its output.
 */
package eh.entity.mpi;

import java.io.Serializable;
import java.util.List;

public class FollowModulePlan implements Serializable {
    private int mpid;
    private int mid;
    private int intervalNum;
    private int intervalUnit;
    private int intervalDay;
    /**
     * A boxed Boolean, so it can be null when unset, unlike the int settings here, which default
     * to 0. Callers that unbox it must handle null.
     */
    private Boolean remindSign;
    private String content;
    private int intervalDayUnit;//每天的随访时间类型 -1不限时间 其他[1 上午 2下午 3傍晚 4夜间]
    private int planType;
    private int aheadNum;
    private int aheadUnit;


    /**
     * Built from the eleven private fields only; content is wrapped in single quotes, and a null
     * content prints as 'null'.
     */
    @Override
    public String toString() {
        return "FollowModulePlan{" +
                "mpid=" + mpid +
                ", mid=" + mid +
                ", intervalNum=" + intervalNum +
                ", intervalUnit=" + intervalUnit +
                ", intervalDay=" + intervalDay +
                ", remindSign=" + remindSign +
                ", content='" + content + '\'' +
                ", intervalDayUnit=" + intervalDayUnit +
                ", planType=" + planType +
                ", aheadNum=" + aheadNum +
                ", aheadUnit=" + aheadUnit +
                '}';
    }

    public String formId;
    public String formInfo;
    public String articleId;
    public String articleInfo;

    /**
     * Null until assigned; nothing in this class fills it in.
     */
    public ExtraMap extraMap;
    public enum ExtraType {
        /**
         * 表单
         */
        Form,
        /**
         * 宣教
         */
        Article,
        /**
         * 图片
         */
        Image



    }
    /**
     * One attachment entry: mType says whether title and id refer to a form, an article or an
     * image.
     */
    public static class ExtraEntity implements Serializable{
        public ExtraType mType;
        public String title;
        public String id;
    }
    /**
     * Nothing in this class ties the boolean flags to the contents of formList and articleList.
     * Whoever fills the map must set them to agree.
     */
    public static class ExtraMap implements Serializable {
        public boolean nothing;
        public boolean onlyForm;
        public boolean onlyArticle;
        public boolean onlyImage;
        public boolean morething;
        public List<ExtraEntity> formList;
        public List<ExtraEntity> articleList;
        public FollowupFormChangedBody followupFormChanged;
        /**
         * A separate field from the needImage on FollowModulePlan itself; the two are never copied
         * into each other here.
         */
        public int needImage;
    }
    public boolean remindSelf;
    public boolean remindPatient;
    public int sendNow;
	/**
	 * Independent of extraMap.needImage; setting one leaves the other unchanged.
	 */
	public int needImage;
	public int getMpid() {
		return mpid;
	}
	public void setMpid(int mpid) {
		this.mpid = mpid;
	}
	
	public int getMid() {
		return mid;
	}
	public void setMid(int mid) {
		this.mid = mid;
	}
	public int getIntervalNum() {
		return intervalNum;
	}
	public void setIntervalNum(int intervalNum) {
		this.intervalNum = intervalNum;
	}
	public int getIntervalUnit() {
		return intervalUnit;
	}
	public void setIntervalUnit(int intervalUnit) {
		this.intervalUnit = intervalUnit;
	}
	public int getIntervalDay() {
		return intervalDay;
	}
	public void setIntervalDay(int intervalDay) {
		this.intervalDay = intervalDay;
	}
	public Boolean getRemindSign() {
		return remindSign;
	}
	public void setRemindSign(Boolean remindSign) {
		this.remindSign = remindSign;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

    public int getIntervalDayUnit() {
        return intervalDayUnit;
    }

    public void setIntervalDayUnit(int intervalDayUnit) {
        this.intervalDayUnit = intervalDayUnit;
    }

    public int getPlanType() {
        return planType;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public int getAheadNum() {
        return aheadNum;
    }

    public void setAheadNum(int aheadNum) {
        this.aheadNum = aheadNum;
    }

    public int getAheadUnit() {
        return aheadUnit;
    }

    public void setAheadUnit(int aheadUnit) {
        this.aheadUnit = aheadUnit;
    }
}
