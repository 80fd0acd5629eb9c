/*
 * Describes one mass-send record with counts, content and a raw otherInfo string. setOtherInfo
 * parses that string as JSON into otherInfoMap, so the two fields agree only when they are set
 * through that setter.
 */
package eh.entity.msg;

import com.syteza.ngaridoctor.http.model.OtherInfoMap;
import com.syteza.ngaridoctor.utils.JsonParse;

import java.io.Serializable;

public class MassRoot implements Serializable {
    public static final long serialVersionUID = -5057932377548030916L;
    /**
     * These type constants are static but not final, so their values can be reassigned at run
     * time.
     */
    public static int TYPE_SMS = 1;
    public static int TYPE_ARTICL = 2;
    public int id;
    public String rootId;
    public int reqDoctor;
    public int sendNumber;
    public int success;
    public int fail;
    public String content;
    public String tips;
    public String createTime;
    public int massType;
    public int resultType;
    public String createTimeFormat;
    public boolean sendFlag;
    /**
     * Derived from otherInfo by setOtherInfo; assigning this field directly leaves otherInfo
     * unchanged.
     */
    public OtherInfoMap otherInfoMap;
    private String otherInfo;

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        // Parsing runs before the raw string is stored, so if getObjectFromJson throws, otherInfo
        // keeps its previous value.
        this.otherInfoMap = JsonParse.getInstance().getObjectFromJson(otherInfo, OtherInfoMap.class);
        this.otherInfo = otherInfo;
    }
}
