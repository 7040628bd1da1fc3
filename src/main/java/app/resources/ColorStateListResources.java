/*
 * Loads ColorStateList and Drawable resources for a Context. From API 23 onward, color lists come
 * straight from the framework. On older releases, loadColorStateList checks a per-Context cache,
 * then inflates the XML itself with the context's theme, and falls back to ContextCompat only when
 * inflation is skipped or fails. Each cache entry records the Configuration it was built under and
 * is dropped on lookup if that has changed. The cache is keyed weakly by Context and guarded by a
 * single lock.
 */
package app.resources;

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

import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

@SuppressLint("RestrictedAPI")
public final class ColorStateListResources {

    /**
     * Per-thread scratch value, so isColorResource reuses one TypedValue without sharing it
     * between threads.
     */
    private static final ThreadLocal<TypedValue> tempTypedValue = new ThreadLocal<>();
    /**
     * A WeakHashMap has no locking of its own, so every access goes through cacheLock.
     */
    private static final WeakHashMap<Context, SparseArray<ColorStateListEntry>> colorCache = new WeakHashMap<>(0);
    private static final Object cacheLock = new Object();

    private static void addToCache(Context context, int resId, ColorStateList colorStateList) {
        synchronized (cacheLock) {
            SparseArray<ColorStateListEntry> resourceMap = colorCache.get(context);
            if (resourceMap == null) {
                resourceMap = new SparseArray<>();
                colorCache.put(context, resourceMap);
            }
            // SparseArray.append acts like put when the key is not the largest, so a repeated
            // resId replaces the older entry.
            resourceMap.append(resId, new ColorStateListEntry(colorStateList, context.getResources().getConfiguration()));
        }
    }

    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (cacheLock) {
            SparseArray<ColorStateListEntry> resourceMap = colorCache.get(context);
            if (resourceMap != null && resourceMap.size() > 0) {
                ColorStateListEntry entry = resourceMap.get(resId);
                if (entry != null) {
                    // A cached entry is only valid for the configuration it was inflated with
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colorStateList;
                    }
                    // A stale entry is removed, so the caller re-inflates and re-caches it under
                    // the current configuration.
                    resourceMap.remove(resId);
                }
            }
            return null;
        }
    }

    private static class ColorStateListEntry {
        final ColorStateList colorStateList;
        final Configuration configuration;

        ColorStateListEntry(ColorStateList colorStateList, Configuration configuration) {
            this.colorStateList = colorStateList;
            this.configuration = configuration;
        }
    }

    public static ColorStateList loadColorStateList(Context context, int resId) {
        // From M onward, Context.getColorStateList resolves theme attributes itself, so the cache
        // and inflater below run only on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(resId);
        }
        ColorStateList colorStateList = getCachedColorStateList(context, resId);
        if (colorStateList != null) {
            return colorStateList;
        }

        colorStateList = inflateColorStateList(context, resId);
        if (colorStateList != null) {
            addToCache(context, resId, colorStateList);
            return colorStateList;
        }

        // Reached for plain color values and for XML that failed to inflate.
        return androidx.core.content.ContextCompat.getColorStateList(context, resId);
    }


    public static Drawable loadDrawable(Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    private static TypedValue getTypedValue() {
        TypedValue tv = tempTypedValue.get();
        if (tv == null) {
            tv = new TypedValue();
            tempTypedValue.set(tv);
        }
        return tv;
    }

    private static ColorStateList inflateColorStateList(Context context, int resId) {
        // Plain color values have no XML to parse, so returning null hands them to ContextCompat.
        if (isColorResource(context, resId)) {
            return null;
        }
        Resources r = context.getResources();
        XmlResourceParser parser = r.getXml(resId);
        try {
            // Passing the context's theme lets attribute references inside the XML resolve.
            return ColorStateListInflaterCompat.createFromXml(r, parser, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
        } finally {
            // The parser is closed on every path, including when inflation throws.
            parser.close();
        }
        return null;
    }

    // True when the resource resolves to a plain color value rather than an XML file
    private static boolean isColorResource(Context context, int resId) {
        Resources r = context.getResources();
        TypedValue value = getTypedValue();

        // With resolveRefs set to true, a reference to another color resolves to the final value
        // and is still seen as a color.
        r.getValue(resId, value, true);

        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }
}
