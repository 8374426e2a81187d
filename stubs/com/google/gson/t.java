package com.google.gson;

import java.io.IOException;

/**
 * Stand-in for Gson's type adapter under its shrunk name: reads a value from a JSON stream and
 * writes one to it.
 */
public abstract class t<T> {
	public abstract T a(com.google.gson.stream.a reader);

	public abstract void a(com.google.gson.stream.c writer, T value) throws IOException;
}
