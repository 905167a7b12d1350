package me.quanerex.goddess.bean.common;

import java.io.Serializable;

/**
 * The logged-in user. It comes from the login/register reply (RegisterRespnse.data, read by Gson,
 * so the server's keys are the field names), gets the third-party login values and the TCP
 * connection parameters added on the client, and is kept as one row of user_information_table,
 * where loginParams, pushParams and setting are stored as JSON text.
 */
public class UserInformation implements Serializable {

	/**
	 * Observer filters: the system configuration (chat and push hosts) was updated, and a user
	 * has logged in. The push service reconnects on both.
	 */
	public static final String EVENT_CHECKUP_SUCC = "me.quanerex.goddess.bean.common.UserInformation_EVENT_CHECKUP_SUCC";
	/**
	 * Observers match these filters as exact strings. Changing one silently cuts off every
	 * listener registered for it.
	 */
	public static final String EVENT_GET_USERINFORMATION_SUCC = "me.quanerex.goddess.bean.common.UserInformation_EVENT_GET_USERINFORMATION_SUCC";

	/**
	 * Third-party (or mobile) login values, set by the client after login.
	 */
	private String openId;
	private String access_token;
	private String expires_in;

	private int uid;
	/**
	 * HTTP token sent with every request as "token".
	 */
	private String token;
	/**
	 * Sign for the chat TCP login and for the push TCP login, as the login reply gives them.
	 */
	private String sign;
	/**
	 * sign and push_sign have only getters, so only Gson sets them from the login reply. The
	 * copies used for the TCP login live in loginParams and pushParams.
	 */
	private String push_sign;
	/**
	 * Server switch for new-message notification, 0 off; copied into Setting at login.
	 */
	private int user_switch;

	private String nickname;
	private int sex;
	private int age;
	private String userface;
	private int user_type;
	private int user_level;
	private int master_level;
	/**
	 * 0 until the user has filled in the profile; login then opens PersonDataActivity.
	 */
	private int perfect_info;
	private int version;
	/**
	 * Largest size, in pixels, for a picture sent in chat; 0 means no limit is given.
	 */
	private int max_width;
	/**
	 * As with max_width, 0 means no limit. Test for 0 before deriving a scale, or the scale comes
	 * out as 0.
	 */
	private int max_height;
	private int coin;
	private int exchange_gift;

	private String occupation;
	private String hobby;
	private String birthday;
	private String weibo_url;
	private String regtime;
	/**
	 * "province|city".
	 */
	private String xyz;
	/**
	 * Own position as "longitude:latitude".
	 */
	private String x_y;
	private String idiograph;
	private String qr_code;

	/**
	 * True while the account is locked against being logged in elsewhere.
	 */
	private boolean isNormalExit;
	private int timeStamp;

	/**
	 * Both params stay null until the client sets them after login, so check before reading host
	 * or port. Every field type here must be Serializable; a non-serializable one makes
	 * serializing throw NotSerializableException.
	 */
	private LoginTcpParams loginParams;
	/**
	 * A PushTcpParams is also a LoginTcpParams, so it can go wherever one is accepted. Keep the
	 * two fields apart, since each is stored as JSON in its own column.
	 */
	private PushTcpParams pushParams;
	private Setting setting;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	/**
	 * Null before login. A token the server no longer accepts comes back as ret 1002.
	 */
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSign() {
		return sign;
	}

	public String getPush_sign() {
		return push_sign;
	}

