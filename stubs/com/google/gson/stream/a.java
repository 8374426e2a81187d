package com.google.gson.stream;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;

/**
 * Stand-in for Gson's JSON reader under its shrunk name: a real JsonReader whose shrunk calls
 * throw no checked exception; an IOException comes out as JsonSyntaxException.
 */
public final class a extends JsonReader {
	public a(Reader in) {
		super(in);
	}

	public void c() {
		try {
			beginObject();
		} catch (IOException e) {
			throw new JsonSyntaxException(e);
		}
	}

	public void d() {
		try {
			endObject();
		} catch (IOException e) {
			throw new JsonSyntaxException(e);
		}
	}

	public boolean e() {
		try {
			return hasNext();
		} catch (IOException e) {
			throw new JsonSyntaxException(e);
		}
	}

	public JsonToken f() {
		try {
			return peek();
		} catch (IOException e) {
			throw new JsonSyntaxException(e);
		}
	}

	public String g() {
		try {
			return nextName();
		} catch (IOException e) {
			throw new JsonSyntaxException(e);
		}
	}

	public String h() {
		try {
			return nextString();
		} catch (IOException e) {
			throw new JsonSyntaxException(e);
		}
	}

	public void j() {
		try {
			nextNull();
		} catch (IOException e) {
			throw new JsonSyntaxException(e);
		}
	}

	public void n() {
		try {
			skipValue();
		} catch (IOException e) {
			throw new JsonSyntaxException(e);
		}
	}
}
