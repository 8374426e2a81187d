package com.google.gson.internal.a;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

/**
 * Stand-in for Gson's (de)serialization context, which Gson keeps private: the context that
 * TreeTypeAdapter hands to its serializer and deserializer, working through its Gson.
 */
final class GsonContextImpl implements JsonSerializationContext, JsonDeserializationContext {
	private final Gson gson;

	GsonContextImpl(Gson gson) {
		this.gson = gson;
	}

	@Override
	public JsonElement serialize(Object src) {
		return gson.toJsonTree(src);
	}

	@Override
	public JsonElement serialize(Object src, Type typeOfSrc) {
		return gson.toJsonTree(src, typeOfSrc);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <R> R deserialize(JsonElement json, Type typeOfT) {
		return (R) gson.fromJson(json, typeOfT);
	}
}
