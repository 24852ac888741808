package unnamed;

/**
 * Every call is a no-op apart from reading the app config.
 */
public final class Logger {
    private static String TAG = "TU";

    public static void log(String info) {
        // output is switched off; only the app config is read
        Object config = AppRegistry.appConfig;
    }
}
