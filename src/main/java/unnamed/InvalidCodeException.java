/*
 * A checked exception that carries only the message passed to Exception.
 */
package unnamed;

final class InvalidCodeException extends Exception {

	InvalidCodeException(String message) {
		super(message);
	}
}
