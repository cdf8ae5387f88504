package net.talnonex.libs.func;

/**
 * Holds the value of a computation that may throw, or the exception it threw; a null value is a value.
 */
public final class Attempt<V> {
    private final V value;
    private final Exception error;

    private Attempt(V value, Exception error) {
        this.value = value;
        this.error = error;
    }

    public static <V> Attempt<V> create(ThrowingSupplier<? extends V> supplier) {
        try {
            return new Attempt<>(supplier.get(), null);
        } catch (Exception e) {
            return new Attempt<>(null, e);
        }
    }

    public <R> Attempt<R> map(ThrowingFunction<? super V, ? extends R> fn) {
        if (this.error != null) {
            return new Attempt<>(null, this.error);
        }
        return create(() -> fn.apply(this.value));
    }

    /**
     * Returns the value, else what the handler makes of the exception; a checked exception from the
     * handler is rethrown wrapped in a RuntimeException.
     */
    public V getOrHandle(ThrowingFunction<? super Exception, ? extends V> handler) {
        if (this.error == null) {
            return this.value;
        }
        try {
            return handler.apply(this.error);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public interface ThrowingSupplier<V> {
        V get() throws Exception;
    }

    public interface ThrowingFunction<A, R> {
        R apply(A arg) throws Exception;
    }
}
