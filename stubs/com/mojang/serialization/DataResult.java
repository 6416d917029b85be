// Stand-in for Mojang DataFixerUpper (not served by any registry): the outcome of a decode or encode, a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public final class DataResult<R> {
    /** The failure side of a result. */
    public record Error<R>(Supplier<String> messageSupplier) {
        public String message() {
            return this.messageSupplier.get();
        }
    }

    private final R value;
    private final Supplier<String> message;

    private DataResult(R value, Supplier<String> message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    /**
     * An error here holds only its message; in DataFixerUpper an error can also carry a partial
     * value, which resultOrPartial then returns, while this stub's resultOrPartial gives empty for
     * every error.
     */
    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public boolean isSuccess() {
        return this.message == null;
    }

    public boolean isError() {
        return this.message != null;
    }

    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(this.value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        return isError() ? Optional.of(new Error<>(this.message)) : Optional.empty();
    }

    public <R2> DataResult<R2> map(Function<? super R, ? extends R2> function) {
        return isSuccess() ? success(function.apply(this.value)) : error(this.message);
    }

    @SuppressWarnings("unchecked")
    public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<? extends R2>> function) {
        return isSuccess() ? (DataResult<R2>) function.apply(this.value) : error(this.message);
    }

    public DataResult<R> mapError(UnaryOperator<String> function) {
        if (isSuccess()) {
            return this;
        }
        Supplier<String> old = this.message;
        return error(() -> function.apply(old.get()));
    }

    /** The value, or empty after handing the error message to {@code onError}. */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (isError()) {
            onError.accept(this.message.get());
        }
        return result();
    }

    public R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (isError()) {
            throw exception.apply(this.message.get());
        }
        return this.value;
    }

    @Override
    public String toString() {
        return isSuccess() ? "DataResult.Success[" + this.value + "]" : "DataResult.Error[" + this.message.get() + "]";
    }
}
