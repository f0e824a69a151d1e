package apierror;

/**
 * Hands the codes of parsed results to the one listener given at NetClient.init; only exactly 200
 * is success, as in DataCallback.
 */
public class ApiErrorDispatcher {
    private static ApiErrorListener listener;

    public static void setListener(ApiErrorListener listener) {
        ApiErrorDispatcher.listener = listener;
    }

    /**
     * Anything other than exactly 200 counts as an error. With no listener set, the code is
     * dropped.
     */
    public static void onResultCode(int code) {
        if (code != 200 && listener != null) {
            listener.onApiError(code);
        }
    }
}
