package com.google.android.gms.common.api;

/**
 * Stand-in for a Play Games result callback: receives the result of a call.
 */
public interface l {
	void a(k result);
}
