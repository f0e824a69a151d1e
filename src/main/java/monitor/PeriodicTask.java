/*
 * Runs subclass work over and over on the Handler of the thread that builds it. Start posts the
 * first run at once, each run must end with super.run to schedule the next one after intervalMs,
 * and stop cancels the pending post.
 */
package monitor;

import android.os.Handler;

public abstract class PeriodicTask implements Runnable {
    private boolean running = false;

    private final Handler handler = new Handler();
    private final int intervalMs;

    public PeriodicTask(int milliseconds) {
        intervalMs = milliseconds;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        if(!running) {
            handler.post(this);
            running = true;
        }
    }

    public void stop() {
        if(running) {
            handler.removeCallbacks(this);
            running = false;
        }
    }

    @Override
    public void run() {
        handler.postDelayed(this, intervalMs);
    }
}
