package com.google.protobuf;

import java.util.List;

/**
 * Splits a stream into frames that each start with their length as a base-128 varint32; a frame
 * that has not fully arrived is left in the buffer.
 */
public class FrameDecoder {

	public void decode(Buf in, List<Object> out) throws InvalidProtocolBufferException {
		in.markReaderIndex();
		int length = 0;
		for (int i = 0; i < 5; i++) {
			if (!in.isReadable()) {
				in.resetReaderIndex();
				return;
			}
			byte b = in.readByte();
			length |= (b & 0x7f) << (7 * i);
			if (b >= 0) {
				if (length < 0) {
					throw new InvalidProtocolBufferException("negative length: " + length);
				}
				if (in.readableBytes() < length) {
					in.resetReaderIndex();
				} else {
					out.add(in.readBytes(length));
				}
				return;
			}
		}
		throw new InvalidProtocolBufferException("length wider than 32-bit");
	}
}
