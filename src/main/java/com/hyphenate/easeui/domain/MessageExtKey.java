/*
 * Holds the string keys read from and written to message extension attributes, plus the values
 * compared against busType and the voice upload states.
 */
package com.hyphenate.easeui.domain;

public class MessageExtKey {
    //扩展消息 key
    public static final String KEY_MSG_ATTR_CUSTOM = "custom"; //自定义消息
    /**
     * NickAvatarProvider compares this attribute's value with the BUSTYPE constants below to
     * choose the avatar source and the doctor flag.
     */
    public static final String KEY_MSG_ATTR_BUSTYPE = "busType"; // 业务类型
    public static final String KEY_MSG_ATTR_UUID = "uuid";  //业务流水ID
    public static final String KEY_MSG_ATTR_NAME = "name";//消息发送者姓名
    /**
     * Read with a default of "0" and parsed as an integer to build a Gender.
     */
    public static final String KEY_MSG_ATTR_GENDER = "gender";//消息发送者性别
    public static final String KEY_MSG_ATTR_AVATAR = "avatar";//消息发送者头像
    public static final String KEY_MSG_ATTR_MPIID = "patientMpiID";//消息发送的用户的mpiId  --前置患者发送时此人是患者  医生发送时是被处理分配的患者
    public static final String KEY_MSG_ATTR_SENDER_MPIID = "senderMpiID";//消息发送的用户的mpiId 前置患者发送时无值  医生发送时此人是发送人
    public static final String KEY_MSG_ATTR_LOCALURL = "localUrl"; //语音消息本地地址
    public static final String KEY_VOICE_SECONDS = "voiceSeconds"; //语音消息 时间长度
    public static final String KEY_MSG_ATTR_UPLOAD_STATE = "uploadState"; //消息是否上传成功
    public static final String KEY_MSG_ATTR_GROUPNAME = "groupName";
    public static final String KEY_LIGHT_LIVE_SENDER_ID = "senderId";
    public static final String KEY_LIGHT_LIVE_SENDER_ROLE = "senderRole"; //消息的发送者角色 0 患者 ,1 医生,2 专家
    public static final String KEY_LIGHT_LIVE_SENDER_NAME = "senderName";
    /**
     * For live busType messages this key is read before the avatar key, which is used only when
     * this one is empty.
     */
    public static final String KRY_LIGHT_LIVE_PHOTO = "photo";
    public static final String KEY_SENDER_NAME = "key_sender_name";
    public static final String KEY_ROLE_TYPE = "roleType";
    public static final String KRY_LIGHT_LIVE_CREAT_TIME = "createTime";
    public static final String KRY_MSG_TYPE = "msgType";
    public static final String KEY_MSG_ATTR_SENDER_EXPERT = "expert";
    public static  final String KEY_MSG_ATTR_DOCTORNAME="doctorName";
    public static  final String KEY_MSG_ATTR_OPENID ="openId";
    public static final  String KEY_MSG_ATTR_APPID="appId";
    public static final  String KEY_MSG_ATTR_BUSID="busId";

    //医生发送的消息
    public static final String BUSTYPE_DOCTOR = "1";
    /**
     * BUSTYPE_PATIENT and BUSTYPE_INQUIRE are both "2", and BUSTYPE_DOCTOR and
     * BUSTYPE_Consultation are both "1", so a comparison by value matches either name of each
     * pair.
     */
    public static final String BUSTYPE_PATIENT = "2";
    public static final String BUSTYPE_EPRESCRIB = "3"; //电子处方
    public static final String BUSTYPE_GroupChat = "8"; //群聊
    public static final String BUSTYPE_EXPERT = "7";
    /**
     * A message whose busType is "27" takes its avatar from the photo key.
     */
    public static final String BUSTYPE_LIVE = "27"; //直播
    public static final String BUSTYPE_Consultation = "1";// 会诊
    public static final String BUSTYPE_INQUIRE = "2"; //问诊
    public static final String BUSTYPE_FollowUp = "6"; //随访
    public static final String BUSTYPE_Talk = "9"; //复诊消息


    //上传语音状态
    public static final String UPLOAD_STATE_START = "start";
    /**
     * These four values track a voice message's upload, stored under the uploadState key.
     */
    public static final String UPLOAD_STATE_UPLOADING = "uploading";
    public static final String UPLOAD_STATE_SUCC = "uploadSucc";
    public static final String UPLOAD_STATE_SERVERFAIL = "serverFail";

}
