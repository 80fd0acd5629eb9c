/*
 * Serializable bean that ties a paper card record to a patient index through mpiId. Organ, status
 * and id are boxed Integers, so they can be null when unset. The three-argument constructor fills
 * only mpiId, cardId and cardType and leaves the rest null until setters run; the no-argument
 * constructor leaves every field null. Jackson writes and reads validDate with the year-month-day
 * pattern, so any time of day is dropped in JSON.
 */
package eh.entity.mpi;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

/**
 * 纸质健康卡，关联患者
 */
public class HealthCard implements Serializable {
    /**
     * Fixed serialization version; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -870988288351669646L;

    //纸质健康卡
    private Integer healthCardId;
    //患者索引编号
    private String mpiId;
    //健康卡类型
    private String cardType;
    //卡号
    private String cardId;
    //所属机构
    private Integer cardOrgan;
    //卡状态
    private Integer cardStatus;
    //有效期
    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date validDate;

    /**
     * Jackson needs a no-argument constructor to build the bean before calling setters when no
     * other creator is annotated.
     */
    public HealthCard() {
    }

    /**
     * Argument order is mpiId, cardId, cardType, which differs from the field declaration order;
     * swapping the last two strings still compiles but stores them crosswise.
     */
    public HealthCard(String mpiId, String cardId, String cardType) {
        super();
        this.mpiId = mpiId;
        this.cardId = cardId;
        this.cardType = cardType;
    }

    public Integer getHealthCardId() {
        return this.healthCardId;
    }

    public void setHealthCardId(Integer healthCardId) {
        this.healthCardId = healthCardId;
    }

    public String getMpiId() {
        return mpiId;
    }

    public void setMpiId(String mpiId) {
        this.mpiId = mpiId;
    }

    public String getCardId() {
        return this.cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardType() {
        return this.cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public Integer getCardOrgan() {
        return this.cardOrgan;
    }

    public void setCardOrgan(Integer cardOrgan) {
        this.cardOrgan = cardOrgan;
    }

    public Integer getCardStatus() {
        return this.cardStatus;
    }

    public void setCardStatus(Integer cardStatus) {
        this.cardStatus = cardStatus;
    }

    public Date getValidDate() {
        return this.validDate;
    }

    public void setValidDate(Date validDate) {
        this.validDate = validDate;
    }


}
