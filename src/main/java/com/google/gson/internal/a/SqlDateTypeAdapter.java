/*
 * Converts java.sql.Date values to and from JSON strings in the "MMM d, yyyy" pattern. The untyped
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
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class SqlDateTypeAdapter extends TypeAdapter {
    public static final TypeAdapterFactory FACTORY = new SqlDateTypeAdapterFactory();
    private final DateFormat format;

    public SqlDateTypeAdapter() {
        // The pattern uses the default locale, so month names follow the device.
        this.format = new SimpleDateFormat("MMM d, yyyy");
    }

    private synchronized void writeDate(JsonWriter writer, Date value) throws IOException {
        // A null value is written as JSON null and never reaches the formatter.
        writer.value(value == null ? null : this.format.format(value));
    }

    private synchronized Date readDate(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        try {
            // The parsed millisecond time builds the sql Date; text not matching the pattern
            // raises JsonSyntaxException.
            return new Date(this.format.parse(reader.nextString()).getTime());
        } catch (ParseException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public final Object read(JsonReader reader) throws IOException {
        return readDate(reader);
    }

    @Override
    public final void write(JsonWriter writer, Object value) throws IOException {
        writeDate(writer, (Date) value);
    }
}
