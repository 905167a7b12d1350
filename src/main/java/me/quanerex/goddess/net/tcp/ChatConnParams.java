/*
 * Chat connection settings that read the current user's login params on every call instead of
 * fixing them at construction. getSign and getTimestamp copy the login sign and timestamp into the
 * inherited fields, falling back to an empty string and -1 when no user or login params exist.
 */
package me.quanerex.goddess.net.tcp;

import android.content.Context;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.download.UtilPreferences;

public class ChatConnParams extends ConnParams {

	public ChatConnParams(Context context) {
		super(context);
	}

	@Override
	public String getSign() {
		UserInformation user = GoddessPlanApplication.getApplication().getUserInformation();
		if (user != null && user.getLoginParams() != null) {
			sign = user.getLoginParams().getSign();
		} else {
			sign = "";
		}
		return sign;
	}

	@Override
	public long getTimestamp() {
		UserInformation user = GoddessPlanApplication.getApplication().getUserInformation();
		if (user != null && user.getLoginParams() != null) {
			timestamp = user.getLoginParams().getTimestamp();
		} else {
			timestamp = -1;
		}
		return timestamp;
	}

	@Override
	public String getHost() {
		String cache = UtilPreferences.getInstance().getSysChatHost();
		if (cache != null && !cache.equals("")) {
			// The cached value must be host:port, e.g. h:9000 gives host h and port 9000; a value
			// without a colon or numeric port throws.
			String[] cahceArr = cache.split(":");
			host = cahceArr[0];
			port = Integer.parseInt(cahceArr[1]);
		} else {
			UserInformation user = GoddessPlanApplication.getApplication().getUserInformation();
			if (user != null && user.getLoginParams() != null) {
				host = user.getLoginParams().getHost();
				port = user.getLoginParams().getPort();
				UtilPreferences.getInstance().setSysChatHost(host + ":" + port);
			}
		}
		return host;
	}

	@Override
	public int getPort() {
		getHost();
		return port;
	}

}
