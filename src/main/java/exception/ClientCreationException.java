package exception;

/**
 * Thrown when LocationClient.Builder cannot create the client or its provider from their classes.
 */
public class ClientCreationException extends Exception {
}
