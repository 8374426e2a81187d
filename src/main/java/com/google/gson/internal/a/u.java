package com.google.gson.internal.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.a;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Adapter for java.sql.Date. Reads and writes share one SimpleDateFormat with the pattern "MMM d,
 * yyyy".
 */
public final class u extends com.google.gson.t {
    public static final com.google.gson.v a = new v();
    private final DateFormat b;

    public u() {
        // The pattern uses the default locale, so month names in the text depend on the device.
        this.b = new SimpleDateFormat("MMM d, yyyy");
    }

    /**
     * Synchronized because SimpleDateFormat keeps mutable state. Both directions lock the same
     * instance.
     */
    private synchronized void a(com.google.gson.stream.c writer, Date value) throws IOException {
        writer.b(value == null ? null : this.b.format(value));
    }

    private synchronized Date b(a reader) {
        if (reader.f() == JsonToken.NULL) {
            reader.j();
            return null;
        }
        try {
            // Only the millisecond value of the parse result is kept. Unparsable text becomes
            // JsonSyntaxException.
            return new Date(this.b.parse(reader.h()).getTime());
        } catch (ParseException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public final Object a(a reader) {
        return b(reader);
    }

    @Override
    public final void a(com.google.gson.stream.c writer, Object value) throws IOException {
        a(writer, (Date) value);
    }
}
