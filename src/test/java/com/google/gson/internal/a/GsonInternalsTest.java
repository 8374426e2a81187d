package com.google.gson.internal.a;

import static org.junit.Assert.*;

import com.google.gson.Element;
import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.c;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Date;
import java.sql.Time;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/** The six kept Gson internals, driven through the shims over the real Gson. */
public class GsonInternalsTest {
    static class LaterDate extends Date { LaterDate() { super(0); } }
    static class Pt { int x; String name; Pt() {} Pt(int x, String name) { this.x = x; this.name = name; } }

    private final com.google.gson.d gson = new com.google.gson.d(new Gson());

    private static <T> com.google.gson.b.a<T> token(Class<T> type) {
        return new com.google.gson.b.a<>(TypeToken.get(type));
    }

    private static <T> String write(com.google.gson.t<T> adapter, T value) throws IOException {
        StringWriter out = new StringWriter();
        adapter.a(new c(out), value);
        return out.toString();
    }

    private static <T> T read(com.google.gson.t<T> adapter, String json) {
        return adapter.a(new com.google.gson.stream.a(new StringReader(json)));
    }

    @Test
    public void sqlDateAndTimeReadBackWhatTheyWrite() throws IOException {
        com.google.gson.t<Date> dates = u.a.a(gson, token(Date.class));
        com.google.gson.t<Time> times = w.a.a(gson, token(Time.class));
        Date day = Date.valueOf("2021-03-14");
        Time time = Time.valueOf("13:45:30");
        assertEquals(day, read(dates, write(dates, day)));
        assertEquals(time, read(times, write(times, time)));
        assertEquals("null", write(dates, null));
        assertNull(read(times, "null"));
    }

    @Test
    public void sqlFactoriesAnswerOnlyTheirOwnClassAndBadTextIsASyntaxError() {
        assertNull(u.a.a(gson, token(LaterDate.class)));
        assertNull(u.a.a(gson, token(Time.class)));
        assertNull(w.a.a(gson, token(Date.class)));
        assertThrows(JsonSyntaxException.class, () -> read(u.a.a(gson, token(Date.class)), "\"13:45:30\""));
        assertThrows(JsonSyntaxException.class, () -> read(w.a.a(gson, token(Time.class)), "\"Mar 14, 2021\""));
    }

    @Test
    public void treeAdapterWritesThroughItsSerializerAndUsesTheDelegateForTheMissingSide() throws IOException {
        com.google.gson.s<Pt> serializer = (src, type, context) -> new Element(new JsonPrimitive(src.name + src.x));
        y<Pt> writeOnly = new y<>(serializer, null, gson, token(Pt.class));
        assertEquals("\"a3\"", write(writeOnly, new Pt(3, "a")));
        Pt back = read(writeOnly, "{\"x\":4,\"name\":\"b\"}");
        assertEquals(4, back.x);
        assertEquals("b", back.name);

        com.google.gson.n<Pt> deserializer = (json, type, context) -> new Pt(
                json.element.getAsJsonObject().get("gold").getAsInt(), json.element.getAsJsonObject().get("name").getAsString());
        y<Pt> readOnly = new y<>(null, deserializer, gson, token(Pt.class));
        assertEquals("{\"x\":3,\"name\":\"a\"}", write(readOnly, new Pt(3, "a")));
        Pt ida = read(readOnly, "{\"name\":\"Ida\",\"gold\":7}");
        assertEquals(7, ida.x);
        assertEquals("Ida", ida.name);
    }

    @Test
    public void treeAdapterPassesNullsWithoutItsSerializerOrDeserializer() throws IOException {
        y<Pt> both = new y<>((src, type, context) -> { throw new AssertionError(); },
                (json, type, context) -> { throw new AssertionError(); }, gson, token(Pt.class));
        assertEquals("null", write(both, null));
        assertNull(read(both, "null"));
    }

    /** A bound field of Pt: x as a number, name as a string; read only when deserialized. */
    private static t field(String name, boolean deserialized, boolean written) {
        return new t(name, deserialized) {
            @Override public boolean a(Object value) { return written; }
            @Override public void a(c writer, Object value) throws IOException {
                Pt p = (Pt) value;
                if (name.equals("x")) writer.value(p.x); else writer.value(p.name);
            }
            @Override public void a(com.google.gson.stream.a reader, Object value) {
                Pt p = (Pt) value;
                if (name.equals("x")) p.x = Integer.parseInt(reader.h()); else p.name = reader.h();
            }
        };
    }

    private static s<Pt> reflective(t... fields) {
        Map<String, t> bound = new LinkedHashMap<>();
        for (t f : fields) bound.put(f.h, f);
        return new s<>(Pt::new, bound);
    }

    @Test
    public void reflectiveAdapterReadsAndWritesThroughItsBoundFields() throws IOException {
        s<Pt> adapter = reflective(field("x", true, true), field("name", true, true));
        assertEquals("{\"x\":7,\"name\":\"k\"}", write(adapter, new Pt(7, "k")));
        Pt p = read(adapter, "{\"name\":\"q\",\"x\":5}");
        assertEquals(5, p.x);
        assertEquals("q", p.name);
    }

    @Test
    public void reflectiveAdapterSkipsUnknownAndUnreadMembersAndUnwrittenFields() throws IOException {
        s<Pt> adapter = reflective(field("x", false, true), field("name", true, false));
        assertEquals("{\"x\":7}", write(adapter, new Pt(7, "k")));
        Pt p = read(adapter, "{\"x\":5,\"other\":[1,{\"a\":2}],\"name\":\"q\"}");
        assertEquals(0, p.x);
        assertEquals("q", p.name);
        assertNotNull(read(adapter, "{}"));
        assertNull(read(adapter, "null"));
        assertEquals("null", write(adapter, null));
    }

    @Test
    public void reflectiveAdapterTurnsAWrongTokenIntoASyntaxErrorAndAnAccessFaultIntoAnAssertion() {
        assertThrows(JsonSyntaxException.class, () -> read(reflective(field("x", true, true)), "[1]"));
        t locked = new t("x", true) {
            @Override public boolean a(Object value) throws IllegalAccessException { throw new IllegalAccessException(); }
            @Override public void a(c writer, Object value) {}
            @Override public void a(com.google.gson.stream.a reader, Object value) throws IllegalAccessException {
                throw new IllegalAccessException();
            }
        };
        assertThrows(AssertionError.class, () -> write(reflective(locked), new Pt()));
        assertThrows(AssertionError.class, () -> read(reflective(locked), "{\"x\":1}"));
    }
}
