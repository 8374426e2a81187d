package com.google.gson.internal.a;

import java.io.IOException;

/**
 * Stand-in for Gson's bound field under its shrunk name: one JSON member of an object, named h,
 * read only when j is set.
 */
public abstract class t {
	final String h;
	final boolean j;

	protected t(String name, boolean deserialized) {
		this.h = name;
		this.j = deserialized;
	}

	/** Whether the field of the object is written. */
	public abstract boolean a(Object value) throws IOException, IllegalAccessException;

	/** Writes the field of the object. */
	public abstract void a(com.google.gson.stream.c writer, Object value) throws IOException, IllegalAccessException;

	/** Reads the member into the field of the object. */
	public abstract void a(com.google.gson.stream.a reader, Object value) throws IllegalAccessException;
}