	/**
	 * Only 0 means off.
	 */
	public int getUser_switch() {
		return user_switch;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	public String getUserface() {
		return userface;
	}

	public void setUserface(String userface) {
		this.userface = userface;
	}

	public int getUser_type() {
		return user_type;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	public int getUser_level() {
		return user_level;
	}

	public void setUser_level(int user_level) {
		this.user_level = user_level;
	}

	public int getMaster_level() {
		return master_level;
	}

	public void setMaster_level(int master_level) {
		this.master_level = master_level;
	}

	/**
	 * Only 0 sends login to PersonDataActivity. Any other value counts as filled in.
	 */
	public int getPerfect_info() {
		return perfect_info;
	}

	public void setPerfect_info(int perfect_info) {
		this.perfect_info = perfect_info;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getMax_width() {
		return max_width;
	}

	public void setMax_width(int max_width) {
		this.max_width = max_width;
	}

	public int getMax_height() {
		return max_height;
	}

	public void setMax_height(int max_height) {
		this.max_height = max_height;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public int getExchange_gift() {
		return exchange_gift;
	}

	public void setExchange_gift(int exchange_gift) {
		this.exchange_gift = exchange_gift;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getWeibo_url() {
		return weibo_url;
	}

	public void setWeibo_url(String weibo_url) {
		this.weibo_url = weibo_url;
	}

	public String getRegtime() {
		return regtime;
	}

	public void setRegtime(String regtime) {
		this.regtime = regtime;
	}

	public String getXyz() {
		return xyz;
	}

	public void setXyz(String xyz) {
		this.xyz = xyz;
	}

	/**
	 * "120.1:30.2" splits on ':' into longitude 120.1 and latitude 30.2.
	 */
	public String getX_y() {
		return x_y;
	}

	public void setX_y(String x_y) {
		this.x_y = x_y;
	}

	public String getIdiograph() {
		return idiograph;
	}

	public void setIdiograph(String idiograph) {
		this.idiograph = idiograph;
	}

	public String getQr_code() {
		return qr_code;
	}

	public void setQr_code(String qr_code) {
		this.qr_code = qr_code;
	}

	/**
	 * The accessors name the property normalExit, but the field, and so the JSON key Gson writes,
	 * is isNormalExit.
	 */
	public boolean isNormalExit() {
		return isNormalExit;
	}

	public void setNormalExit(boolean normalExit) {
		isNormalExit = normalExit;
	}

	public int getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(int timeStamp) {
		this.timeStamp = timeStamp;
	}

	public LoginTcpParams getLoginParams() {
		return loginParams;
	}

	public void setLoginParams(LoginTcpParams loginParams) {
		this.loginParams = loginParams;
	}

	public PushTcpParams getPushParams() {
		return pushParams;
	}

	public void setPushParams(PushTcpParams pushParams) {
		this.pushParams = pushParams;
	}

	public Setting getSetting() {
		return setting;
	}

	public void setSetting(Setting setting) {
		this.setting = setting;
	}

	/**
	 * Where and how to log in to the chat server: host and port from the system configuration,
	 * sign from the login reply.
	 */
	public static class LoginTcpParams implements Serializable {
		private String host;
		/**
		 * Valid TCP ports run from 1 to 65535. The default 0 means the port has not been set.
		 */
		private int port;
		private String sign;
		/**
		 * A long, unlike the int timeStamp of the user. Narrowing it when copying loses anything
		 * above 2147483647.
		 */
		private long timestamp;

		public String getHost() {
			return host;
		}

		public void setHost(String host) {
			this.host = host;
		}

		public int getPort() {
			return port;
		}

		public void setPort(int port) {
			this.port = port;
		}

		public String getSign() {
			return sign;
		}

		public void setSign(String sign) {
			this.sign = sign;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}
	}

	/**
	 * Where and how to log in to the push server; sign and timestamp may also come from the
	 * push token request, which keeps them in the preferences.
	 */
	public static class PushTcpParams extends LoginTcpParams {
	}

	/**
	 * The user's notification settings, kept only on this device. A new Setting notifies with
	 * sound and vibration, and has quiet time off.
	 */
	public static class Setting implements Serializable {
		/**
		 * true: no notifications at all; the push service is not started.
		 */
		private boolean hasNoNotify;
		/**
		 * Negative flags: false means vibrate. So a new Setting, whose booleans all default to
		 * false, notifies with sound and vibration.
		 */
		private boolean hasNoVibrate;
		private boolean hasNoVoice;
		/**
		 * The server's new-message switch (user_switch).
		 */
		private boolean hasInformationNotify;
		private boolean hasQuietTime;
		/**
		 * Quiet time runs from this hour to toQuietTime, hours 0 to 23.
		 */
		private int fromQuietTime = 22;
		/**
		 * The defaults 22 to 8 run past midnight, so fromQuietTime can be larger than this. A
		 * check of from <= hour < to alone never matches them.
		 */
		private int toQuietTime = 8;

		public boolean isHasNoNotify() {
			return hasNoNotify;
		}

		public void setHasNoNotify(boolean hasNoNotify) {
			this.hasNoNotify = hasNoNotify;
		}

		public boolean isHasNoVibrate() {
			return hasNoVibrate;
		}

		public void setHasNoVibrate(boolean hasNoVibrate) {
			this.hasNoVibrate = hasNoVibrate;
		}

		public boolean isHasNoVoice() {
			return hasNoVoice;
		}

		public void setHasNoVoice(boolean hasNoVoice) {
			this.hasNoVoice = hasNoVoice;
		}

		public boolean isHasInformationNotify() {
			return hasInformationNotify;
		}

		/**
		 * The value set here is replaced from user_switch at the next login.
		 */
		public void setHasInformationNotify(boolean hasInformationNotify) {
			this.hasInformationNotify = hasInformationNotify;
		}

		public boolean isHasQuietTime() {
			return hasQuietTime;
		}

		public void setHasQuietTime(boolean hasQuietTime) {
			this.hasQuietTime = hasQuietTime;
		}

		public int getFromQuietTime() {
			return fromQuietTime;
		}

		/**
		 * Nothing here checks the range. Callers keep the hour between 0 and 23.
		 */
		public void setFromQuietTime(int fromQuietTime) {
			this.fromQuietTime = fromQuietTime;
		}

		public int getToQuietTime() {
			return toQuietTime;
		}

		public void setToQuietTime(int toQuietTime) {
			this.toQuietTime = toQuietTime;
		}
	}
}
