// A stand-in for DataFixerUpper's com.mojang.serialization.DataResult, written for this mod's tests; not DataFixerUpper itself.
package com.mojang.serialization;

import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) { this.value = value; this.error = error; }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    /**
     * Unlike DataFixerUpper, which can attach a partial result to an error, this stub's errors
     * carry only the message.
     */
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message); }

    public boolean isError() { return error != null; }
    public String message() { return error == null ? "" : error.get(); }
    public R getOrThrow() { if (isError()) throw new IllegalStateException(message()); return value; }
    public <T> DataResult<T> map(Function<? super R, ? extends T> f) { return isError() ? error(error) : success(f.apply(value)); }
    public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> f) { return isError() ? error(error) : f.apply(value); }
    @Override public String toString() { return isError() ? "DataResult.Error[" + message() + "]" : "DataResult.Success[" + value + "]"; }
}
