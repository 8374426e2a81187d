package com.google.gson.internal.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;

/**
 * Maps JSON object members to entries of boundFields by name. The instance comes from constructor
 * before any member is read, so even an empty object yields a new instance.
 */
public final class ReflectiveTypeAdapter<T> extends TypeAdapter<T> {
    private final ObjectConstructor<T> constructor;
    private final Map<String, BoundField> boundFields;

    ReflectiveTypeAdapter(ObjectConstructor<T> constructor, Map<String, BoundField> boundFields) {
        this.constructor = constructor;
        this.boundFields = boundFields;
    }

    @Override
    public final T read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        T instance = this.constructor.construct();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                BoundField field = this.boundFields.get(reader.nextName());
                // Unknown names are not an error: they take the same path as entries whose
                // deserialized is false.
                if (field == null || !field.deserialized) {
                    reader.skipValue();
                } else {
                    field.read(reader, instance);
                }
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException while reading surfaces to callers as JsonSyntaxException.
            throw new JsonSyntaxException(e);
        } catch (IllegalAccessException e) {
            // IllegalAccessException is checked, so it is rethrown as an unchecked AssertionError.
            throw new AssertionError(e);
        }
        reader.endObject();
        return instance;
    }

    @Override
    public final void write(JsonWriter writer, T obj) throws IOException {
        if (obj == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        try {
            for (BoundField field : this.boundFields.values()) {
                // Only entries for which field.writeField(obj) is true are written, name first.
                // Member order follows the iteration order of boundFields.
                if (field.writeField(obj)) {
                    writer.name(field.name);
                    field.write(writer, obj);
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        writer.endObject();
    }
}
