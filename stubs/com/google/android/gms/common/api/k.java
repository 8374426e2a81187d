package com.google.android.gms.common.api;

/**
 * Stand-in for a Play Games call result: every result carries its status.
 */
public interface k {
	Status b();
}
