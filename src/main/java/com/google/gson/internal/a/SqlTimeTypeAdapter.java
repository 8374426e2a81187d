/*
 * Converts java.sql.Time values to and from JSON strings in the "hh:mm:ss a" pattern. The untyped
 * read and write pass through to synchronized helpers that share one SimpleDateFormat, which is
 * not safe for concurrent use.
 */
package com.google.gson.internal.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class SqlTimeTypeAdapter extends TypeAdapter {
    public static final TypeAdapterFactory FACTORY = new SqlTimeTypeAdapterFactory();
    private final DateFormat format;

    public SqlTimeTypeAdapter() {
        // A 12-hour clock with an AM/PM marker in the default locale; the day is not written, so
        // it does not survive a round trip.
        this.format = new SimpleDateFormat("hh:mm:ss a");
    }

    private synchronized void writeTime(JsonWriter writer, Time value) throws IOException {
        // A null value is written as JSON null.
        writer.value(value == null ? null : this.format.format(value));
    }

    private synchronized Time readTime(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        try {
            // The parsed millisecond time builds the sql Time; text not matching the pattern
            // raises JsonSyntaxException.
            return new Time(this.format.parse(reader.nextString()).getTime());
        } catch (ParseException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public final Object read(JsonReader reader) throws IOException {
        return readTime(reader);
    }

    @Override
    public final void write(JsonWriter writer, Object value) throws IOException {
        writeTime(writer, (Time) value);
    }
}
