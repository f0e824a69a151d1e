/*
 * Estimates frames per second on each tick by running a SurfaceFlinger service call, reading a hex
 * frame counter from its output, and dividing the counter's growth by the uptime elapsed since the
 * last sample. The counter and time persist between ticks, and stop resets them.
 */
package monitor;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import streams.StreamUtils;

public class SurfaceFpsTask extends PeriodicTask {
    private int lastValue = 0;
    private long lastTime = 0;

    private final FpsListener listener;

    public interface FpsListener {
        void setFps(float fps);
    }

    public SurfaceFpsTask(int milliseconds, FpsListener listener) {
        super(milliseconds);
        this.listener = listener;
    }

    @Override
    public void stop() {
        if(isRunning()) {
            lastValue = 0;
            lastTime = 0;
        }
        super.stop();
    }

    @Override
    public void run() {
        try {
            long currentTime = SystemClock.uptimeMillis();
            Process process = Runtime.getRuntime().exec("service call SurfaceFlinger 1013");
            String result = StreamUtils.readAll(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            process.destroy();
            if(result.startsWith("Result: Parcel(")) {
                // Error output skips this sample but keeps the previous counter and time. It still
                // reschedules, and returning here avoids posting a second time at the end.
                if (result.contains("Error") || result.contains("error")) {
                    super.run();
                    return;
                }
                // The frame counter is printed as 8 hex digits after the parcel prefix
                int offset = 15;
                // Offset 15 is the length of the "Result: Parcel(" prefix; a non-digit there moves
                // the read one character on.
                if(!Character.isDigit(result.charAt(15))) offset = 16;
                String value = result.substring(offset, offset + 8);
                int intValue = Integer.parseInt(value, 16);
                // A zero lastValue means there is no earlier sample; otherwise 120 more frames
                // over 2000 ms gives 60 fps.
                if(lastValue != 0) {
                    float fps = (intValue - lastValue) * 1000f / (currentTime - lastTime);
                    listener.setFps(fps);
                }
                lastValue = intValue;
                lastTime = currentTime;
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
        super.run();
    }
}
