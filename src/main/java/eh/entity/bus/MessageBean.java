/*
 * Carries one message's sender, receiver, session, content and gift data as public serializable
 * fields with no accessors or constructors. Ints default to 0 and strings to null until assigned.
 */
package eh.entity.bus;

import java.io.Serializable;

public class MessageBean implements Serializable {
	public int busId;
	public int type;
	public String mpiId;
	public String uuid;
	public String senderPortrait;
	public int senderPortraitX;
	public int senderPortraitXX;
	public String senderName;
	public String senderId;
	public String senderRole;
	public String groupName;
	public String receiverId;
	public String content;
	public String serverTime;
	public String sessionID;
	public String custom;
	public String giftName;
	public String giftIcon;
	public String aFrom;

	/**
	 * Static nested, so it can be created without a MessageBean instance; MessageBean declares no
	 * field of this type.
	 */
	public static class ContentDetails implements Serializable {
		public int code;
		public int type;
		public int isSupportPacs;
		public String title;
		public String mpiName;
		public String fileId;
		public String testItemName;
		public String labReportsTipsForPacs;
		public String skipUrl;
	}
}
