package unnamed;

/** Represents an exception occurred while listing videos. */

public final class ListException extends RuntimeException {

	/**
	 * Unchecked, so callers are not forced to declare or catch it.
	 */
	public ListException(String message) {
		super(message);
	}
	
}
