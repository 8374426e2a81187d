package com.google.gson.internal.a;

import com.google.gson.b.a;

import java.sql.Date;

final class v implements com.google.gson.v {
    v() {
    }

    @Override
    public final <T> com.google.gson.t<T> a(com.google.gson.d gson, a<T> typeToken) {
        // Exact class match, so subclasses of java.sql.Date get null here.
        return typeToken.a() == Date.class ? (com.google.gson.t<T>) new u() : null;
    }
}
