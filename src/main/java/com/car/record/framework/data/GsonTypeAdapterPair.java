/*
 * Pairs a class with its Gson deserializer; DataTask registers each pair before parsing a
 * response.
 */
package com.car.record.framework.data;

import com.google.gson.JsonDeserializer;

public class GsonTypeAdapterPair {
    public Class type;
    public JsonDeserializer deserializer;

    public GsonTypeAdapterPair(Class type, JsonDeserializer deserializer) {
        this.type = type;
        this.deserializer = deserializer;
    }
}
