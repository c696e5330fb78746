/*
 * Application subclass that runs once per process before the app's activities, services and
 * receivers are created. It turns on vector drawables from resources and stores the application
 * context in a static field that the rest of the app reads through getAppContext. Below Android 12
 * it forces the action bar overflow menu. From Android P on, every process other than the main one
 * gets its own WebView data directory. The public static flags and counters are process-wide state
 * that other code reads and writes; nothing here changes them from their initial values.
 */
package bible.catholic.version;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;

import java.lang.reflect.Field;

public class FilledAbomi extends Application {
    private int level;
    private int idCounter;
    private static Context appContext;
    public static boolean isReady = false;
    public static boolean isActive = false;
    public static boolean isPremium = false;
    public static boolean isConfigured = false;
    public static String textFormat;
    public static Location lastLocation;
    public static int firstCounter = 0;
    public static int secondCounter = 0;
    public static int thirdCounter = 0;
    public static int fourthCounter = 0;
    public static int readerOpenCount = 0;
    public static int backPressCount = 0;
    public static int seventhCounter = 0;
    public static boolean flagV = false;
    public static boolean admobEnabled = false;
    public static boolean facebookAdsEnabled = false;
    public static boolean flagY = false;
    public static boolean flagZ = false;

    /**
     * Matches this process's pid against the processes ActivityManager reports. Returns null for a
     * null context, a missing ActivityManager or no matching entry.
     */
    private String getCurrentProcessName(Context context) {
        if (context == null) {
            return null;
        }
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        if (activityManager != null) {
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : activityManager.getRunningAppProcesses()) {
                if (appProcessInfo.pid == android.os.Process.myPid()) {
                    return appProcessInfo.processName;
                }
            }
        }
        return null;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Post-increment returns the current value and then advances it, so the first call yields 0
     * and the next 1.
     */
    public int nextIdCounter() {
        return idCounter ++;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // getAppContext returns null until this line has run.
        appContext = getApplicationContext();
        // Only below Android 12. The reflective write targets a private framework field, and any
        // failure, such as the field not existing, is swallowed so startup continues.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // Make the action bar show its overflow menu even on devices with a hardware menu key
            try {
                ViewConfiguration config = ViewConfiguration.get(this);
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            } catch (Exception ignored) {
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Secondary processes need their own WebView data directory
            String processName = getCurrentProcessName(this);
            // The main process is named after the package and keeps the default directory. Any
            // other process gets its own name as a suffix, because WebView cannot share one data
            // directory between processes.
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
