/*
 * Returns a new SqlTimeTypeAdapter only for a raw class that is exactly java.sql.Time, and null
 * otherwise, which tells Gson this factory does not handle the type.
 */
package com.google.gson.internal.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.sql.Time;

final class SqlTimeTypeAdapterFactory implements TypeAdapterFactory {
    SqlTimeTypeAdapterFactory() {
    }

    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        // Exact class match, so subclasses of java.sql.Time get null here.
        return typeToken.getRawType() == Time.class ? (TypeAdapter<T>) new SqlTimeTypeAdapter() : null;
    }
}
