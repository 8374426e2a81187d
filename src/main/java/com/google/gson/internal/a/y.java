package com.google.gson.internal.a;

import com.google.gson.b.a;

import java.io.IOException;

/**
 * Wraps an optional serializer a and deserializer b. A missing side falls back to a delegate
 * obtained from c.
 */
public final class y<T> extends com.google.gson.t<T> {
    private final com.google.gson.s<T> a;
    private final com.google.gson.n<T> b;
    private final com.google.gson.d c;
    private final a<T> d;
    private final com.google.gson.v e;
    private final z f;
    private com.google.gson.t<T> g;

    public y(com.google.gson.s<T> serializer, com.google.gson.n<T> deserializer, com.google.gson.d gson, a<T> typeToken) {
        this.f = new z(this, (byte) 0);
        this.a = serializer;
        this.b = deserializer;
        this.c = gson;
        this.d = typeToken;
        // This constructor always leaves e null, and b() passes it to c.a unchanged.
        this.e = null;
    }

    /**
     * The delegate is looked up on first use and cached in g. There is no locking, so concurrent
     * first calls may each look it up.
     */
    private com.google.gson.t<T> b() {
        com.google.gson.t<T> delegate = this.g;
        if (delegate != null) {
            return delegate;
        }
        delegate = this.c.a(this.e, this.d);
        this.g = delegate;
        return delegate;
    }

    @Override
    public final T a(com.google.gson.stream.a reader) {
        if (this.b == null) {
            return b().a(reader);
        }
        com.google.gson.Element tree = com.google.gson.internal.ac.a(reader);
        // In this case null is returned without calling deserializer b.
        if (tree.j()) {
            return null;
        }
        return this.b.a(tree, this.d.b(), this.f);
    }

    @Override
    public final void a(com.google.gson.stream.c writer, T obj) throws IOException {
        if (this.a == null) {
            b().a(writer, obj);
        } else if (obj == null) {
            // Null objects are written directly and never reach serializer a.
            writer.f();
        } else {
            com.google.gson.internal.ac.a(this.a.a(obj, this.d.b(), this.f), writer);
        }
    }
}
