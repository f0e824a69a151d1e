/*
 * Reads device temperatures once per tick and pushes them to a listener, choosing thermal zones by
 * build and device checks. Only supported devices that aren't alternate builds report all five
 * readings. The other two paths report CPU temperature alone.
 */
package monitor;

import util.RomChecker;
import util.ScreenUtils;
import thermal.ThermalReader;

public class ThermalTask extends PeriodicTask {
    private final TemperatureListener listener;

    public interface TemperatureListener {
        void setCpuTemp(float temp);
        void setGpuTemp(float temp);
        void setBatteryTemp(float temp);
        void setSkinTemp(float temp);
        void setBoardTemp(float temp);
    }

    public ThermalTask(int milliseconds, TemperatureListener listener) {
        super(milliseconds);
        this.listener = listener;
    }

    @Override
    public void run() {
        // This check runs first, so a build that uses zone 23 takes this path even on a supported
        // device.
        if(RomChecker.usesZone23ForCpu()) {
            listener.setCpuTemp((float) ThermalReader.readZone("thermal_zone23/temp"));
        } else if(ScreenUtils.isSupportedDevice() && !RomChecker.isAlternateBuild()) {
            listener.setCpuTemp((float) ThermalReader.readZone("thermal_zone48/temp"));
            listener.setGpuTemp((float) ThermalReader.readZone("thermal_zone36/temp"));
            listener.setBatteryTemp((float) ThermalReader.readZone("thermal_zone43/temp"));
            listener.setSkinTemp((float) ThermalReader.readZone("thermal_zone69/temp"));
            listener.setBoardTemp((float) ThermalReader.readZone("thermal_zone94/temp"));
        } else {
            // Falls back to the default reader and reports 0 when it returns no reading.
            ThermalReader.Reading temp = ThermalReader.getDefault().read();
            listener.setCpuTemp(temp == null ? 0 : (float) temp.value);
        }
        super.run();
    }
}
