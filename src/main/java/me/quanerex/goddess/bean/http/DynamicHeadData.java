package me.quanerex.goddess.bean.http;

/**
 * 用户头部数据: the profile shown at the top of a user's dynamics page.
 */
public class DynamicHeadData {
	private String nickname;
	private String user_photo;
	/**
	 * Background image of the page.
	 */
	private String user_center_bg;
	private int sex;
	/**
	 * 0 when not given.
	 */
	private int age;
	private String location;
	private String login_time;
	/**
	 * 1 when the user is certified; idiograph then holds the certification.
	 */
	private int gd_type;
	private String idiograph;
	private int fans_num;

	public String getNickname() {
		return nickname;
	}

	public String getUser_photo() {
		return user_photo;
	}

	public String getUser_center_bg() {
		return user_center_bg;
	}

	public int getSex() {
		return sex;
	}

	/**
	 * 0 means not given; show no age then.
	 */
	public int getAge() {
		return age;
	}

	public String getLocation() {
		return location;
	}

	public String getLogin_time() {
		return login_time;
	}

	/**
	 * Only 1 means certified. Read idiograph as a certification only in that case.
	 */
	public int getGd_type() {
		return gd_type;
	}

	public String getIdiograph() {
		return idiograph;
	}

	public int getFans_num() {
		return fans_num;
	}
}
