/*
 * Builds the binary frames this client writes to the chat TCP socket: login, push-channel login,
 * message confirms, outgoing chat messages and keep-alives. Each frame starts with a 6-byte
 * package header from SocketPackageUtil.encodePackageHead carrying a message id and the body
 * length. After it come zero, one or two sections from encodePacketBody, each a 1-byte tag ('A'
 * for the sign body, 'B' for JSON) plus a 4-byte length and the text. Every method sizes a
 * little-endian ByteBuffer to exactly header plus body, fills it in that order and returns its
 * backing array. JSON errors are only printed, so a frame is still built from the fields put
 * before the failure.
 */
package me.quanerex.goddess.bean.tcp.send;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.bean.common.BigTableInformation;
import me.quanerex.goddess.bean.common.MsgBean;
import me.quanerex.goddess.net.tcp.MessageID;
import me.quanerex.goddess.net.tcp.SocketPackageUtil;
import me.quanerex.goddess.util.Logger;
import me.quanerex.goddess.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenPacket {

	/**
	 * Header message ids written by the methods below; the main login frame takes its id from
	 * MessageID instead.
	 */
	private static final int KEEP_LIVE_MSG_ID = 202;
	private static final int CONFIRM_MSG_ID = 203;
	private static final int PUSH_TOKEN_MSG_ID = 701;
	private static final int PUSH_KEEP_LIVE_MSG_ID = 702;
	
	private static Logger log = Logger.getLogger();
	/**
	 * Size of the header from encodePackageHead; every buffer adds it to the body length.
	 */
	private static final int PACKAGE_HEADER_LENGTH = 6;
	
	/**
	 * Login frame with two sections: body A carries the sign, and body B carries the device name,
	 * token, app version and known conversation versions.
	 */
	public static byte[] encodeTokenPacket(int uid, int timestamp, String sign, String token, ArrayList<BigTableInformation> bigTableInformations) {
		log.i("encodeTokenPacket: " + uid + " " + timestamp);
		// without a timestamp the sign itself is sent as body A
		Object bodyA;
		if(timestamp == 0)
			bodyA = sign;
		else{
			JSONObject jsonObjectA = new JSONObject();
			try {
				jsonObjectA.put("uid", uid);
				jsonObjectA.put("timestamp", timestamp);
				jsonObjectA.put("sign", sign);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			bodyA = jsonObjectA;
		}
		// Lengths count the bytes from getBytes(), not characters, so non-ASCII text is sized by
		// its encoded length.
		int bodyLengthA = bodyA.toString().getBytes().length;
		JSONObject jsonObjectB = new JSONObject();
		try {
			jsonObjectB.put("device_system_name", "android");
			jsonObjectB.put("token", token);
			jsonObjectB.put("version", Tools.getVersionCode(GoddessPlanApplication.getApplication()));
			// group_list maps each group id, as a string key, to a one-element array holding its
			// version, e.g. group 12 at version 3 gives {"12":[3]}; null entries are skipped and a
			// null list leaves it empty.
			JSONObject group_list = new JSONObject();
			if(bigTableInformations != null){
				for(int i = 0, count = bigTableInformations.size(); i < count; i++){
					BigTableInformation bigTableInformation = bigTableInformations.get(i);
					if(bigTableInformation != null){
						JSONArray array = new JSONArray();
						array.put(bigTableInformation.getVersion());
						group_list.put(String.valueOf(bigTableInformation.getGroupId()), array);
					}
				}
			}
			jsonObjectB.put("group_list", group_list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int bodyLengthB = jsonObjectB.toString().getBytes().length;
		byte charLength = 'A';
		byte jsonLength = 'B';
		int headerLength =  1 + 4; // type tag = 1 byte; length = 4 bytes
		// Each section adds 5 bytes of tag and length, e.g. body A of 40 bytes and body B of 100
		// bytes give 40 + 100 + 10 = 150, in a buffer of 150 + 6 = 156 bytes.
		int packageBodyLength = bodyLengthA + bodyLengthB + (2 * headerLength);
		ByteBuffer mByteBuffer = ByteBuffer.allocate(packageBodyLength + PACKAGE_HEADER_LENGTH);
		mByteBuffer = mByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer headBuffer = SocketPackageUtil.encodePackageHead(MessageID.MSGID_LOGIN.getValue(), packageBodyLength);
		mByteBuffer.put(headBuffer);
		headBuffer = SocketPackageUtil.encodePacketBody(charLength, bodyA.toString());
		mByteBuffer.put(headBuffer);
		
		headBuffer = SocketPackageUtil.encodePacketBody(jsonLength, jsonObjectB.toString());
		mByteBuffer.put(headBuffer);
		byte[] sendData = mByteBuffer.array();
		return sendData;
	}
	
	public static final String USER_MSG = "USER_MSG";
	public static final String GROUP_MSG = "GROUP_MSG";
	public static final String UID = "uid";
	public static final String TIMESTAMP = "timestamp";
	public static final String CMD = "MSG_CONFIRM";
	public static final String SIGN = "sign";
	
	public static byte[] encodeConfirmPacket(ArrayList<String> msgIds, int uid, int chatType, int gid){
		StringBuilder builder = new StringBuilder();
		// Ids are joined without a trailing comma, e.g. ["5", "9"] becomes "5,9"; an empty list
		// yields an empty msg_id.
		for(int i = 0; i < msgIds.size(); i++){
			if(i == msgIds.size() - 1)
				builder.append(msgIds.get(i));
			else
				builder.append(msgIds.get(i) + ",");
		}
		JSONObject jsonObjectB = new JSONObject();
		try {
			jsonObjectB.put("cmd", CMD);
			jsonObjectB.put(UID, uid);
			jsonObjectB.put("chat_type", chatType);
			jsonObjectB.put("msg_id", builder.toString());
			jsonObjectB.put("gid", gid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int bodyLengthB = jsonObjectB.toString().getBytes().length;
		byte jsonLength = 'B';
		int headerLength =  1 + 4; // type tag = 1 byte; length = 4 bytes
		int packageBodyLength = bodyLengthB + headerLength;
		ByteBuffer mByteBuffer = ByteBuffer.allocate(packageBodyLength + PACKAGE_HEADER_LENGTH);
		mByteBuffer = mByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer headBuffer = SocketPackageUtil.encodePackageHead(CONFIRM_MSG_ID, packageBodyLength);
		mByteBuffer.put(headBuffer);
		
		headBuffer = SocketPackageUtil.encodePacketBody(jsonLength, jsonObjectB.toString());
		mByteBuffer.put(headBuffer);
		byte[] sendData = mByteBuffer.array();
		return sendData;
	}
	
	/**
	 * Wraps a single id in a list and reuses the list form.
	 */
	public static byte[] encodeConfirmPacket(long msgId, int uid, int chatType, int gid){
		ArrayList<String> msgIds = new ArrayList<>();
		msgIds.add(String.valueOf(msgId));
		return encodeConfirmPacket(msgIds, uid, chatType, gid);
	}
	
	/**
	 * Private messages address the peer with tuid and group messages with groupid, both taken from
	 * getGroupId.
	 */
	public static byte[] encodeMsgBean(MsgBean msgBean) {
		JSONObject jsonObjectB = new JSONObject();
		try {
			if(msgBean.isPrivate()){
				jsonObjectB.put("cmd", USER_MSG);
				jsonObjectB.put("tuid", msgBean.getGroupId());
			}else{
				jsonObjectB.put("cmd", GROUP_MSG);
				jsonObjectB.put("groupid", msgBean.getGroupId());
			}
			// file messages carry the uploaded source path instead of text
			if(msgBean.getMsgType() == 1 || msgBean.getMsgType() == 2){
				jsonObjectB.put("msg", msgBean.getLoadFileSourcePath());
			}else{
				jsonObjectB.put("msg", msgBean.getMsg());
			}
			jsonObjectB.put("style", msgBean.getMsgType());
			jsonObjectB.put("mymsgid", msgBean.getLocalId());
			jsonObjectB.put("remark", msgBean.getRemark());
			// The timestamp is sent as a string of the local send time, while mymsgid carries the
			// local row id.
			jsonObjectB.put(TIMESTAMP, String.valueOf(msgBean.getLocalTime()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int bodyLengthB = jsonObjectB.toString().getBytes().length;
		byte jsonLength = 'B';
		int headerLength =  1 + 4; // type tag = 1 byte; length = 4 bytes
		int packageBodyLength = bodyLengthB + headerLength;
		ByteBuffer mByteBuffer = ByteBuffer.allocate(packageBodyLength + PACKAGE_HEADER_LENGTH);
		mByteBuffer = mByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer headBuffer = SocketPackageUtil.encodePackageHead(CONFIRM_MSG_ID, packageBodyLength);
		mByteBuffer.put(headBuffer);
		
		headBuffer = SocketPackageUtil.encodePacketBody(jsonLength, jsonObjectB.toString());
		mByteBuffer.put(headBuffer);
		byte[] sendData = mByteBuffer.array();
		return sendData;
	}
	
	public static byte[] encodeKeepAlivePacket(){
		return encodeKeepAlivePacket(false);
	}
	/**
	 * The keep-alive frame is the 6-byte header alone with body length 0; is_push picks the push
	 * connection's id.
	 */
	public static byte[] encodeKeepAlivePacket(boolean is_push){
		int packageBodyLength = 0;
		ByteBuffer mByteBuffer = ByteBuffer.allocate(packageBodyLength + PACKAGE_HEADER_LENGTH);
		mByteBuffer = mByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		int msgId = is_push ? PUSH_KEEP_LIVE_MSG_ID : KEEP_LIVE_MSG_ID;
		ByteBuffer headBuffer = SocketPackageUtil.encodePackageHead(msgId, packageBodyLength);
		mByteBuffer.put(headBuffer);
		byte[] sendData = mByteBuffer.array();
		return sendData;
	}

	/**
	 * The push-channel login carries only body A, built as in encodeTokenPacket but with uid
	 * already a string and no body B.
	 */
	public static byte[] encodePushTokenPacket(String uid, int timestamp, String sign) {
		log.i("encodePushTokenPacket: " + uid + " " + timestamp);
		// without a timestamp the sign itself is sent as body A
		Object bodyA;
		if(timestamp == 0)
			bodyA = sign;
		else{
			JSONObject jsonObjectA = new JSONObject();
			try {
				jsonObjectA.put(SIGN, sign);
				jsonObjectA.put(UID, String.valueOf(uid));
				jsonObjectA.put(TIMESTAMP, timestamp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			bodyA = jsonObjectA;
		}
		int bodyLengthA = bodyA.toString().getBytes().length;
		
		byte charLength = 'A';
		int headerLength =  1 + 4; // type tag = 1 byte; length = 4 bytes
		int packageBodyLength = bodyLengthA  + headerLength;
		ByteBuffer mByteBuffer = ByteBuffer.allocate(packageBodyLength + PACKAGE_HEADER_LENGTH);
		mByteBuffer = mByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer headBuffer = SocketPackageUtil.encodePackageHead(PUSH_TOKEN_MSG_ID, packageBodyLength);
		mByteBuffer.put(headBuffer);
		headBuffer = SocketPackageUtil.encodePacketBody(charLength, bodyA.toString());
		mByteBuffer.put(headBuffer);
		byte[] sendData = mByteBuffer.array();
		return sendData;
	}

}
