/*
 * Supplies the push connection's sign, timestamp, host and port to the shared connection code in
 * ConnParams. Sign and timestamp are read first from the in-memory user information. If the sign
 * there is empty, they fall back to the values stored in user preferences under "preferences_sign"
 * and "preferences_timestamp", which are then copied back into the user information and written to
 * the database. Host and port both come from one "host:port" string in utility preferences, which
 * is seeded from user preferences when it is empty.
 */
package me.quanerex.goddess.push;

import android.content.Context;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.download.UtilPreferences;
import me.quanerex.goddess.net.tcp.ConnParams;
import me.quanerex.goddess.util.UserPreferences;

/**
 * 推送服务连接参数
 */
public class PushConnParams extends ConnParams {
	
	public PushConnParams(Context cxt) {
		super(cxt);
	}

	
	//登录TCP认证后返回的参数
	@Override
	//从应用参数获取已经生成的sign，如果没有从本地保存的配置拿，再没有就是登陆没成功
	public String getSign() {
		UserInformation user_info = GoddessPlanApplication.getApplication().getUserInformation();
		if (user_info != null) {
			if (user_info.getPushParams() != null) {
				sign = user_info.getPushParams().getSign();
			} else {
				// Creates empty push params so that the setSign and setTimestamp calls below have
				// an object to write into.
				user_info.setPushParams(new UserInformation.PushTcpParams());
			}

			if (sign == null || sign.equals("")) {
				sign = UserPreferences.getInstance().getStringKeyValue("preferences_sign");
				if (sign != null && !sign.equals("")) {
					user_info.getPushParams().setSign(sign);
					timestamp = UserPreferences.getInstance().getIntKeyValue("preferences_timestamp");
					user_info.getPushParams().setTimestamp(timestamp);
					DBHelper.getInstance().updateUserInformation(user_info);
				}
			}
		} else {
			// With no user loaded, the sign is empty, which the connection code sees as "not
			// logged in".
			sign = "";
		}

		return sign;
	}

	@Override
	//同上
	public long getTimestamp() {
		UserInformation user_info = GoddessPlanApplication.getApplication().getUserInformation();
		if (user_info != null) {
			if (user_info.getPushParams() != null) {
				sign = user_info.getPushParams().getSign();
			} else {
				user_info.setPushParams(new UserInformation.PushTcpParams());
			}

			if (sign == null || sign.equals("")) {
				sign = UserPreferences.getInstance().getStringKeyValue("preferences_sign");
				if (sign != null && !sign.equals("")) {
					user_info.getPushParams().setSign(sign);
					timestamp = UserPreferences.getInstance().getIntKeyValue("preferences_timestamp");
					user_info.getPushParams().setTimestamp(timestamp);
					DBHelper.getInstance().updateUserInformation(user_info);
				}
			} else {
				// The timestamp is taken from the user information only when a sign was already
				// there. When the preference fallback also finds no sign, the field keeps whatever
				// value it held before.
				timestamp = user_info.getPushParams().getTimestamp();
			}
		} else {
			// No user loaded: the timestamp is reported as 0.
			timestamp = 0;
		}

		return timestamp;
	}

	@Override
	//从应用参数取得 推送服务器地址
	public String getHost() {
		String addr = UtilPreferences.getInstance().getSysPushHost();
		if (addr == null || addr.equals("")) {
			addr = UserPreferences.getInstance().getStringKeyValue("preferences_ip_address");
			UtilPreferences.getInstance().setSysPushHost(addr);
		}

		// If neither preference store has an address, host and port keep their previous values.
		if (addr != null && !addr.equals("")) {
			// For example, "push.host:9000" splits into host "push.host" and port 9000.
			String[] strings = addr.split(":");
			host = strings[0];
			port = Integer.parseInt(strings[1]);
		}

		return host;
	}

	@Override
	public int getPort() {
		// The port is only set as a side effect of getHost, so that call refreshes it first.
		getHost();
		return port;
	}
}
