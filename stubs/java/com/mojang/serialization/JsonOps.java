// Stand-in for DataFixerUpper's JsonOps: reads Gson JsonElements for codecs.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        // Only a JSON number is read here. DataFixerUpper's JsonOps also reads true and false as 1
        // and 0.
        if (input instanceof JsonPrimitive primitive && primitive.isNumber())
            return DataResult.success(primitive.getAsNumber());
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        // DataFixerUpper also accepts a number here, read as non-zero; this stub does not.
        if (input instanceof JsonPrimitive primitive && primitive.isBoolean())
            return DataResult.success(primitive.getAsBoolean());
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<List<JsonElement>> getList(JsonElement input) {
        if (input instanceof JsonArray array) {
            List<JsonElement> list = new ArrayList<>();
            array.forEach(list::add);
            return DataResult.success(list);
        }
        return DataResult.error(() -> "Not a json array: " + input);
    }

    @Override
    public DataResult<Map<String, JsonElement>> getMap(JsonElement input) {
        if (input instanceof JsonObject object) {
            Map<String, JsonElement> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet())
                if (!entry.getValue().isJsonNull())
                    map.put(entry.getKey(), entry.getValue());
            return DataResult.success(map);
        }
        return DataResult.error(() -> "Not a JSON object: " + input);
    }
}
