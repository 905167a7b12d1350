package me.quanerex.goddess.bean.common;

/**
 * A user's profile as the user information request returns it; the keys are those of Friend,
 * plus the fields only shown on the own profile (coin, gift exchange, QR code).
 */
public class MyInformation {
	/**
	 * Read-only and filled by Gson. The field names must match the server keys exactly.
	 */
	private int uid;
	private int version;
	private String nickname;
	private String userface;
	private int sex;
	private int age;
	private int user_type;
	/**
	 * Certification text; empty when the user is not certified.
	 */
	private String idiograph;
	private String birthday;
	private String occupation;
	private String hobby;
	/**
	 * "province|city".
	 */
	private String xyz;
	private String weibo_url;
	private String regtime;
	private String qr_code;
	private int coin;
	private int exchange_gift;

	public int getUid() {
		return uid;
	}

	public int getVersion() {
		return version;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUserface() {
		return userface;
	}

	public int getSex() {
		return sex;
	}

	public int getAge() {
		return age;
	}

	public int getUser_type() {
		return user_type;
	}

	/**
	 * Test for empty as well as null. Empty means not certified, and null can come from a missing
	 * key.
	 */
	public String getIdiograph() {
		return idiograph;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getOccupation() {
		return occupation;
	}

	public String getHobby() {
		return hobby;
	}

	/**
	 * String.split takes a regex, so split on "\\|" to get {province, city}.
	 */
	public String getXyz() {
		return xyz;
	}

	public String getWeibo_url() {
		return weibo_url;
	}

	public String getRegtime() {
		return regtime;
	}

	public String getQr_code() {
		return qr_code;
	}

	public int getCoin() {
		return coin;
	}

	public int getExchange_gift() {
		return exchange_gift;
	}
}
