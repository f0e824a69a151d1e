/*
 * Loads font data into read-only memory-mapped ByteBuffers, either from a raw resource staged
 * through a temporary cache file or from content URIs opened through the ContentResolver.
 * loadFontFromResource runs createTempFontFile, writeResourceToFile (which delegates to
 * copyStreamToFile) and mapFileToBuffer in that order, then deletes the temporary file.
 * mapUrisToBuffers calls mapUriToBuffer once per distinct successful URI. Failures come back as
 * null or false rather than as checked exceptions, and streams are closed through closeQuietly.
 */
package font;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import androidx.core.provider.FontsContractCompat;

public class TypefaceCompatUtil {
    /**
     * Accepts null and swallows an IOException from close, so it can sit in a finally block
     * without replacing the result or exception already on its way out.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }

        }
    }

    /**
     * Returns null when no temporary file can be created, when the copy fails or when mapping
     * fails; otherwise it returns a buffer over the whole resource.
     */
    public static ByteBuffer loadFontFromResource(Context context, Resources resources, int resourceId) {
        File tempFile = createTempFontFile(context);
        if (tempFile == null) {
            return null;
        } else {
            ByteBuffer buffer;
            try {
                if (!writeResourceToFile(tempFile, resources, resourceId)) {
                    return null;
                }

                buffer = mapFileToBuffer(tempFile);
            } finally {
                // Runs on every path once the file exists, including the early return after a
                // failed copy. The mapping stays readable after the file is unlinked and its
                // stream closed, because a mapping on Linux outlives both the descriptor and the
                // directory entry.
                tempFile.delete();
            }

            return buffer;
        }
    }

    /**
     * If openRawResource throws, inputStream is still null, closeQuietly ignores it and the
     * exception propagates; otherwise the result is whatever copyStreamToFile reports.
     */
    public static boolean writeResourceToFile(File file, Resources resources, int resourceId) {
        InputStream inputStream = null;

        boolean copied;
        try {
            inputStream = resources.openRawResource(resourceId);
            copied = copyStreamToFile(file, inputStream);
        } finally {
            closeQuietly(inputStream);
        }

        return copied;
    }

    /**
     * Truncates the file rather than appending, then copies in 1024-byte chunks until read returns
     * -1. Any IOException is logged and turned into false. The input stream is left open for the
     * caller to close.
     */
    public static boolean copyStreamToFile(File file, InputStream inputStream) {
        // The disk writes below would otherwise trip a StrictMode policy that forbids them on this
        // thread.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        FileOutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];

            while (true) {
                int readBytes = inputStream.read(buffer);
                if (readBytes == -1) {
                    break;
                }

                outputStream.write(buffer, 0, readBytes);
            }

            return true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(outputStream);
            // Restores the caller's policy on both success and failure, so the looser policy never
            // leaks past this call.
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * Builds hidden names from the process and thread ids, so for pid 1234 and tid 1240 it tries
     * ".font1234-1240-0", then "-1", up to "-99". createNewFile only succeeds for a name that did
     * not exist, and an IOException just moves on to the next name. Returns null when there is no
     * cache directory or all 100 names fail, and the caller must delete the file.
     */
    public static File createTempFontFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        } else {
            String prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-";

            // Try up to 100 numbered names until one can be created
            for (int i = 0; i < 100; ++i) {
                File file = new File(cacheDir, prefix + i);

                try {
                    if (file.createNewFile()) {
                        return file;
                    }
                } catch (IOException e) {
                }
            }

            return null;
        }
    }

    /**
     * Opens the URI read-only, passing the cancellation signal through to the open, and maps its
     * whole content. Returns null for a null descriptor or an IOException. Both the descriptor and
     * the stream are closed on exit, while the returned mapping remains usable.
     */
    public static ByteBuffer mapUriToBuffer(Context context, CancellationSignal cancellationSignal, Uri uri) {
        ContentResolver resolver = context.getContentResolver();

        try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "r", cancellationSignal)) {
            if (descriptor == null) {
                return null;
            }

            try (FileInputStream inputStream = new FileInputStream(descriptor.getFileDescriptor())) {
                FileChannel channel = inputStream.getChannel();
                long size = channel.size();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Same mapping as mapUriToBuffer, but over a local file; returns null on IOException.
     */
    private static ByteBuffer mapFileToBuffer(File file) {
        try (FileInputStream inputStream = new FileInputStream(file)) {
            FileChannel channel = inputStream.getChannel();
            long size = channel.size();
            return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Only fonts whose result code is OK are mapped. For fonts [A ok, B failed, A ok] the result
     * is {A: buffer}, with one mapping call. A URI whose mapping fails stays in the map with a
     * null value. The returned map is read-only.
     */
    public static Map<Uri, ByteBuffer> mapUrisToBuffers(Context context, FontsContractCompat.FontInfo[] fonts, CancellationSignal cancellationSignal) {
        HashMap<Uri, ByteBuffer> buffers = new HashMap<>();
        int count = fonts.length;

        for (int i = 0; i < count; ++i) {
            FontsContractCompat.FontInfo font = fonts[i];
            if (font.getResultCode() == FontsContractCompat.Columns.RESULT_CODE_OK) {
                Uri uri = font.getUri();
                // containsKey rather than a null check on get, so a URI that already mapped to
                // null is not opened again.
                if (!buffers.containsKey(uri)) {
                    buffers.put(uri, mapUriToBuffer(context, cancellationSignal, uri));
                }
            }
        }

        return Collections.unmodifiableMap(buffers);
    }
}
