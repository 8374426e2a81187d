package com.google.gson;

import java.lang.reflect.Type;

/**
 * Stand-in for Gson's JSON deserializer under its shrunk name: makes a value of the type from a
 * JSON tree.
 */
public interface n<T> {
	T a(Element json, Type type, com.google.gson.internal.a.z context);
}
