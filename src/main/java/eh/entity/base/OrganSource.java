/*
 * Public-field result for one organisation's check offering: type and body-part codes with names,
 * organisation details, price, available dates and source entries.
 */
package eh.entity.base;

import java.io.Serializable;
import java.util.List;

public class OrganSource implements Serializable{
    public static final long serialVersionUID = 1896016822226900231L;
    /**
     * checkAppointId, organPhoto and checkPrice are primitives, so values that were never set read
     * as 0.
     */
    public int checkAppointId;           //检查申请ID
    public String checkType;            //检查申请类型，取自检查对象表对应值
    public String examinationTypeName;	// 检查类型名称
    public String body;            		// 检查部位编码
    public String bodyTxt;            	// 检查部位名称
    public String organName;            // 机构名称
    public String checkAddr;            // 检查地址
    public String memo;                	// 备注
    public int organPhoto;			//机构主页照片
    public double checkPrice;            // 检查申请价格
    public List<OrganDateList> dateList;
    public List<SourceList> sourceList;
}
