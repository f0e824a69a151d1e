/*
 * Resolves color state lists and drawables for a Context. On API 23 and up it uses the framework's
 * Context.getColorStateList directly. Below that it first looks in a per-Context cache keyed by
 * resource id. On a miss it inflates the XML itself, unless the resource is a plain color. It
 * caches what it inflated together with the Configuration current at that moment, and otherwise
 * falls back to ContextCompat. Cache entries go stale lazily: a lookup whose stored Configuration
 * no longer equals the context's current one removes the entry. All cache access is serialized on
 * cacheLock.
 */
package compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

@SuppressLint("RestrictedAPI")
public final class ColorStateResources {
    /**
     * One scratch TypedValue per thread, reused by isColorResource on every lookup so threads
     * never share one and no allocation happens per call.
     */
    private static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();
    /**
     * Contexts are held weakly, so once a Context is otherwise unreachable its entries can be
     * collected with it.
     */
    private static final WeakHashMap<Context, SparseArray<ColorStateEntry>> configCache = new WeakHashMap<>(0);
    private static final Object cacheLock = new Object();

    private static void cacheColorStateList(final Context context, final int resId, final ColorStateList list) {
        synchronized (cacheLock) {
            SparseArray<ColorStateEntry> entries = configCache.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                configCache.put(context, entries);
            }
            // SparseArray.append falls back to put when resId is not above the largest stored key,
            // so an existing entry for the same id is replaced rather than duplicated.
            entries.append(resId, new ColorStateEntry(list, context.getResources().getConfiguration()));
        }
    }

    /**
     * Returns null when there is no entry or when the entry is stale; a stale entry is removed so
     * the next load re-inflates and re-caches.
     */
    private static ColorStateList getCachedColorStateList(Context context, final int resId) {
        synchronized (cacheLock) {
            final SparseArray<ColorStateEntry> array = configCache.get(context);
            if (array != null && array.size() > 0) {
                final ColorStateEntry colorStateEntry = array.get(resId);
                if (colorStateEntry != null) {
                    // Configuration.equals compares all fields, so for example a locale or
                    // night-mode change makes every cached list for that Context stale.
                    if (colorStateEntry.configuration.equals(context.getResources().getConfiguration())) {
                        return colorStateEntry.colorStates;
                    } else {
                        array.remove(resId);
                    }
                }
            }
            return null;
        }
    }

    public static ColorStateList loadColorStateList(final Context context, final int resId) {
        // On M and later the framework handles themed color state lists itself, and this class's
        // cache is never consulted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(resId);
        }
        final ColorStateList cachedColorStateList = getCachedColorStateList(context, resId);
        if (cachedColorStateList != null) {
            return cachedColorStateList;
        }
        // Null here means the resource is a plain color or its XML failed to parse; both cases
        // fall through to ContextCompat below, and nothing is cached for them.
        final ColorStateList colorStateListFromInflation = inflateColorStateList(context, resId);
        if (colorStateListFromInflation != null) {
            cacheColorStateList(context, resId, colorStateListFromInflation);
            return colorStateListFromInflation;
        }
        return ContextCompat.getColorStateList(context, resId);
    }

    /**
     * Drawables get no caching or configuration check here; the whole lookup is delegated to
     * AppCompat's shared resource manager.
     */
    public static Drawable loadDrawable(final Context context, final int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    private static TypedValue getTypedValue() {
        TypedValue typedValue;
        if ((typedValue = typedValueCache.get()) == null) {
            typedValue = new TypedValue();
            typedValueCache.set(typedValue);
        }
        return typedValue;
    }

    private static ColorStateList inflateColorStateList(final Context context, final int resId) {
        // A plain color value has no XML to parse, so returning null leaves it to ContextCompat.
        if (isColorResource(context, resId)) {
            return null;
        }
        final Resources resources = context.getResources();
        final XmlResourceParser xml = resources.getXml(resId);
        try {
            // Passing the context's theme lets theme attribute references inside the XML resolve.
            return ColorStateListInflaterCompat.createFromXml(resources, xml, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        } finally {
            // Runs whether inflation returned or threw, so the parser is closed on every path.
            xml.close();
        }
    }

    private static boolean isColorResource(final Context context, final int resId) {
        final Resources resources = context.getResources();
        final TypedValue typedValue = getTypedValue();
        // resolveRefs is true, so a reference to another color is followed to its final value
        // before the type is checked.
        resources.getValue(resId, typedValue, true);
        // The TYPE_FIRST_COLOR_INT..TYPE_LAST_COLOR_INT range covers the literal color formats
        // (#rgb, #argb, #rrggbb, #aarrggbb).
        return typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    private static class ColorStateEntry {
        final ColorStateList colorStates;
        final Configuration configuration;

        ColorStateEntry(final ColorStateList colorStates, final Configuration configuration) {
            this.colorStates = colorStates;
            this.configuration = configuration;
        }
    }
}
