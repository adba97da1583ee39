package com.taldelor.service;

/**
 * Reads and writes a voice packet in Mumble's packet data stream: a header byte, then
 * variable-length integers (7, 14, 21, 28, 32 or 64 bits, the leading bits giving the length)
 * and raw bytes.
 */
public class PacketWriter {
	private final byte[] buffer;
	private int offset;
	/**
	 * Stays false once any read or write went past the end.
	 */
	private boolean ok = true;

	public PacketWriter(byte[] buffer) {
		this.buffer = buffer;
	}

	/** Back to the start of the packet, where its header byte stands. */
	public void rewind() {
		offset = 0;
	}

	/** Steps over the header byte: the sequence is written next. */
	public void skipHeader() {
		next();
	}

	public int size() {
		return offset;
	}

	public boolean isValid() {
		return ok;
	}

	/**
	 * Bytes past the end of the buffer are dropped, and the packet is marked invalid.
	 */
	private void put(long b) {
		if (offset < buffer.length) {
			buffer[offset++] = (byte) b;
		} else {
			ok = false;
		}
	}

	public void writeLong(long value) {
		if (value < 0x80) {
			put(value);
		} else if (value < 0x4000) {
			put((value >> 8) | 0x80);
			put(value);
		} else if (value < 0x200000) {
			put((value >> 16) | 0xC0);
			put(value >> 8);
			put(value);
		} else if (value < 0x10000000) {
			put((value >> 24) | 0xE0);
			put(value >> 16);
			put(value >> 8);
			put(value);
		} else {
			put(0xF4);
			for (int shift = 56; shift >= 0; shift -= 8) {
				put(value >> shift);
			}
		}
	}

	public void append(byte[] data) {
		if (offset + data.length <= buffer.length) {
			System.arraycopy(data, 0, buffer, offset, data.length);
			offset += data.length;
		} else {
			ok = false;
		}
	}

	/**
	 * Past the end it returns 0 and marks the packet invalid, so the caller must check isValid.
	 */
	public int next() {
		if (offset < buffer.length) {
			return buffer[offset++] & 0xFF;
		}
		ok = false;
		return 0;
	}

	public long readLong() {
		long v = next();
		if ((v & 0x80) == 0x00) {
			return v;
		} else if ((v & 0xC0) == 0x80) {
			return (v & 0x3F) << 8 | next();
		} else if ((v & 0xE0) == 0xC0) {
			return (v & 0x1F) << 16 | next() << 8 | next();
		} else if ((v & 0xF0) == 0xE0) {
			return (v & 0x0F) << 24 | next() << 16 | next() << 8 | next();
		}
		// Only 0xF0 (4 bytes) and 0xF4 (8 bytes) are read in the long forms; any other prefix
		// marks the packet invalid and returns 0.
		int bytes = v == 0xF0 ? 4 : v == 0xF4 ? 8 : 0;
		if (bytes == 0) {
			ok = false;
		}
		long i = 0;
		while (bytes-- > 0) {
			i = i << 8 | next();
		}
		return i;
	}

	/**
	 * If fewer than len bytes are left, nothing is copied, the offset stays, and the packet is
	 * marked invalid.
	 */
	public void readInto(byte[] data, int len) {
		if (offset + len <= buffer.length) {
			System.arraycopy(buffer, offset, data, 0, len);
			offset += len;
		} else {
			ok = false;
		}
	}

	public byte[] readBytes(int len) {
		byte[] data = new byte[len];
		readInto(data, len);
		return data;
	}
}
