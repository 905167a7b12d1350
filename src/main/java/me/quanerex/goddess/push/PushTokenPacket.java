/*
 * Builds the token (login) packet for the push socket. It puts sign, uid and timestamp into a JSON
 * object. A little-endian buffer then receives a 6-byte header from SocketPackageUtil with message
 * id 701 and the body length, followed by the body encoded with the type byte 0x41.
 */
package me.quanerex.goddess.push;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import me.quanerex.goddess.net.tcp.SocketPackageUtil;
import me.quanerex.goddess.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PushTokenPacket
{
	private final static int PACKAGE_HEADER_LENGTH = 6;
	public final static int MSG_ID = 701;
	
	public static byte[] encodeTokenPacket(String uid, int timestamp, String sign)
	{
		JSONObject jsonUser = new JSONObject();
		try
		{
			jsonUser.put("sign",sign);
			jsonUser.put("uid", String.valueOf(uid));
			jsonUser.put("timestamp", timestamp);
		}
		catch (JSONException e)
		{
			// If a put fails, the trace is printed and the packet is still built from whatever
			// fields made it into the object.
			e.printStackTrace();
		}
	
		// The length is the JSON's byte count in the platform default charset plus 5. The same
		// value sizes the buffer and goes into the header. If the encoded body is longer than
		// this, buf.put throws BufferOverflowException.
		int packetBodyLength = jsonUser.toString().getBytes().length + 5;
		ByteBuffer buf = ByteBuffer.allocate(packetBodyLength + PACKAGE_HEADER_LENGTH);
		
		buf = buf.order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer bufHead = SocketPackageUtil.encodePackageHead(MSG_ID, packetBodyLength);
		buf.put(bufHead);
		ByteBuffer bufBody = SocketPackageUtil.encodePacketBody((byte)0x41, jsonUser.toString());
		buf.put(bufBody);
		byte[] loginPackage = buf.array();
		Logger.getLogger().d("login: " + new String(loginPackage));
		return loginPackage;
	}
}
