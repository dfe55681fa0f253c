package com.google.protobuf;

/**
 * Puts the length of a frame, as a base-128 varint32, in front of it (the framing FrameDecoder
 * reads).
 */
public class ProtobufVarint32LengthFieldPrepender {

	public static Buf encode(Buf msg) {
		int bodyLen = msg.readableBytes();
		int headerLen = CodedOutputStream.computeRawVarint32Size(bodyLen);
		byte[] out = new byte[headerLen + bodyLen];
		int i = 0;
		int value = bodyLen;
		while ((value & ~0x7F) != 0) {
			out[i++] = (byte) ((value & 0x7F) | 0x80);
			value >>>= 7;
		}
		out[i] = (byte) value;
		System.arraycopy(msg.array(), msg.readerIndex(), out, headerLen, bodyLen);
		return Buf.wrappedBuffer(out);
	}
}
