/*
 * Wraps one Gson instance, shared by both methods, to turn JSON text into a single object of any
 * class or into a List<T> described by a reflective Type.
 */
package com.cyrero.movebond.data.entity.mapper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.List;

public class EntityJsonMapper<T>  {

    private final Gson gson;

    public EntityJsonMapper() {
        this.gson = new Gson();
    }

    public <M> M transformEntity(String jsonResponse,Class<M> type) throws JsonSyntaxException {
        M entity = null;
        // A null response skips Gson and yields null.
        if (jsonResponse != null) {
            try {
                entity = this.gson.fromJson(jsonResponse,type);
            } catch (JsonSyntaxException jsonException) {
                throw jsonException;
            }
        }

        return entity;
    }

    /**
     * Takes a Type rather than a Class because List<T> is erased at runtime, and the parsed result
     * is not checked against T.
     */
    public List<T> transformEntityCollection(String jsonResponse , Type type) throws JsonSyntaxException {
        List<T> entityCollection;
        try {
            entityCollection = this.gson.fromJson(jsonResponse, type);
        } catch (JsonSyntaxException jsonException) {
            throw jsonException;
        }
        return entityCollection;
    }
}
