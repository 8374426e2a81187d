package com.google.gson.internal;

/**
 * Stand-in for Gson's object constructor under its shrunk name: makes a new instance.
 */
public interface aa<T> {
	T a();
}
