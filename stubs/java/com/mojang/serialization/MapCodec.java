// Stand-in for DataFixerUpper's MapCodec: decodes one part (a field, or a whole record) from a map's entries.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    /** Makes this field part of a record; {@code getter} is the way back for encoding, which nothing here does. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }
}
