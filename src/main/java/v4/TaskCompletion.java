package v4;

import java.util.concurrent.CompletableFuture;

/**
 * Completes a task with a result or an exception.
 */
public final class TaskCompletion {

    public final CompletableFuture<Object> task = new CompletableFuture<>();

    public void setResult(Object result) {
        task.complete(result);
    }

    public void setException(Exception error) {
        task.completeExceptionally(error);
    }
}
