/*
 * Serializable record of a complaint and how it was handled, with recorder, handler, dates,
 * reason, result text and photo ids. New instances start with type 3 and status 2 until a caller
 * overwrites them.
 */
package eh.entity.base;

import java.io.Serializable;
import java.util.List;

public class ComplaintRecord implements Serializable{
    public int type = 3;
    public Integer recorder;//记录人
    public Integer handler;//处理人
    public String handName;//处理记录人姓名
    public String recordDate;//记录时间
    public String handDate;//处理时间
    public String recorderName;//记录人姓名
    public int status = 2;//记录状态
    public String statusText;//记录状态文本
    public String reason;//申诉原因
    public String content;//申诉内容;
    public String complaintResultText;//申诉处理结果
    public List<String> photoIds;//申诉照片id列表
    public String doctorId;
    public String opinion;
    public String photoId;
    public String evaluationMasterId;

}
