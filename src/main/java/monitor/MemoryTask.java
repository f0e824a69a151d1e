/*
 * Reports available and total memory to a listener on each periodic tick, taking both figures from
 * the shared CleanProcessTask.MemoryInfoHelper instance with the stored context.
 */
package monitor;

import android.app.ActivityManager;
import android.content.Context;

import taskmonitor.CleanProcessTask;

public class MemoryTask extends PeriodicTask {
    private final ActivityManager activityManager;
    private final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();

    private final MemoryListener listener;
    private final Context context;

    public interface MemoryListener {
        void setMemory(long available, long total);
    }

    public MemoryTask(Context context, int milliseconds, MemoryListener listener) {
        super(milliseconds);
        // The ActivityManager is looked up once here and reused on every tick.
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        activityManager.getMemoryInfo(memInfo);
        listener.setMemory(
                CleanProcessTask.MemoryInfoHelper.getInstance().getDisplayedAvailable(context),
                CleanProcessTask.MemoryInfoHelper.getInstance().getTotalMemory(context)
        );
        // Rescheduling comes last, so an exception from the listener ends the loop.
        super.run();
    }
}
