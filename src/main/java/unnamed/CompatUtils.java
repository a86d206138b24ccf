/*
 * Static one-line wrappers over platform calls, plus two helpers that shut an executor down and
 * block until it terminates. The wrappers cover sun.misc.Unsafe field reads and writes, LocaleList
 * and ApplicationInfo accessors, device-protected storage contexts and spliterators. shutdownPool
 * checks its delegate and then hands off to shutdownExecutor, which does the waiting.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import sun.misc.Unsafe;

public abstract class CompatUtils {
    public static double unsafeGetDouble(Unsafe unsafe, Object object, long offset) {
        return unsafe.getDouble(object, offset);
    }

    public static float unsafeGetFloat(Unsafe unsafe, Object object, long offset) {
        return unsafe.getFloat(object, offset);
    }

    public static int getMinSdkVersion(ApplicationInfo applicationInfo) {
        return applicationInfo.minSdkVersion;
    }

    public static int localeListHashCode(LocaleList localeList) {
        return localeList.hashCode();
    }

    public static Context createDeviceProtectedContext(Context context) {
        return context.createDeviceProtectedStorageContext();
    }

    public static LocaleList toLocaleList(Object localeList) {
        return (LocaleList) localeList;
    }

    public static String localeListToString(LocaleList localeList) {
        return localeList.toString();
    }

    public static Locale getFirstLocale(LocaleList localeList) {
        return localeList.get(0);
    }

    /**
     * The flags declare the elements ordered, non-null and unchanging during traversal;
     * Spliterators.spliterator also takes the size from the collection itself.
     */
    public static Spliterator spliteratorOf(ElementCollection collection) {
        return Spliterators.spliterator(collection, Spliterator.ORDERED | Spliterator.NONNULL | Spliterator.IMMUTABLE);
    }

    /**
     * Returns at once for the common ForkJoinPool above Android 6.0, or when the wrapped delegate
     * has already terminated. Otherwise it requests shutdown and waits via shutdownExecutor.
     */
    public static void shutdownPool(DelegatingExecutorService executorService) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && executorService == ForkJoinPool.commonPool()) {
            return;
        }
        if (executorService.delegate.isTerminated()) {
            return;
        }
        executorService.shutdown();
        shutdownExecutor(executorService);
    }

    /**
     * Blocks until the executor terminates. It returns at once for the common pool above Android
     * 6.0 or for an executor that has already terminated.
     */
    public static void shutdownExecutor(ExecutorService executorService) {
        boolean uninterrupted = true;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && executorService == ForkJoinPool.commonPool()) {
            return;
        }
        if (executorService.isTerminated()) {
            return;
        }
        executorService.shutdown();
        boolean terminated = false;
        // The wait runs in one-day slices and loops until awaitTermination reports true, so the
        // call can block indefinitely if tasks never finish; an interruption does not end the
        // wait.
        do {
            try {
                terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
            } catch (InterruptedException unused) {
                // Force shutdown on the first interruption only
                if (uninterrupted) {
                    executorService.shutdownNow();
                    uninterrupted = false;
                }
            }
        } while (!terminated);
        if (uninterrupted) {
            return;
        }
        // The swallowed interruption is set again on the thread so callers can still see it. For
        // example, one interrupt during the wait leads to shutdownNow, a further wait, and then
        // this call.
        Thread.currentThread().interrupt();
    }

    public static void unsafePutByte(Unsafe unsafe, Object object, long offset, byte value) {
        unsafe.putByte(object, offset, value);
    }

    public static void unsafePutDouble(Unsafe unsafe, Object object, long offset, double value) {
        unsafe.putDouble(object, offset, value);
    }

    public static void unsafePutFloat(Unsafe unsafe, Object object, long offset, float value) {
        unsafe.putFloat(object, offset, value);
    }

    public static void unsafePutBoolean(Unsafe unsafe, Object object, long offset, boolean value) {
        unsafe.putBoolean(object, offset, value);
    }

    public static boolean localeListEquals(LocaleList localeList, Object other) {
        return localeList.equals(other);
    }

    public static boolean unsafeGetBoolean(Unsafe unsafe, Object object, long offset) {
        return unsafe.getBoolean(object, offset);
    }

    /**
     * Identical to spliteratorOf.
     */
    public static Spliterator spliteratorFor(ElementCollection collection) {
        return Spliterators.spliterator(collection, Spliterator.ORDERED | Spliterator.NONNULL | Spliterator.IMMUTABLE);
    }
}
