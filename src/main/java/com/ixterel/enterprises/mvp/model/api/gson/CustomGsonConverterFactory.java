/*
 * Builds the Gson that Retrofit uses for request and response bodies, with a HashMap deserializer
 * that turns arbitrary JSON into plain Java maps, lists, strings, booleans and numbers. getGson
 * registers that deserializer, and read does the recursive conversion for it. create wraps a Gson
 * in the factory, and each override looks up a Gson TypeAdapter for the Retrofit-requested type
 * and passes it, with the same Gson, to the body converter.
 */
package com.ixterel.enterprises.mvp.model.api.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class CustomGsonConverterFactory extends Converter.Factory {
    /**
     * A new Gson is built on every call, and only HashMap gets the custom deserializer, so all
     * other types keep Gson's default handling.
     */
    public static Gson getGson() {
        return new GsonBuilder()
                .registerTypeAdapter(
                        HashMap.class,
                        new JsonDeserializer<HashMap<String, Object>>() {
                            @Override
                            public HashMap<String, Object> deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
                                // A bare JSON string where a map is expected is wrapped as a
                                // one-entry map under the key "string", so "ok" becomes
                                // {string=ok}; any other element is read again and cast to
                                // HashMap.
                                Object o = read(json);
                                if (o instanceof String) {
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("string", o);
                                    return map;
                                }
                                return (HashMap) read(json);
                            }
                        }
                ).create();
    }

    /**
     * Arrays become ArrayLists and objects become HashMaps, with every value converted by the same
     * recursion. Primitives become Boolean, String, Long or Double, and JsonNull yields null.
     * Object key order is not kept because the result is a HashMap.
     */
    public static Object read(JsonElement in) {
        if (in.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            JsonArray arr = in.getAsJsonArray();
            for (JsonElement anArr : arr) {
                list.add(read(anArr));
            }
            return list;
        } else if (in.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            JsonObject obj = in.getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> entitySet = obj.entrySet();
            for (Map.Entry<String, JsonElement> entry : entitySet) {
                map.put(entry.getKey(), read(entry.getValue()));
            }
            return map;
        } else if (in.isJsonPrimitive()) {
            JsonPrimitive prim = in.getAsJsonPrimitive();
            if (prim.isBoolean()) {
                return prim.getAsBoolean();
            } else if (prim.isString()) {
                return prim.getAsString();
            } else if (prim.isNumber()) {
                Number num = prim.getAsNumber();
                // whole numbers such as 3.0 are returned as long values
                if (num.doubleValue() == num.longValue())
                    return num.longValue();
                else {
                    // Fractional values such as 2.5 fail the equality test because longValue
                    // truncates them to 2, so they come back as Double.
                    return num.doubleValue();
                }
            }
        }
        return null;
    }

    /**
     * Create an instance using a default {@link Gson} instance for conversion.
     */
    public static CustomGsonConverterFactory create() {
        return create(getGson());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    @SuppressWarnings("ConstantConditions") // Guarding public API nullability.
    public static CustomGsonConverterFactory create(Gson gson) {
        // A null Gson fails here at creation instead of on the first converter lookup.
        if (gson == null) throw new NullPointerException("gson == null");
        return new CustomGsonConverterFactory(gson);
    }

    private final Gson gson;

    private CustomGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        // The adapter is resolved from the declared type through this factory's Gson, so adapters
        // registered on that Gson take part.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Request bodies use the same Gson as responses, so both directions follow one
        // configuration.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }
}
