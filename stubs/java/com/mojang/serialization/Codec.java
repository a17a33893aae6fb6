// Stand-in for DataFixerUpper's Codec: decodes values from a serialized form (encoding is not used by the mod).
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public interface Codec<A> {
    Codec<Float> FLOAT = new Codec<>() {
        @Override
        public <T> DataResult<Float> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::floatValue);
        }
    };

    Codec<Integer> INT = new Codec<>() {
        @Override
        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }
    };

    Codec<Boolean> BOOL = new Codec<>() {
        @Override
        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }
    };

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /** A list of this codec's values; fails, naming every bad element, if any element fails. */
    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(items -> {
                    List<A> values = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    for (T item : items)
                        element.parse(ops, item).resultOrPartial(errors::add).ifPresent(values::add);
                    if (!errors.isEmpty())
                        return DataResult.error(() -> String.join("; ", errors));
                    return DataResult.success(List.copyOf(values));
                });
            }
        };
    }

    /**
     * A codec for S, decoded as this codec's value and then converted by {@code to} (which may fail).
     * {@code from} is the way back for encoding, which nothing here does.
     */
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(to);
            }
        };
    }

    /** A required field of a record. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null)
                    return DataResult.error(() -> "No key " + name + " in " + input);
                return self.parse(ops, value);
            }
        };
    }

    /** A field that takes {@code defaultValue} when absent; a present but bad value is still an error. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null)
                    return DataResult.success(defaultValue);
                return self.parse(ops, value);
            }
        };
    }
}
