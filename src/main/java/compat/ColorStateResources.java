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

/**
 * Caches ColorStateLists per Context for pre-23 API levels, invalidating an entry when the
 * Context's Configuration changes.
 */
@SuppressLint("RestrictedAPI")
public final class ColorStateResources {
    private static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();
    /**
     * Weak keys let a Context be collected along with its cached lists; every access goes through
     * cacheLock because WeakHashMap is not synchronized.
     */
    private static final WeakHashMap<Context, SparseArray<ColorStateEntry>> configCache = new WeakHashMap<>(0);
    private static final Object cacheLock = new Object();

    private static void cacheColorStateList(final Context context, final int n, final ColorStateList list) {
        synchronized (cacheLock) {
            SparseArray<ColorStateEntry> colorStateList = configCache.get(context);
            if (colorStateList == null) {
                colorStateList = new SparseArray<>();
                configCache.put(context, colorStateList);
            }
            // The current Configuration is stored alongside the list so a later read can detect a
            // rotation or locale change and drop the entry.
            colorStateList.append(n, new ColorStateEntry(list, context.getResources().getConfiguration()));
        }
    }

    private static ColorStateList getCachedColorStateList(Context context, final int n) {
        synchronized (cacheLock) {
            final SparseArray<ColorStateEntry> array = configCache.get(context);
            if (array != null && array.size() > 0) {
                final ColorStateEntry colorStateEntry = array.get(n);
                if (colorStateEntry != null) {
                    // A stale entry is removed rather than replaced here; the caller inflates
                    // again and caches the fresh result.
                    if (colorStateEntry.configuration.equals(context.getResources().getConfiguration())) {
                        return colorStateEntry.colorStates;
                    } else {
                        array.remove(n);
                    }
                }
            }
            return null;
        }
    }

    /**
     * API 23 and above resolve themed color lists natively, so the cache is only used below that.
     */
    public static ColorStateList loadColorStateList(final Context context, final int n) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(n);
        }
        final ColorStateList cachedColorStateList = getCachedColorStateList(context, n);
        if (cachedColorStateList != null) {
            return cachedColorStateList;
        }
        final ColorStateList colorStateListFromInflation = inflateColorStateList(context, n);
        if (colorStateListFromInflation != null) {
            cacheColorStateList(context, n, colorStateListFromInflation);
            return colorStateListFromInflation;
        }
        // Reached when the resource is a plain color or inflation failed; the framework lookup
        // handles both.
        return ContextCompat.getColorStateList(context, n);
    }

    public static Drawable loadDrawable(final Context context, final int n) {
        return ResourceManagerInternal.get().getDrawable(context, n);
    }

    /**
     * One TypedValue per thread avoids an allocation per lookup; the value is overwritten on each
     * use.
     */
    private static TypedValue getTypedValue() {
        TypedValue typedValue;
        if ((typedValue = typedValueCache.get()) == null) {
            typedValue = new TypedValue();
            typedValueCache.set(typedValue);
        }
        return typedValue;
    }

    private static ColorStateList inflateColorStateList(final Context context, final int n) {
        // A plain color value has no XML to parse, so null sends the caller to the framework path.
        if (isColorResource(context, n)) {
            return null;
        }
        final Resources resources = context.getResources();
        final XmlResourceParser xml = resources.getXml(n);
        try {
            return ColorStateListInflaterCompat.createFromXml(resources, xml, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        } finally {
            xml.close();
        }
    }

    private static boolean isColorResource(final Context context, final int n) {
        final Resources resources = context.getResources();
        final TypedValue typedValue = getTypedValue();
        resources.getValue(n, typedValue, true);
        // Types 28 through 31 are the TypedValue integer color types (TYPE_FIRST_COLOR_INT to
        // TYPE_LAST_COLOR_INT).
        return typedValue.type >= 28 && typedValue.type <= 31;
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
