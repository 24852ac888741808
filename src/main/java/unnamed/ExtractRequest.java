package unnamed;

/** Represents a parameter for video extraction tasks. */

public final class ExtractRequest {
    /**
     * Holds the result callback and the arguments for one extraction call.
     */
    VideoApi.ResultCallback callback = null;
    Object[] args;

    public ExtractRequest(VideoApi.ResultCallback callback, Object[] args) {
        this.callback = callback;
        this.args = args;
    }
}
