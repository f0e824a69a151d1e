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

    /**
     * Cumulative counters since boot; only differences between two reads are meaningful.
     */
    private static class CpuStat {
        private int user, nice, system, idle, iowait, irq, softirq, steal;

        // Parses the aggregate "cpu" line of /proc/stat
        private static CpuStat parse(String stat) {
            // The "cpu" label is followed by two spaces, so parts[1] is empty and the counters
            // start at parts[2].
            String[] parts = stat.split(" ");
            CpuStat result = new CpuStat();
            result.user    = Integer.parseInt(parts[2]);
            result.nice    = Integer.parseInt(parts[3]);
            result.system  = Integer.parseInt(parts[4]);
            result.idle    = Integer.parseInt(parts[5]);
            result.iowait  = Integer.parseInt(parts[6]);
            result.irq     = Integer.parseInt(parts[7]);
            result.softirq = Integer.parseInt(parts[8]);
            result.steal   = Integer.parseInt(parts[9]);
            return result;
        }
    }

    /**
     * Reads only the first line, the aggregate over all cores; returns null if the file cannot be
     * read or parsed.
     */
    public static CpuStat readStat() {
        String str = null;
        try (Scanner scanner = new Scanner(new FileInputStream("/proc/stat"))) {
            str = scanner.nextLine();
            return CpuStat.parse(str);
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
        // The first tick only stores a baseline, since a percentage needs two samples.
        if(lastStat != null && stat != null) {
            int total;
            total  = stat.user + stat.nice + stat.system + stat.idle + stat.iowait + stat.irq + stat.softirq;
            total -= lastStat.user + lastStat.nice + lastStat.system + lastStat.idle + lastStat.iowait + lastStat.irq + lastStat.softirq;
            int idle = stat.idle - lastStat.idle;
            // Busy share of the interval, e.g. total delta 200 and idle delta 150 give 100 - 75 =
            // 25.
            listener.setPercent(100 - ((idle * 100) / total));
        }
        lastStat = stat;
        super.run();
    }
}
