/*
 * Completes its future with the first value set, and later set calls are ignored.
 */
package futures;

import java.util.concurrent.CompletableFuture;

/**
 * Completes a future.
 */
public final class Completer {

    public final CompletableFuture<Object> future = new CompletableFuture<>();

    public void set(Object value) {
        future.complete(value);
    }
}
