package com.taldelor.jni;

import org.fusesource.hawtjni.runtime.ClassFlag;
import org.fusesource.hawtjni.runtime.JniClass;

/** Speex's JitterBufferPacket. */
@JniClass(flags = {ClassFlag.STRUCT, ClassFlag.TYPEDEF})
public class JitterBufferPacket {
	// Field names and types follow the C struct, which HawtJNI maps field by field; data holds len
	// bytes.
	public byte[] data;
	public int len;
	public int timestamp;
	public int span;
	// A 16-bit value, so it wraps like the C side's.
	public short sequence;
}
