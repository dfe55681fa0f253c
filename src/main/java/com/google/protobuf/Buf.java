package com.google.protobuf;

/**
 * A growable byte buffer with separate reader and writer indexes (the part of a network byte
 * buffer that the push protocol's framing uses).
 */
public class Buf {
	private byte[] array;
	private int readerIndex;
	private int writerIndex;
	private int markedReaderIndex;

	private Buf(byte[] array, int readerIndex, int writerIndex) {
		this.array = array;
		this.readerIndex = readerIndex;
		this.writerIndex = writerIndex;
	}

	/** A buffer over the whole array, all of it readable. */
	public static Buf wrappedBuffer(byte[] array) {
		return new Buf(array, 0, array.length);
	}

	/** An empty buffer that can take capacity bytes. */
	public static Buf allocate(int capacity) {
		return new Buf(new byte[capacity], 0, 0);
	}

	public byte[] array() {
		return array;
	}

	public int capacity() {
		return array.length;
	}

	public int readerIndex() {
		return readerIndex;
	}

	public int writerIndex() {
		return writerIndex;
	}

	public int readableBytes() {
		return writerIndex - readerIndex;
	}

	public boolean isReadable() {
		return writerIndex > readerIndex;
	}

	public byte readByte() {
		if (readerIndex >= writerIndex) {
			throw new IndexOutOfBoundsException("no readable byte");
		}
		return array[readerIndex++];
	}

	/** Takes length bytes from here into a buffer of their own. */
	public Buf readBytes(int length) {
		if (length > readableBytes()) {
			throw new IndexOutOfBoundsException(length + " > " + readableBytes());
		}
		byte[] out = new byte[length];
		System.arraycopy(array, readerIndex, out, 0, length);
		readerIndex += length;
		return wrappedBuffer(out);
	}

	public void markReaderIndex() {
		markedReaderIndex = readerIndex;
	}

	public void resetReaderIndex() {
		readerIndex = markedReaderIndex;
	}

	/** Moves src's readable bytes to the end of this buffer, growing it when needed. */
	public void writeBytes(Buf src) {
		int length = src.readableBytes();
		writeBytes(src.array, src.readerIndex, length);
		src.readerIndex += length;
	}

	public void writeBytes(byte[] src, int offset, int length) {
		if (writerIndex + length > array.length) {
			byte[] grown = new byte[Math.max(writerIndex + length, array.length * 2)];
			System.arraycopy(array, 0, grown, 0, writerIndex);
			array = grown;
		}
		System.arraycopy(src, offset, array, writerIndex, length);
		writerIndex += length;
	}

	/** Drops the bytes already read, moving the unread ones to the start. */
	public void discardReadBytes() {
		if (readerIndex > 0) {
			System.arraycopy(array, readerIndex, array, 0, writerIndex - readerIndex);
			writerIndex -= readerIndex;
			markedReaderIndex = Math.max(0, markedReaderIndex - readerIndex);
			readerIndex = 0;
		}
	}
}
