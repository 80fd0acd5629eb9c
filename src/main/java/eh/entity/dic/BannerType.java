/*
 * Nine constants with codes 0, 1 and 3–9 from value(). No constant uses 2, so ordinals and codes
 * diverge from WechatBanner onward.
 */
package eh.entity.dic;

public enum BannerType {
	LoadingPage(0),
	APPBanner(1),
	WechatBanner(3),
	PCBanner(4),
	OnlineContinuationBanner(5),
	AlipayBanner(6),
	ThirdPartyBanner(7),
	EmergencyCallBanner(8),
	FollowBanner(9);

	private int value;

	private BannerType(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
