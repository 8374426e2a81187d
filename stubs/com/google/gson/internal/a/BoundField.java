package com.google.gson.internal.a;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Stand-in for Gson's bound field, which Gson keeps package-private: one JSON member of an
 * object, read only when deserialized is set.
 */
public abstract class BoundField {
	final String name;
	final boolean deserialized;

	protected BoundField(String name, boolean deserialized) {
		this.name = name;
		this.deserialized = deserialized;
	}

	/** Whether the field of the object is written. */
	public abstract boolean writeField(Object value) throws IOException, IllegalAccessException;

	/** Writes the field of the object. */
	public abstract void write(JsonWriter writer, Object value) throws IOException, IllegalAccessException;

	/** Reads the member into the field of the object. */
	public abstract void read(JsonReader reader, Object value) throws IOException, IllegalAccessException;
}
