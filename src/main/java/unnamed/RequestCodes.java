package unnamed;

/**
 * Shared instance held by AppRegistry; it carries no values.
 */
public final class RequestCodes {
}
