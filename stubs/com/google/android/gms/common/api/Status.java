package com.google.android.gms.common.api;

/**
 * Stand-in for the status of a Play Games call: 0 is success, 6501 an inactive (finished) match.
 */
public final class Status {
	private final int code;

	public Status(int code) {
		this.code = code;
	}

	public int e() {
		return code;
	}
}
