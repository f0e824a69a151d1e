/*
 * Drains a Reader into one String, 1024 chars at a time, and closes the reader through
 * try-with-resources even when a read throws.
 */
package streams;

import java.io.IOException;
import java.io.Reader;

public final class StreamUtils {

    /** Reads the reader to its end and closes it. */
    public static String readAll(Reader reader) throws IOException {
        try (Reader in = reader) {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[1024];
            // read returns -1 only at end of stream, and each pass appends just the n chars it
            // filled.
            for (int n; (n = in.read(buffer)) != -1; ) {
                text.append(buffer, 0, n);
            }
            return text.toString();
        }
    }
}
