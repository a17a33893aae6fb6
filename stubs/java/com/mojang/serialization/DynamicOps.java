// Stand-in for DataFixerUpper's DynamicOps: how codecs read values out of one serialized format.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<List<T>> getList(T input);

    /** The entries of a map-like value; entries holding null are left out, as if absent. */
    DataResult<Map<String, T>> getMap(T input);
}
