package com.google.gson;

/**
 * Stand-in for Gson's JSON tree under its shrunk name: wraps a real JsonElement.
 */
public final class Element {
	public final JsonElement element;

	public Element(JsonElement element) {
		this.element = element;
	}

	/** Whether it is JSON null. */
	public boolean j() {
		return element.isJsonNull();
	}
}
