/*
 * Runs the memory, CPU and thermal monitor tasks on Robolectric's main looper and checks what they
 * report to their listeners. Each report is collected as a string in reports. Each task is started
 * and then the looper clock is advanced with idleFor. The first run happens at idleFor(0), and
 * later runs come once per 2000 ms interval.
 */
package monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import taskmonitor.CleanProcessTask;

/** The drawer's gauges' tasks as it runs them, every 2 s on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTasksTest {
    private final List<String> reports = new ArrayList<>();

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void memoryIsReportedEveryIntervalUntilStopped() {
        Context app = RuntimeEnvironment.getApplication();
        // Reports used and total memory through the lambda every 2000 ms.
        MemoryTask task = new MemoryTask(app, 2000, (used, total) -> reports.add(used + "/" + total));
        task.start();
        idleFor(0);
        long total = CleanProcessTask.MemoryInfoHelper.getInstance().getTotalMemory(app);
        assertEquals(1, reports.size());
        // The reported total equals the helper's total memory for this context.
        assertTrue(reports.get(0).endsWith("/" + total));
        idleFor(2000);
        assertEquals(2, reports.size());
        task.stop();
        // Two more intervals pass after stop() without any new report.
        idleFor(4000);
        assertEquals(2, reports.size());
    }

    @Test
    public void cpuPercentNeedsTwoSamples() throws InterruptedException {
        CpuTask task = new CpuTask(2000, percent -> reports.add("" + percent));
        task.start();
        idleFor(0);
        // A single sample gives no percentage, so the first run reports nothing.
        assertEquals(0, reports.size());
        Thread.sleep(100); // the kernel's counters move in ticks of 10 ms
        idleFor(2000);
        // The second sample, 2000 ms later, produces the first report.
        int percent = Integer.parseInt(reports.get(0));
        assertTrue(percent >= 0 && percent <= 100);
    }

    @Test
    public void genericDeviceReportsOnlyTheDefaultZonesCpuTemperature() throws Exception {
        ThermalTask.TemperatureListener listener = new ThermalTask.TemperatureListener() {
            public void setCpuTemp(float temp) { reports.add("cpu " + temp); }
            public void setGpuTemp(float temp) { reports.add("gpu"); }
            public void setBatteryTemp(float temp) { reports.add("battery"); }
            public void setSkinTemp(float temp) { reports.add("skin"); }
            public void setBoardTemp(float temp) { reports.add("board"); }
        };
        // On Robolectric's generic device only the CPU setter is called, once, on the first run.
        new ThermalTask(2000, listener).start();
        idleFor(0);
        assertEquals(1, reports.size());
        assertTrue(reports.get(0).startsWith("cpu "));
    }
}
