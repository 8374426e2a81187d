/*
 * Drives the SQL date and time adapters, their factories, TreeTypeAdapter and
 * ReflectiveTypeAdapter through a real Gson instance. The write() and read() helpers wrap a
 * StringWriter or StringReader in the stream classes and call an adapter directly. Reflective
 * adapters are built from field() entries that reflective() puts into an insertion-ordered map, so
 * the expected member order is the order of the arguments.
 */
package com.google.gson.internal.a;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Date;
import java.sql.Time;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/** The six kept Gson internals, driven through the real Gson. */
public class GsonInternalsTest {
    /**
     * Subclass of java.sql.Date, there only to show that the date factory matches the exact class.
     */
    static class LaterDate extends Date { LaterDate() { super(0); } }
    /**
     * Pt::new in reflective() resolves to the no-argument constructor, so every read starts from x
     * 0 and name null.
     */
    static class Pt { int x; String name; Pt() {} Pt(int x, String name) { this.x = x; this.name = name; } }

    private final Gson gson = new Gson();

    private static <T> TypeToken<T> token(Class<T> type) {
        return TypeToken.get(type);
    }

    private static <T> String write(TypeAdapter<T> adapter, T value) throws IOException {
        StringWriter out = new StringWriter();
        adapter.write(new JsonWriter(out), value);
        return out.toString();
    }

    private static <T> T read(TypeAdapter<T> adapter, String json) throws IOException {
        return adapter.read(new JsonReader(new StringReader(json)));
    }

    @Test
    public void sqlDateAndTimeReadBackWhatTheyWrite() throws IOException {
        TypeAdapter<Date> dates = SqlDateTypeAdapter.FACTORY.create(gson, token(Date.class));
        TypeAdapter<Time> times = SqlTimeTypeAdapter.FACTORY.create(gson, token(Time.class));
        // The round trip holds because the date pattern keeps day, month and year, and parsing
        // yields local midnight, the instant Date.valueOf also gives.
        Date day = Date.valueOf("2021-03-14");
        // The time pattern writes 13:45:30 as 01:45:30 with the PM marker, and parsing fills the
        // missing date with the epoch day, as Time.valueOf does, so the values compare equal.
        Time time = Time.valueOf("13:45:30");
        assertEquals(day, read(dates, write(dates, day)));
        assertEquals(time, read(times, write(times, time)));
        assertEquals("null", write(dates, null));
        assertNull(read(times, "null"));
    }

    @Test
    public void sqlFactoriesAnswerOnlyTheirOwnClassAndBadTextIsASyntaxError() {
        // The factories compare raw classes with ==, so both a subclass and the sibling SQL type
        // get null.
        assertNull(SqlDateTypeAdapter.FACTORY.create(gson, token(LaterDate.class)));
        assertNull(SqlDateTypeAdapter.FACTORY.create(gson, token(Time.class)));
        assertNull(SqlTimeTypeAdapter.FACTORY.create(gson, token(Date.class)));
        // Text in the other adapter's pattern fails SimpleDateFormat.parse, and the ParseException
        // comes out as JsonSyntaxException.
        assertThrows(JsonSyntaxException.class, () -> read(SqlDateTypeAdapter.FACTORY.create(gson, token(Date.class)), "\"13:45:30\""));
        assertThrows(JsonSyntaxException.class, () -> read(SqlTimeTypeAdapter.FACTORY.create(gson, token(Time.class)), "\"Mar 14, 2021\""));
    }

    @Test
    public void treeAdapterWritesThroughItsSerializerAndUsesTheDelegateForTheMissingSide() throws IOException {
        JsonSerializer<Pt> serializer = (src, type, context) -> new JsonPrimitive(src.name + src.x);
        // With no deserializer, read() goes to the delegate Gson returns for Pt, which fills x and
        // name from members of the same names.
        TreeTypeAdapter<Pt> writeOnly = new TreeTypeAdapter<>(serializer, null, gson, token(Pt.class));
        assertEquals("\"a3\"", write(writeOnly, new Pt(3, "a")));
        Pt back = read(writeOnly, "{\"x\":4,\"name\":\"b\"}");
        assertEquals(4, back.x);
        assertEquals("b", back.name);

        // Reads gold into x, so getting x 7 below shows that the deserializer handled the read,
        // not the delegate.
        JsonDeserializer<Pt> deserializer = (json, type, context) -> new Pt(
                json.getAsJsonObject().get("gold").getAsInt(), json.getAsJsonObject().get("name").getAsString());
        TreeTypeAdapter<Pt> readOnly = new TreeTypeAdapter<>(null, deserializer, gson, token(Pt.class));
        // With no serializer, the delegate writes Pt's fields by name, and the test expects x
        // before name.
        assertEquals("{\"x\":3,\"name\":\"a\"}", write(readOnly, new Pt(3, "a")));
        Pt ida = read(readOnly, "{\"name\":\"Ida\",\"gold\":7}");
        assertEquals(7, ida.x);
        assertEquals("Ida", ida.name);
    }

