package com.cyrero.movebond.data.cache.serializer;

import com.google.gson.Gson;

/**
 * {@link JsonSerializer} class for parsing objects
 */
public class JsonSerializer<T> {

    private final Gson gson = new Gson();

    /**
     * Serialize an object to Json.
     *
     * @param object to serialize.
     */
    public <M> String serialize(M object) {
        // Uses the runtime class so subclass fields are written too. A null object throws
        // NullPointerException.
        return this.gson.toJson(object, object.getClass());
    }

    public <M> M deserialize(String jsonString, Class<M> mClass) {
        return this.gson.fromJson(jsonString, mClass);
    }
}
