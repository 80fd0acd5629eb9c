/*
 * Gives each group role a fixed integer code: member 0, leader 1, administrator 2.
 */
package eh.entity.dic;

/**
 * 群角色
 */
public enum GroupRole {
	/**
	 * 群成员
	 */
	Member(0),
	/**
	 * 群主
	 */
	Leader(1),
	/**
	 * 群管理
	 */
	Administrator(2);
	
	private int value;
	
	GroupRole(int value){
		this.value = value;
	}
	
	public int value(){
		return this.value;
	}
}
