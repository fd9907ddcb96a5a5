/*
 * A checked exception built from a message alone, with no cause.
 */
package errors;

/**
 * A subscription failed.
 */
public class SubscriptionException extends Exception {

    public SubscriptionException(String message) {
        super(message);
    }
}
