package progress;

/**
 * Told when a request starts and when it succeeds.
 */
public interface ProgressListener {
    void onStart();

    /**
     * Only start and success are declared; there is no failure callback.
     */
    void onSuccess();
}
