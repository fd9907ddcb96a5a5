package common;

/**
 * Supplies the result of a task.
 */
public interface ResultSupplier {

    Object call() throws Exception;
}
