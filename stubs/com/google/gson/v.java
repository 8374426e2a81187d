package com.google.gson;

/**
 * Stand-in for Gson's type adapter factory under its shrunk name: an adapter for the type, or null
 * when the factory does not handle it.
 */
public interface v {
	<T> t<T> a(d gson, com.google.gson.b.a<T> type);
}
