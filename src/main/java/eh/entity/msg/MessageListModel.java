/*
 * Flat row model for a message list. Every field is a String, including counts and ids such as
 * notReadCount and doctorId, and nothing here parses or checks them.
 */
package eh.entity.msg;

import java.io.Serializable;

public class MessageListModel implements Serializable {
    public String mpiId;
    public String msgContent;
    public String createTime;
    public String sessionId;
    public String patientName;
    public String patientPhoto;
    public String timeText;
    public String notReadCount;
    public String groupName;
    public String uuid;
    public String msgType;
    public String senderId;
    public String senderName;
    public String senderPortrait;
    public String senderRole;
    public String doctorId;
    public String photo;//图片id
    public String patientSex;//性别

}
