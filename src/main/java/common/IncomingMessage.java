package common;

/**
 * A message that has come in.
 */
public class IncomingMessage {
}
