package me.quanerex.goddess.bean.common;

/**
 * One member of a party group, as listed in the party details.
 */
public class Member {
	private int uid;
	private String name;
	private String face;
	private int sex;
	private int age;
	private String occupation;
	private int user_type;
	/**
	 * Last login time, shown as text.
	 */
	private String time;
	/**
	 * "longitude:latitude" of the member's last position.
	 */
	private String x_y;
	/**
	 * Bit mask: 2 verified (auth badge), 4 star, 8 group owner.
	 */
	private int role;

	public int getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public int getUser_type() {
		return user_type;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Split on ':' to get longitude first, then latitude. Null if the reply had no x_y key.
	 */
	public String getX_y() {
		return x_y;
	}

	/**
	 * Test bits with &, not ==. Role 6 is verified plus star, and 14 adds group owner.
	 */
	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}
}
