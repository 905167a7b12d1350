package me.quanerex.goddess.net.tcp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * 数据包编码，全部为小端字节序：
 * 包头 6 字节 = 消息号 2 字节 + 包体长度 4 字节；
 * 包体由若干段组成，每段 = 类型标记 1 字节（'A' 或 'B'）+ 文本长度 4 字节 + UTF-8 文本。
 */
public class SocketPackageUtil {
	public static final int PACKAGE_HEADER_LENGTH = 6;
	public static final int BODY_HEADER_LENGTH = 1 + 4;
	public static final Charset CHARSET = Charset.forName("UTF-8");

	/**
	 * 返回的缓冲区已 flip，可直接 put 到整包缓冲区。
	 */
	public static ByteBuffer encodePackageHead(int msgId, int bodyLength) {
		ByteBuffer buf = ByteBuffer.allocate(PACKAGE_HEADER_LENGTH);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		// The cast keeps only the low 16 bits; the decoder reads them back unsigned.
		buf.putShort((short) msgId);
		buf.putInt(bodyLength);
		buf.flip();
		return buf;
	}

	public static ByteBuffer encodePacketBody(byte type, String text) {
		byte[] data = text.getBytes(CHARSET);
		// Segment size is 5 plus the UTF-8 byte count, e.g. "ab" takes 7 bytes.
		ByteBuffer buf = ByteBuffer.allocate(BODY_HEADER_LENGTH + data.length);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put(type);
		// Byte length, not character count, since one character can take several UTF-8 bytes.
		buf.putInt(data.length);
		buf.put(data);
		buf.flip();
		return buf;
	}
}
