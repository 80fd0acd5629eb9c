/*
 * Five constants with codes 1–5 returned by value(); each code is its ordinal plus one.
 */
package eh.entity.dic;

public enum CertificateType {
	IDCard(1),
	Passport(2),
	CertificateOfOfficers(3),
	MTPs(4),
	ReentryPermit(5);
	private int value;

	private CertificateType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
