package com.google.gson.internal.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.a;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Adapter for java.sql.Time. It uses a 12-hour clock with an AM/PM marker, and the date part is
 * never written.
 */
public final class w extends com.google.gson.t {
    public static final com.google.gson.v a = new x();
    private final DateFormat b;

    public w() {
        // The pattern uses the default locale, so the AM/PM marker text depends on the device.
        this.b = new SimpleDateFormat("hh:mm:ss a");
    }

    /**
     * Synchronized because SimpleDateFormat keeps mutable state shared by reads and writes.
     */
    private synchronized void a(com.google.gson.stream.c writer, Time value) throws IOException {
        writer.b(value == null ? null : this.b.format(value));
    }

    private synchronized Time b(a reader) {
        if (reader.f() == JsonToken.NULL) {
            reader.j();
            return null;
        }
        try {
            // Only the time of day survives a round trip. Unparsable text becomes
            // JsonSyntaxException.
            return new Time(this.b.parse(reader.h()).getTime());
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
        a(writer, (Time) value);
    }
}
