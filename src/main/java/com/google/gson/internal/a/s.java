package com.google.gson.internal.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.a;

import java.io.IOException;
import java.util.Map;

/**
 * Maps JSON object members to entries of b by name. The instance comes from a before any member is
 * read, so even an empty object yields a new instance.
 */
public final class s<T> extends com.google.gson.t<T> {
    private final com.google.gson.internal.aa<T> a;
    private final Map<String, t> b;

    s(com.google.gson.internal.aa<T> constructor, Map<String, t> boundFields) {
        this.a = constructor;
        this.b = boundFields;
    }

    @Override
    public final T a(a reader) {
        if (reader.f() == JsonToken.NULL) {
            reader.j();
            return null;
        }
        Object instance = this.a.a();
        try {
            reader.c();
            while (reader.e()) {
                t field = this.b.get(reader.g());
                // Unknown names are not an error: they take the same path as entries whose j is
                // false.
                if (field == null || !field.j) {
                    reader.n();
                } else {
                    field.a(reader, instance);
                }
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException while reading surfaces to callers as JsonSyntaxException.
            throw new JsonSyntaxException(e);
        } catch (IllegalAccessException e2) {
            // IllegalAccessException is checked, so it is rethrown as an unchecked AssertionError.
            throw new AssertionError(e2);
        }
        reader.d();
        return (T) instance;
    }

    @Override
    public final void a(com.google.gson.stream.c writer, T obj) throws IOException {
        if (obj == null) {
            writer.f();
            return;
        }
        writer.d();
        try {
            for (t field : this.b.values()) {
                // Only entries for which field.a(obj) is true are written, name first. Member
                // order follows the iteration order of b.
                if (field.a(obj)) {
                    writer.a(field.h);
                    field.a(writer, obj);
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        writer.e();
    }
}
