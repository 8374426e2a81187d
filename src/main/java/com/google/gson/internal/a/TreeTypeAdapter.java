package com.google.gson.internal.a;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Wraps an optional serializer and deserializer. A missing side falls back to a delegate
 * obtained from gson.
 */
public final class TreeTypeAdapter<T> extends TypeAdapter<T> {
    private final JsonSerializer<T> serializer;
    private final JsonDeserializer<T> deserializer;
    private final Gson gson;
    private final TypeToken<T> typeToken;
    private final TypeAdapterFactory skipPast;
    private final GsonContextImpl context;
    private TypeAdapter<T> delegate;

    public TreeTypeAdapter(JsonSerializer<T> serializer, JsonDeserializer<T> deserializer, Gson gson, TypeToken<T> typeToken) {
        this.context = new GsonContextImpl(gson);
        this.serializer = serializer;
        this.deserializer = deserializer;
        this.gson = gson;
        this.typeToken = typeToken;
        // This constructor always leaves skipPast null, and delegate() passes it to gson unchanged.
        this.skipPast = null;
    }

    /**
     * The delegate is looked up on first use and cached. There is no locking, so concurrent
     * first calls may each look it up.
     */
    private TypeAdapter<T> delegate() {
        TypeAdapter<T> delegate = this.delegate;
        if (delegate != null) {
            return delegate;
        }
        delegate = this.gson.getDelegateAdapter(this.skipPast, this.typeToken);
        this.delegate = delegate;
        return delegate;
    }

    @Override
    public final T read(JsonReader reader) throws IOException {
        if (this.deserializer == null) {
            return delegate().read(reader);
        }
        JsonElement tree = Streams.parse(reader);
        // In this case null is returned without calling the deserializer.
        if (tree.isJsonNull()) {
            return null;
        }
        return this.deserializer.deserialize(tree, this.typeToken.getType(), this.context);
    }

    @Override
    public final void write(JsonWriter writer, T obj) throws IOException {
        if (this.serializer == null) {
            delegate().write(writer, obj);
        } else if (obj == null) {
            // Null objects are written directly and never reach the serializer.
            writer.nullValue();
        } else {
            Streams.write(this.serializer.serialize(obj, this.typeToken.getType(), this.context), writer);
        }
    }
}
