package apierror;

/**
 * Told the code of every result whose code is not 200, whichever request it came from.
 */
public interface ApiErrorListener {
    /**
     * Called with each non-200 code. A result with 200 never reaches it.
     */
    void onApiError(int code);
}
