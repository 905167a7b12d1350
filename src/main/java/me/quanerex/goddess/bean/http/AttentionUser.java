package me.quanerex.goddess.bean.http;

/**
 * A followed user as listed for inviting into a group; read from friend_information_table or
 * copied from a Friend.
 */
public class AttentionUser {
	private int uid;
	private String nickname;
	private String userface;
	private int sex;
	private int age;
	private int user_type;
	/**
	 * "x_y|province|city" of the user's current place.
	 */
	private String now_xyz;
	private int relation;
	private int version;
	/**
	 * 0 not in the group yet; otherwise already a member.
	 */
	private int enter_state;
	/**
	 * Local choice: true when the user is picked to be invited.
	 */
	public boolean isAdd;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserface() {
		return userface;
	}

	public void setUserface(String userface) {
		this.userface = userface;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getUser_type() {
		return user_type;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	/**
	 * Split on "\\|", since split takes a regex. Index 0 is the x_y position, 1 the province and 2
	 * the city.
	 */
	public String getNow_xyz() {
		return now_xyz;
	}

	public void setNow_xyz(String now_xyz) {
		this.now_xyz = now_xyz;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Compare with 0, not with a single other value. Any nonzero value means the user is already a
	 * member.
	 */
	public int getEnter_state() {
		return enter_state;
	}

	public void setEnter_state(int enter_state) {
		this.enter_state = enter_state;
	}
}