    @Test
    public void treeAdapterPassesNullsWithoutItsSerializerOrDeserializer() throws IOException {
        // Both callbacks throw, so the passing asserts show that a null object and a JSON null
        // never reach them.
        TreeTypeAdapter<Pt> both = new TreeTypeAdapter<>((src, type, context) -> { throw new AssertionError(); },
                (json, type, context) -> { throw new AssertionError(); }, gson, token(Pt.class));
        assertEquals("null", write(both, null));
        assertNull(read(both, "null"));
    }

    /** A bound field of Pt: x as a number, name as a string; read only when deserialized. */
    private static BoundField field(String name, boolean deserialized, boolean written) {
        // name and deserialized are passed to the BoundField constructor, and writeField returns
        // the fixed written flag for every object.
        return new BoundField(name, deserialized) {
            @Override public boolean writeField(Object value) { return written; }
            @Override public void write(JsonWriter writer, Object value) throws IOException {
                Pt p = (Pt) value;
                if (name.equals("x")) writer.value(p.x); else writer.value(p.name);
            }
            @Override public void read(JsonReader reader, Object value) throws IOException {
                Pt p = (Pt) value;
                // nextString also accepts a number token and gives its text, which parseInt turns
                // back into x.
                if (name.equals("x")) p.x = Integer.parseInt(reader.nextString()); else p.name = reader.nextString();
            }
        };
    }

    private static ReflectiveTypeAdapter<Pt> reflective(BoundField... fields) {
        // LinkedHashMap keeps insertion order, and the adapter's write loop follows it.
        Map<String, BoundField> bound = new LinkedHashMap<>();
        for (BoundField f : fields) bound.put(f.name, f);
        return new ReflectiveTypeAdapter<>(Pt::new, bound);
    }

    @Test
    public void reflectiveAdapterReadsAndWritesThroughItsBoundFields() throws IOException {
        ReflectiveTypeAdapter<Pt> adapter = reflective(field("x", true, true), field("name", true, true));
        assertEquals("{\"x\":7,\"name\":\"k\"}", write(adapter, new Pt(7, "k")));
        Pt p = read(adapter, "{\"name\":\"q\",\"x\":5}");
        assertEquals(5, p.x);
        assertEquals("q", p.name);
    }

    @Test
    public void reflectiveAdapterSkipsUnknownAndUnreadMembersAndUnwrittenFields() throws IOException {
        ReflectiveTypeAdapter<Pt> adapter = reflective(field("x", false, true), field("name", true, false));
        assertEquals("{\"x\":7}", write(adapter, new Pt(7, "k")));
        // x is not deserialized, so it is skipped and stays 0; the unknown member other is skipped
        // whole, including its nested array and object.
        Pt p = read(adapter, "{\"x\":5,\"other\":[1,{\"a\":2}],\"name\":\"q\"}");
        assertEquals(0, p.x);
        assertEquals("q", p.name);
        assertNotNull(read(adapter, "{}"));
        assertNull(read(adapter, "null"));
        assertEquals("null", write(adapter, null));
    }

    @Test
    public void reflectiveAdapterTurnsAWrongTokenIntoASyntaxErrorAndAnAccessFaultIntoAnAssertion() {
        // beginObject meets an array and throws IllegalStateException, which read() turns into
        // JsonSyntaxException.
        assertThrows(JsonSyntaxException.class, () -> read(reflective(field("x", true, true)), "[1]"));
        BoundField locked = new BoundField("x", true) {
            @Override public boolean writeField(Object value) throws IllegalAccessException { throw new IllegalAccessException(); }
            @Override public void write(JsonWriter writer, Object value) {}
            @Override public void read(JsonReader reader, Object value) throws IllegalAccessException {
                throw new IllegalAccessException();
            }
        };
        // writeField throws right after beginObject, and the checked exception surfaces as
        // AssertionError.
        assertThrows(AssertionError.class, () -> write(reflective(locked), new Pt()));
        // deserialized is true, so the x member reaches read, whose IllegalAccessException also
        // becomes AssertionError.
        assertThrows(AssertionError.class, () -> read(reflective(locked), "{\"x\":1}"));
    }
}
