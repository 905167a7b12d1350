/*
 * Frames packets on the chat and push connections for Apache MINA. Outgoing messages are byte
 * arrays that already hold whole packets and are written unchanged. Incoming bytes build up until
 * a whole packet has arrived. The decoder then reads the 6-byte little-endian header, walks the
 * typed segments of the body and hands one JSONObject per packet to the session handler. The
 * segment layout is the one SocketPackageUtil writes.
 */
package me.quanerex.goddess.net.tcp;

import java.nio.ByteOrder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.json.JSONObject;

/**
 * 聊天与推送连接共用的编解码：发送的是 TokenPacket 已编好的整包 byte[]，原样写出；
 * 接收时按包头的包体长度等到整包到齐再解，包体 JSON 文本（B 段，没有 B 段时取 A 段）
 * 解成 JSONObject 交给 IoHandler，只有包头的空包解成空的 JSONObject。
 */
public class KXCodecFactory implements ProtocolCodecFactory {
	/**
	 * One encoder and one decoder serve every session, because CumulativeProtocolDecoder keeps
	 * each session's partial bytes in the session rather than in the decoder.
	 */
	private ProtocolEncoder encoder = new KXEncoder();
	private ProtocolDecoder decoder = new KXDecoder();

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return encoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return decoder;
	}

	private static class KXEncoder extends ProtocolEncoderAdapter {
		@Override
		public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
			// The message must already be a byte[]; any other type fails the cast.
			out.write(IoBuffer.wrap((byte[]) message));
		}
	}

	private static class KXDecoder extends CumulativeProtocolDecoder {
		@Override
		protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
			// Returning false tells the cumulative decoder to keep the bytes and call again when
			// more data arrives.
			if (in.remaining() < SocketPackageUtil.PACKAGE_HEADER_LENGTH) {
				return false;
			}
			in.order(ByteOrder.LITTLE_ENDIAN);
			int start = in.position();
			in.getUnsignedShort(); // 消息号，包体里的 cmd 已说明内容
			int bodyLength = in.getInt();
			// Example: with bodyLength 20 and only 15 bytes left after the header, the position
			// goes back to start, so the header is read again once the rest arrives.
			if (in.remaining() < bodyLength) {
				// 包未收全，等下次数据到达
				in.position(start);
				return false;
			}

			String textA = null;
			String textB = null;
			int end = in.position() + bodyLength;
			// Each pass reads one segment: 1 type byte, a 4-byte length, then that many bytes of
			// text. Segments of other types are read and dropped, and a later A or B segment
			// replaces an earlier one.
			while (in.position() + SocketPackageUtil.BODY_HEADER_LENGTH <= end) {
				byte type = in.get();
				int length = in.getInt();
				byte[] data = new byte[length];
				in.get(data);
				if (type == 'A') {
					textA = new String(data, SocketPackageUtil.CHARSET);
				} else if (type == 'B') {
					textB = new String(data, SocketPackageUtil.CHARSET);
				}
			}
			// Moves exactly to the end of the packet even if a tail shorter than a segment header
			// was left unread, so the next packet starts in the right place.
			in.position(end);

			String text = textB != null ? textB : textA;
			// Returning true makes the cumulative decoder call again while bytes for another
			// packet remain.
			out.write(text == null ? new JSONObject() : new JSONObject(text));
			return true;
		}
	}
}
