/*
 * Holds the host, port, sign, uid, timestamp and HTTP token for a socket connection. Subclasses
 * supply host, port, sign and timestamp. uid and token are read from the application's current
 * user on each call and fall back to 0 and empty when no user is present. validate refreshes every
 * cached field from the getters and decides whether a connection may start.
 */
package me.quanerex.goddess.net.tcp;

import android.content.Context;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.util.Logger;

public abstract class ConnParams {
	protected String host		= "";
	protected int port			= 0;
	protected String sign		= "";
	protected int uid			= 0;
	protected long timestamp	= 0;
	protected String httptoken	= "";

	protected Logger log		= Logger.getLogger();
	protected Context cxt		= null;

	public ConnParams(Context cxt) {
		this.cxt = cxt;
	}
	
	public abstract String getHost();
	public abstract int getPort();
	public abstract String getSign();
	public abstract long getTimestamp();
	
	public String getHttptoken() {
		UserInformation userInformation = GoddessPlanApplication.getApplication().getUserInformation();
        if(userInformation != null){
        	httptoken = userInformation.getToken();
        }else {
        	httptoken = "";
		}
		return httptoken;
	}
	
	public int getUid() {
		UserInformation userInformation = GoddessPlanApplication.getApplication().getUserInformation();
        if(userInformation != null){
        	uid = userInformation.getUid();
        }else {
        	uid = 0;
		}
		return uid;
	}
	
	public boolean validate() {
		host = getHost();
		port = getPort();
		sign = getSign();
		uid = getUid();
		timestamp = getTimestamp();
		httptoken = getHttptoken();
		
		// sign and token are secrets and stay out of the log
		log.i(host + " " + port + " " + timestamp);
		
		// Host, sign and token must be non-empty and port nonzero. A positive timestamp with uid 0
		// fails, so timestamp 1 with no user is rejected, while timestamp 0 with uid 0 passes that
		// last check.
		return !(host == null || host.equals("")) && port != 0 &&
				sign != null && !sign.equals("") &&
				httptoken != null && !httptoken.equals("") &&
				!(timestamp > 0 && uid == 0);
	}
}
