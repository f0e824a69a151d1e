/*
 * Samples the aggregate CPU counters from /proc/stat on each tick and reports a busy percentage
 * from the change since the previous sample. Each run reads a new snapshot, compares it with
 * lastStat, then stores it and reschedules through PeriodicTask. The first tick only primes
 * lastStat.
 */
package monitor;

import java.io.FileInputStream;
import java.util.Scanner;

public class CpuTask extends PeriodicTask {
    private CpuStat lastStat = null;

    private final CpuUsageListener listener;

    public interface CpuUsageListener {
        void setPercent(int percent);
    }

    public CpuTask(int milliseconds, CpuUsageListener listener) {
        super(milliseconds);
        this.listener = listener;
    }

    private static class CpuStat {
        private long user, nice, system, idle, iowait, irq, softirq, steal;

        // Parses the aggregate "cpu" line of /proc/stat
        private static CpuStat parse(String stat) {
            // The aggregate line has two spaces after "cpu", so splitting on one space leaves an
            // empty parts[1] and puts the user counter at parts[2].
            String[] parts = stat.split(" ");
            CpuStat result = new CpuStat();
            result.user    = Long.parseLong(parts[2]);
            result.nice    = Long.parseLong(parts[3]);
            result.system  = Long.parseLong(parts[4]);
            result.idle    = Long.parseLong(parts[5]);
            result.iowait  = Long.parseLong(parts[6]);
            result.irq     = Long.parseLong(parts[7]);
            result.softirq = Long.parseLong(parts[8]);
            result.steal   = Long.parseLong(parts[9]);
            return result;
        }
    }

    /**
     * Returns null when the file can't be read or parsed. Run then skips that tick and stores the
     * null, so the next tick skips as well.
     */
    public static CpuStat readStat() {
        try (Scanner scanner = new Scanner(new FileInputStream("/proc/stat"))) {
            return CpuStat.parse(scanner.nextLine());
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void stop() {
        super.stop();
        if(isRunning()) {
            lastStat = null;
        }
    }

    @Override
    public void run() {
        CpuStat stat = readStat();
        if(lastStat != null && stat != null) {
            long total;
            total  = stat.user + stat.nice + stat.system + stat.idle + stat.iowait + stat.irq + stat.softirq;
            total -= lastStat.user + lastStat.nice + lastStat.system + lastStat.idle + lastStat.iowait + lastStat.irq + lastStat.softirq;
            // Busy share is one minus idle's share of the counter growth, with steal left out; 300
            // idle ticks out of 1000 reports 70.
            long idle = stat.idle - lastStat.idle;
            listener.setPercent((int) (100 - ((idle * 100) / total)));
        }
        lastStat = stat;
        super.run();
    }
}
