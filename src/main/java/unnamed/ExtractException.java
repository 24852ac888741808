package unnamed;

/** Represents an exception related to video extraction. **/
public final class ExtractException extends RuntimeException {
	/**
	 * Unchecked, so callers are not forced to declare or catch it.
	 */
	public ExtractException(final String msg) {
		super(msg);
	}
}
