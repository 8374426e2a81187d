package com.google.gson.internal;

import com.google.gson.Element;

import java.io.IOException;

/**
 * Stand-in for Gson's stream helpers under their shrunk name: hands on to the real Streams.
 */
public final class ac {
	private ac() {
	}

	/** Reads the next JSON value as a tree. */
	public static Element a(com.google.gson.stream.a reader) {
		return new Element(Streams.parse(reader));
	}

	/** Writes a JSON tree. */
	public static void a(Element tree, com.google.gson.stream.c writer) throws IOException {
		Streams.write(tree.element, writer);
	}
}
