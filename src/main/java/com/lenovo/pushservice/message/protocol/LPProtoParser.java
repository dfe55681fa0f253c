/*
 * Turns a stream of received buffers into LPWrapProtocol messages. onRead keeps the bytes of an
 * unfinished frame in cumulation between calls and appends each new buffer to them. callDecode
 * then runs decode repeatedly; decode splits off complete frames with FrameDecoder and hands each
 * one to LPProtobufDecoder. Decoded messages are validated and passed to the LPParseProto callback
 * in arrival order. Both public methods are synchronized because they share cumulation.
 */
package com.lenovo.pushservice.message.protocol;

import com.google.protobuf.Buf;
import com.google.protobuf.FrameDecoder;
import com.lenovo.pushservice.message.protocol.util.LPMessageUtil;
import com.lenovo.pushservice.message.protocol.util.LPProtobufUtil;
import com.lenovo.pushservice.util.LPLogUtil;

import java.util.ArrayList;
import java.util.List;

public class LPProtoParser {
	// LOG输出TAG
	private final String TAG = LPProtoParser.class.getSimpleName();

	/**
	 * Null when no partial data is waiting; otherwise it holds the unread bytes of an incomplete
	 * frame.
	 */
	private Buf cumulation; // 用于暂时存储未被解析的数据包

	/**
	 * 重置,去掉未解析完成的包
	 */
	public synchronized void reset() {
		// Dropping the held bytes makes the next onRead start a fresh frame instead of joining
		// stale partial data to new input.
		cumulation = null;
	}

	/**
	 * 解析协议数据包的统一入口 其中parseProto为对协议包的解析接口
	 */
	public synchronized void onRead(Buf msg, LPParseProto parseProto) throws Exception {
		List<Object> out = new ArrayList<Object>();
		try {
			if (cumulation == null) {
				// The first buffer is used directly as the cumulation, and it is released to null
				// once fully consumed.
				cumulation = msg;
				try {
					callDecode(cumulation, out);
				} finally {
					if (cumulation != null && !cumulation.isReadable()) {
						cumulation = null;
					}
				}
			} else {
				try {
					// Grows only when the new bytes do not fit after writerIndex. The new size is
					// old unread plus new bytes, e.g. 10 left over and 50 arriving gives 60.
					if (cumulation.writerIndex() + msg.readableBytes() > cumulation.capacity()) {
						Buf oldCumulation = cumulation;
						cumulation = Buf.allocate(oldCumulation.readableBytes() + msg.readableBytes());
						cumulation.writeBytes(oldCumulation);
					}
					cumulation.writeBytes(msg);
					callDecode(cumulation, out);
				} finally {
					if (cumulation != null) {
						if (!cumulation.isReadable()) {
							cumulation = null;
						} else {
							// Moves the leftover bytes to the front so the next append has room.
							cumulation.discardReadBytes();
						}
					}
				}
			}
		} catch (Throwable e) {
			// The exception is rethrown, but the finally block still delivers any messages decoded
			// before the failure.
			throw e;
		} finally {
			if (out != null) {
				for (Object outMsg : out) {
					LPWrapProtocol protocol = (LPWrapProtocol) outMsg;
					// On a validation failure the method returns from inside finally, so that
					// message and every later one in out never reach parseProto, and any pending
					// exception is not propagated.
					if (!LPMessageUtil.validate(protocol)) {
						LPLogUtil.error(TAG, "校验失败的协议包:" + LPProtobufUtil.getStringProtoid(protocol.getId()));
						return;
					}
					// 解析完成
					if (parseProto != null) {
						parseProto.onParseProto(protocol);
					}
				}
			}
		}
	}

	/**
	 * 解析协议数据包的主程序
	 */
	private void callDecode(Buf in, List<Object> out) throws Exception {
		// A pass that produces no message and consumes no bytes means the frame is incomplete, so
		// the loop stops. Consuming bytes without producing a message continues the loop.
		// Producing a message without consuming bytes throws, since the loop would otherwise never
		// end.
		while (in.isReadable()) {
			int oldOutSize = out.size();
			int oldInputLength = in.readableBytes();
			decode(in, out);

			if (oldOutSize == out.size()) {
				if (oldInputLength == in.readableBytes()) {
					break;
				} else {
					continue;
				}
			}

			if (oldInputLength == in.readableBytes()) {
				throw new IllegalStateException(getClass() + ".decode() did not read anything but decoded a message.");
			}
		}
	}

	/**
	 * ProtobufDecoder的单步处理 首先校验数据包的完整性 若数据包完整,则调用ProtobufDecoder进行解析
	 */
	private void decode(Buf in, List<Object> out) throws Exception {
		// A new FrameDecoder is created on each call, so partial-frame bytes live only in
		// cumulation.
		FrameDecoder frameDecoder = new FrameDecoder();
		List<Object> frameOut = new ArrayList<Object>();
		// 在数据校验完成之前,协议数据包是分块(frame)的
		frameDecoder.decode(in, frameOut);
		for (Object object : frameOut) {
			Buf protobufIn = (Buf) object;
			// 将分块的数据转换成Message
			out.add(LPProtobufDecoder.decode(protobufIn));
		}
	}
}
