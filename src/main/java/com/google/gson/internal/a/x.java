package com.google.gson.internal.a;

import com.google.gson.b.a;

import java.sql.Time;

final class x implements com.google.gson.v {
    x() {
    }

    @Override
    public final <T> com.google.gson.t<T> a(com.google.gson.d gson, a<T> typeToken) {
        // Exact class match, so subclasses of java.sql.Time get null here.
        return typeToken.a() == Time.class ? (com.google.gson.t<T>) new w() : null;
    }
}
