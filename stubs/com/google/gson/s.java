package com.google.gson;

import java.lang.reflect.Type;

/**
 * Stand-in for Gson's JSON serializer under its shrunk name: turns a value into a JSON tree.
 */
public interface s<T> {
	Element a(T src, Type type, com.google.gson.internal.a.z context);
}
