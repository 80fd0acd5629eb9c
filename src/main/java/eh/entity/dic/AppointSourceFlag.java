/*
 * Four constants coded 0, 1, 2 and 8; NoSource has code 8 but ordinal 3.
 */
package eh.entity.dic;

public enum AppointSourceFlag {
	Stopped(0), Bookedfull(1), AppointMake(2),NoSource(8);

	private int value;

	private AppointSourceFlag(int value) {
		this.value = value;
	}

	public int value() {

		return value;
	}
}
