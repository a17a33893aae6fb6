// Stand-in for DataFixerUpper's DataResult: either a decoded value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public <R2> DataResult<R2> map(Function<? super R, ? extends R2> function) {
        return error != null ? error(error) : success(function.apply(value));
    }

    @SuppressWarnings("unchecked")
    public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<? extends R2>> function) {
        // A DataResult is read-only, so one of a subtype can serve as one of the supertype.
        return error != null ? error(error) : (DataResult<R2>) function.apply(value);
    }

    /** The value; or, on error, hands the message to {@code onError} and returns empty (there are no partial results). */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) {
            onError.accept(error.get());
            return Optional.empty();
        }
        return Optional.of(value);
    }
}
