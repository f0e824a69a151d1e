package thermal;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Temperatures of the kernel's thermal zones under /sys/class/thermal, which report millidegrees
 * Celsius; values are returned in degrees Celsius.
 */
public final class ThermalReader {
    public static final class Reading {
        public final double value;

        Reading(double value) {
            this.value = value;
        }
    }

    private final String zone;

    private ThermalReader(String zone) {
        this.zone = zone;
    }

    /** The first thermal zone. */
    public static ThermalReader getDefault() {
        return new ThermalReader("thermal_zone0/temp");
    }

    /** The zone's temperature, or null when the zone can't be read. */
    public Reading read() {
        try {
            // trim drops surrounding whitespace such as a trailing newline, which parseLong would
            // reject.
            String text = new String(Files.readAllBytes(Paths.get("/sys/class/thermal", zone))).trim();
            // Millidegrees to degrees: 45000 becomes 45.0.
            return new Reading(Long.parseLong(text) / 1000.0);
        } catch (IOException | NumberFormatException e) {
            return null;
        }
    }

    /** The temperature of a zone given relative to /sys/class/thermal, 0 when it can't be read. */
    public static double readZone(String zone) {
        Reading reading = new ThermalReader(zone).read();
        // A zone that can't be read and a true zero-degree reading both give 0.
        return reading == null ? 0 : reading.value;
    }
}
