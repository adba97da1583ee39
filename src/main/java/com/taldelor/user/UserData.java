package com.taldelor.user;

/** A user whose voice is played, with the running fill target of their jitter buffer. */
public class UserData extends com.taldelor.c.UserData {
	/**
	 * 0 until a caller sets it; nothing here bounds it.
	 */
	private float bufferTarget;

	public float getBufferTarget() {
		return bufferTarget;
	}

	public void setBufferTarget(float bufferTarget) {
		this.bufferTarget = bufferTarget;
	}
}
