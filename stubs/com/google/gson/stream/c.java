package com.google.gson.stream;

import java.io.IOException;
import java.io.Writer;

/**
 * Stand-in for Gson's JSON writer under its shrunk name: a real JsonWriter.
 */
public final class c extends JsonWriter {
	public c(Writer out) {
		super(out);
	}

	public void a(String name) throws IOException {
		name(name);
	}

	public void b(String value) throws IOException {
		value(value);
	}

	public void d() throws IOException {
		beginObject();
	}

	public void e() throws IOException {
		endObject();
	}

	public void f() throws IOException {
		nullValue();
	}
}
