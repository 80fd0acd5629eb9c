/*
 * Serializable record of a gift entry's public fields with no constructor or methods. Numeric
 * fields start at 0 and strings at null until code assigns them.
 */
package eh.entity.bus;

import java.io.Serializable;

public class MindGift implements Serializable {
	public double doctorAccount;
	public String showDate;
	public String giftIconX;
	public String organText;
	public String departmentText;
	public String doctorIdText;
	public int mindGiftId;
	public String mindGiftTitle;
	public String mindGiftStatusText;
	public int giftIcon;
	public String giftTypeText;
	public String patientName;
	/**
	 * payflagText and payFlagText are two separate fields because Java names are case-sensitive.
	 */
	public String payflagText;
	public String payFlagText;
	public int busType;
	public String filtText;
	public int subBusType;
	public String busTypeText;
	public String subBusTypeText;
	public int readFlag;
	public String readFlagText;
	public int giftId;
	public String giftDesc;
}
