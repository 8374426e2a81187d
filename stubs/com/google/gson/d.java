package com.google.gson;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;

/**
 * Stand-in for Gson under its shrunk name: hands adapter look-ups on to a real Gson.
 */
public final class d {
	private final Gson gson;

	public d(Gson gson) {
		this.gson = gson;
	}

	/**
	 * The real Gson's adapter for the type. The shim factories are not registered with it, so
	 * there is nothing to skip past.
	 */
	@SuppressWarnings("unchecked")
	public <T> t<T> a(v skipPast, com.google.gson.b.a<T> type) {
		return new Delegate<T>(gson.getAdapter((TypeToken<T>) TypeToken.get(type.b())));
	}

	/** A real TypeAdapter under the shrunk adapter's name. */
	private static final class Delegate<T> extends t<T> {
		private final TypeAdapter<T> adapter;

		Delegate(TypeAdapter<T> adapter) {
			this.adapter = adapter;
		}

		@Override
		public T a(com.google.gson.stream.a reader) {
			try {
				return adapter.read(reader);
			} catch (IOException e) {
				throw new JsonSyntaxException(e);
			}
		}

		@Override
		public void a(com.google.gson.stream.c writer, T value) throws IOException {
			adapter.write(writer, value);
		}
	}
}
