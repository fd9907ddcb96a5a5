package sync;

/**
 * Work that a waiter blocks on until it has run.
 */
public interface BlockingTask {

    void run();
}
