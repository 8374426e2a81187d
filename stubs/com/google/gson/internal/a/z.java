package com.google.gson.internal.a;

/**
 * Stand-in for Gson's (de)serialization context under its shrunk name: the adapter y hands to its
 * serializer and deserializer.
 */
public final class z {
	final y<?> adapter;

	z(y<?> adapter, byte unused) {
		this.adapter = adapter;
	}
}
