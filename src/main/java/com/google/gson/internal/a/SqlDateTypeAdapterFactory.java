/*
 * Hands Gson a new SqlDateTypeAdapter only when the requested raw class is exactly java.sql.Date;
 * every other type gets null.
 */
package com.google.gson.internal.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.sql.Date;

final class SqlDateTypeAdapterFactory implements TypeAdapterFactory {
    SqlDateTypeAdapterFactory() {
    }

    /**
     * Each call builds its own adapter, so separate adapters never share a format or its lock.
     */
    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        // Exact class match, so subclasses of java.sql.Date get null here.
        return typeToken.getRawType() == Date.class ? (TypeAdapter<T>) new SqlDateTypeAdapter() : null;
    }
}
