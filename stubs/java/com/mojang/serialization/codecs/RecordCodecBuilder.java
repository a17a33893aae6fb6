// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a codec for a record from codecs of its fields.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** One field (or, after apply, the whole record) of a record type O, decoded as an F. */
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> codec;

    private RecordCodecBuilder(MapCodec<F> codec) {
        this.codec = codec;
    }

    /** {@code getter} is only needed for encoding, which nothing here does. */
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(codec);
    }

    /** A codec that reads a map (a JSON object) and decodes the record's fields from it. */
    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> built = builder.apply(new Instance<>());
        MapCodec<O> record = built.codec;
        return new Codec<>() {
            @Override
            public <T> DataResult<O> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> record.decode(ops, map));
            }
        };
    }

    public static final class Instance<O> {
        private Instance() {
        }

        /**
         * DataFixerUpper's Instance can group one to sixteen fields; this stub groups exactly
         * four.
         */
        public <T1, T2, T3, T4> P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                                                             RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4) {
            return new P4<>(f1.codec, f2.codec, f3.codec, f4.codec);
        }
    }

    @FunctionalInterface
    public interface Function4<T1, T2, T3, T4, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4);
    }

    /** Four grouped fields, waiting for the constructor that makes the record from them. */
    public static final class P4<O, T1, T2, T3, T4> {
        private final MapCodec<T1> f1;
        private final MapCodec<T2> f2;
        private final MapCodec<T3> f3;
        private final MapCodec<T4> f4;

        private P4(MapCodec<T1> f1, MapCodec<T2> f2, MapCodec<T3> f3, MapCodec<T4> f4) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
            this.f4 = f4;
        }

        /** Decodes every field; if any fail, the record fails with all their messages. */
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function4<T1, T2, T3, T4, O> constructor) {
            return new RecordCodecBuilder<>(new MapCodec<>() {
                @Override
                public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                    List<String> errors = new ArrayList<>();
                    var v1 = f1.decode(ops, input).resultOrPartial(errors::add);
                    var v2 = f2.decode(ops, input).resultOrPartial(errors::add);
                    var v3 = f3.decode(ops, input).resultOrPartial(errors::add);
                    var v4 = f4.decode(ops, input).resultOrPartial(errors::add);
                    if (!errors.isEmpty())
                        return DataResult.error(() -> String.join("; ", errors));
                    return DataResult.success(constructor.apply(v1.get(), v2.get(), v3.get(), v4.get()));
                }
            });
        }
    }
}
