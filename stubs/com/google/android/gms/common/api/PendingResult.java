package com.google.android.gms.common.api;

/**
 * Stand-in for a Play Games pending result: the in-memory server answers at once, so the result
 * is ready and goes to the callback as soon as one is set.
 */
public final class PendingResult {
	private final k result;

	public PendingResult(k result) {
		this.result = result;
	}

	public void a(l callback) {
		callback.a(result);
	}
}
