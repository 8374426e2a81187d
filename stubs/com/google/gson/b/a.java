package com.google.gson.b;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Stand-in for Gson's type token under its shrunk name: wraps a real TypeToken.
 */
public final class a<T> {
	private final TypeToken<T> token;

	public a(TypeToken<T> token) {
		this.token = token;
	}

	/** The raw class. */
	public Class<? super T> a() {
		return token.getRawType();
	}

	/** The full type. */
	public Type b() {
		return token.getType();
	}
}
