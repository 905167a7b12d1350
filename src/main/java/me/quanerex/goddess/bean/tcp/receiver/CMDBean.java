/*
 * Base for received TCP commands: a handler gets the socket and the command's JSON through the two
 * setters, then run() acts on them; all subclasses share one static Gson and the refresh-UI action
 * name.
 */
package me.quanerex.goddess.bean.tcp.receiver;

import com.google.gson.Gson;

import java.io.Serializable;

import me.quanerex.goddess.net.tcp.TCPSocket;
import me.quanerex.goddess.util.Logger;

import org.json.JSONObject;

// 所有tcp命令应该继承该抽象类
public abstract class CMDBean implements Serializable {
	protected transient Logger log =Logger.getLogger();
	public static final String ACTION_REFRESH_UI = "me.quanerex.goddess.bean.tcp.receiver.CMDBean_UI";
	protected JSONObject cmdInfoJsonObject;
	protected transient TCPSocket tcp_socket;

	protected static Gson gson = new Gson();

	public void setTcp_socket(TCPSocket tcp_socket) {
		this.tcp_socket = tcp_socket;
	}

	public void setCmdInfoJsonObject(JSONObject cmdInfoJsonObject) {
		this.cmdInfoJsonObject = cmdInfoJsonObject;
	}

	public abstract void run();

}
