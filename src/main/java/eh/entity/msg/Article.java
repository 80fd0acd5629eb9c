/*
 * Serializable bean for one article or business message item. It mixes public fields, read and
 * written directly, with private fields that have getters and setters. Neither group is validated
 * or derived from the other.
 */
package eh.entity.msg;

import java.io.Serializable;

public class Article implements Serializable {
    /**
     * Fixed serialization version; keep it unchanged so previously serialized instances still
     * deserialize.
     */
    private static final long serialVersionUID = -2960040016313284056L;

    public String             mpiId;
    public int                doctorId;


    public String             bussTypeText;
    /**
     * Only the private fields from here through bussId have accessors; subTitle and the public
     * fields around them are used directly.
     */
    private int               bussType;                                 //业务类型
    private String            subBussType;                              //业务子类型
    private String            title;                                    //主题
    private String            content;                                  //文章内容
    private String            url;                                      //内容url
    private int               expert;                                   //专家id
    private int               bussId;                                   //业务id
    public String             subTitle;

    /**
     * Public flags and counters set directly by callers; no method in this class reads or checks
     * them.
     */
    public boolean            teams;
    public boolean            payAttentionToPatient;//已关注患者
    public int                meetResultId;                             //随访Id
    public int                flag;
    public int                num;   //人次

    public int getBussType() {
        return bussType;
    }

    public void setBussType(int bussType) {
        this.bussType = bussType;
    }

    public void setSubBussType(String subBussType) {
        this.subBussType = subBussType;
    }

    public String getSubBussType() {
        return subBussType;
    }

    public int getBussId() {
        return bussId;
    }

    public void setBussId(int bussId) {
        this.bussId = bussId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getExpert() {
        return expert;
    }

    public void setExpert(int expert) {
        this.expert = expert;
    }
}
